/*
 * Retrofit interface for certificate calls in two styles: methods that return Call for enqueue or
 * execute, and methods that take a Continuation and return Object, the shape Retrofit treats as a
 * Kotlin suspend function. Paths that start with a slash resolve against the host of the base URL
 * and drop its path, while the others are appended to it. With RetrofitHelper's base ending in
 * /api/, both forms reach the same endpoints.
 */
package ir.co.quaberex.dastine.model.webservice;

import kotlin.coroutines.Continuation;

import ir.co.quaberex.dastine.model.webservice.results.CertificateResult;
import ir.co.quaberex.dastine.model.webservice.results.GetAllMobileCertResult;
import ir.co.quaberex.dastine.model.webservice.results.IssueCertificateByTrackingCodeResult;
import ir.co.quaberex.dastine.model.webservice.results.RecievedCertConfirmationResult;
import ir.co.quaberex.dastine.model.webservice.results.RevokeCertificateResult;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.Call;
import retrofit2.Response;

public interface CertificateApi {

    /**
     * Sends the request object as a JSON body converted by the Gson converter factory, with the
     * charset stated in the header.
     */
    @Headers({ "Content-Type: application/json;charset=UTF-8"})
    @POST("RecievedCertConfirmation")
    Call<RecievedCertConfirmationResult> confirmReceivedCertificate(@Body ConfirmReceivedCertRequest request);

    /**
     * Each argument becomes a query parameter; Retrofit leaves out any parameter whose value is
     * null.
     */
    @GET("/api/GetAllMobileCert")
    Call<GetAllMobileCertResult> getAllMobileCert(@retrofit2.http.Query("caName") String caName, @retrofit2.http.Query("NationalCode") String nationalCode, @retrofit2.http.Query("trackingCode") String trackingCode);

    @Headers({ "Content-Type: application/json;charset=UTF-8"})
    @POST("RevokeCertificate")
    Call<RevokeCertificateResult> revokeCertificate(@Body RevokeCertificateRequest request);

    /**
     * Form-encoded variant; revokeCertReason is sent as the text of the int.
     */
    @FormUrlEncoded
    @POST("/api/RevokeCertificate")
    Object revokeCertificate(@Field("certificate") String certificate, @Field("signature") String signature, @Field("customercode") String customercode, @Field("revokeCertReason") int revokeCertReason, Continuation<? super Response<RevokeCertificateResult>> continuation);

    /**
     * Suspend variant of the confirmation, sent as form fields instead of a JSON body.
     */
    @FormUrlEncoded
    @POST("/api/RecievedCertConfirmation")
    Object confirmReceivedCertificate(@Field("certificate") String certificate ,@Field("trackingCode") String trackingCode, @Field("signature") String signature , @Field("customercode") String customercode, Continuation<? super Response<RecievedCertConfirmationResult>> continuation);


    /**
     * The form key here is customerCode, while the revoke and confirm forms use customercode; each
     * key is sent exactly as written.
     */
    @FormUrlEncoded
    @POST("/api/IssueCertificateByTrackingCode")
    Object issueCertificateByTrackingCode(@Field("caName") String caName,
                              @Field("profileName") String profileName,
                              @Field("trackingCode") String trackingCode,
                              @Field("paymentId") String paymentId,
                              @Field("signature") String signature,
                              @Field("customerCode") String customerCode,
                              @Field("csr") String csr, Continuation<? super Response<IssueCertificateByTrackingCodeResult>> continuation);


    /**
     * JSON body variant of issuance, resolved relative to the base URL path.
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("IssueCertificateByTrackingCode")
    Call<IssueCertificateByTrackingCodeResult> issueCertificateByTrackingCode(@Body IssueCertRequest request);



    /**
     * Each map entry becomes a query parameter; Retrofit rejects a null key or value.
     */
    @GET("/api/GetAllMobileCert")
    Object getAllMobileCert(@QueryMap Map<String, String> fields, Continuation<? super Response<GetAllMobileCertResult>> continuation);

    /**
     * Same endpoint as getAllMobileCert, but the reply is parsed into CertificateResult.
     */
    @GET("/api/GetAllMobileCert")
    Call<CertificateResult> getCerificate(@QueryMap Map<String, String> fields);
}
