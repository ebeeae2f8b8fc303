package ir.co.quaberex.dastine.model;

import prirobex.n_2;

/**
 * Mutable holder of all inputs for one certificate request; every field is public.
 */
public class CertificateRequestData {
    public String caName, profileName, paymentId;
    public String subjectDn, subjectAltDn;
    public n_2 personData;
    public String csr;
}
