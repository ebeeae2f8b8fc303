package ir.co.quaberex.dastine.model.webservice.results

import prirobex.X509Certificate2

/** The answer of CertificateApi.getCerificate: the certificate IssueCertFragment keeps as issued. */
data class CertificateResult(val certificate: X509Certificate2?)
