package ir.co.quaberex.dastine.model.webservice;

import ir.co.quaberex.dastine.model.webservice.results.RecievedCertConfirmationResult;

import m.a0.c_2;
import m.a0.e_2;
import m.a0.o;
import m.a0.t;
import m.d_2;

public interface ActivationApi {

    /**
     * The URL is absolute, unlike the relative paths in CertificateApi.
     */
    @e_2
    @o("https://api.service.example/api/RecievedCertConfirmation")
    d_2<RecievedCertConfirmationResult> confirmReceivedCertificate(@c_2("certificate") String certificate ,@c_2("trackingCode") String trackingCode, @c_2("signature") String signature , @c_2("customercode") String customercode);



    /**
     * The whole request travels as one value named requestData.
     */
    @o("https://activation.service.example/api/activation/xmsrequest")
    d_2<String> activationRequest(@t("requestData")  String requestData);


}
