/*
 * Retrofit interface for two calls whose annotations carry absolute URLs, so both ignore the base
 * URL of the Retrofit instance that creates them. One posts form fields to confirm a received
 * certificate; the other sends its request data in the query string and types the reply as String.
 */
package ir.co.quaberex.dastine.model.webservice;

import ir.co.quaberex.dastine.model.webservice.results.RecievedCertConfirmationResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Call;

public interface ActivationApi {

    @FormUrlEncoded
    @POST("https://api.service.example/api/RecievedCertConfirmation")
    Call<RecievedCertConfirmationResult> confirmReceivedCertificate(@Field("certificate") String certificate ,@Field("trackingCode") String trackingCode, @Field("signature") String signature , @Field("customercode") String customercode);



    @POST("https://activation.service.example/api/activation/xmsrequest")
    Call<String> activationRequest(@Query("requestData")  String requestData);


}
