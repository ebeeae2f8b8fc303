/*
 * Retrofit call that POSTs a GetOTPRequest to Payment/InAppGetOTP with CustomerCode and Signature
 * headers; Call<Void> discards any response body.
 */
package ir.co.quaberex.dastine.model.webservice;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PaymentApi {

    @POST("Payment/InAppGetOTP")
    Call<Void> getOTP(@Header("CustomerCode") String customerCode,
                      @Header("Signature") String signature,
                      @Body GetOTPRequest getOTPRequest);
}
