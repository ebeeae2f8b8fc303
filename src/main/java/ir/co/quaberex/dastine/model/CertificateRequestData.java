/*
 * Plain holder that groups the inputs of a certificate request, from CA and profile names to the
 * CSR text.
 */
package ir.co.quaberex.dastine.model;

import prirobex.UserData;

public class CertificateRequestData {
    public String caName, profileName, paymentId;
    public String subjectDn, subjectAltDn;
    public UserData personData;
    public String csr;
}
