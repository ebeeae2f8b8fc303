package ir.co.quaberex.dastine.model.webservice;

import i.x.d_2;

import ir.co.quaberex.dastine.model.webservice.results.GetAllMobileCertResult;
import ir.co.quaberex.dastine.model.webservice.results.IssueCertificateByTrackingCodeResult;
import ir.co.quaberex.dastine.model.webservice.results.RecievedCertConfirmationResult;
import ir.co.quaberex.dastine.model.webservice.results.RevokeCertificateResult;

import java.util.Map;

import m.a0.a;
import m.a0.c_2;
import m.a0.e_2;
import m.a0.f_2;
import m.a0.k_2;
import m.a0.o;
import m.a0.u;
import m.t;

public interface CertificateApi {

    @k_2({ "Content-Type: application/json;charset=UTF-8"})
    @o("RecievedCertConfirmation")
    m.d_2<RecievedCertConfirmationResult> confirmReceivedCertificate(@a ConfirmReceivedCertRequest request);

    /**
     * Key case must match the service: NationalCode is capitalised here, while caName and
     * trackingCode are not.
     */
    @f_2("/api/GetAllMobileCert")
    m.d_2<GetAllMobileCertResult> getAllMobileCert(@m.a0.t("caName") String caName, @m.a0.t("NationalCode") String nationalCode, @m.a0.t("trackingCode") String trackingCode);

    @k_2({ "Content-Type: application/json;charset=UTF-8"})
    @o("RevokeCertificate")
    m.d_2<RevokeCertificateResult> revokeCertificate(@a RevokeCertificateRequest request);

    /**
     * The reason is sent as an int, while every other field is a string.
     */
    @e_2
    @o("/api/RevokeCertificate")
    t<RevokeCertificateResult>revokeCertificate(@c_2("certificate") String certificate, @c_2("signature") String signature, @c_2("customercode") String customercode, @c_2("revokeCertReason") int revokeCertReason);

    /**
     * This overload uses the key "customercode". issueCertificateByTrackingCode uses
     * "customerCode". Each spelling has to stay as the service expects.
     */
    @e_2
    @o("/api/RecievedCertConfirmation")
    Object confirmReceivedCertificate(@c_2("certificate") String certificate ,@c_2("trackingCode") String trackingCode, @c_2("signature") String signature , @c_2("customercode") String customercode, d_2<? super t<RecievedCertConfirmationResult>> continuation);


    @e_2
    @o("/api/IssueCertificateByTrackingCode")
    Object issueCertificateByTrackingCode(@c_2("caName") String caName,
                              @c_2("profileName") String profileName,
                              @c_2("trackingCode") String trackingCode,
                              @c_2("paymentId") String paymentId,
                              @c_2("signature") String signature,
                              @c_2("customerCode") String customerCode,
                              @c_2("csr") String csr, d_2<? super t<IssueCertificateByTrackingCodeResult>> continuation);


    @k_2({"Content-Type: application/json;charset=UTF-8"})
    @o("IssueCertificateByTrackingCode")
    m.d_2<IssueCertificateByTrackingCodeResult> issueCertificateByTrackingCode(@a IssueCertRequest request);



    /**
     * Map form of getAllMobileCert; the caller supplies the keys, including their case.
     */
    @f_2("/api/GetAllMobileCert")
    Object getAllMobileCert(@u Map<String, String> fields, d_2<? super t<GetAllMobileCertResult>> continuation);

}
