/*
 * Runs the start of an identity-verification flow. It reads a token, token signature and server
 * address from the launching intent and registers the token through a SetToken request. It then
 * uses the caller code from that reply to fetch provider properties, lists the enabled capture
 * steps and reveals the action button. When that button is tapped it asks for camera, internet and
 * audio permissions; once all are granted it forwards to the first capture screen that the
 * provider flags allow, passing a filled-in callback URL. The two network callbacks fill
 * tokenResult and providerResult in order, and openNextScreen reads both.
 */
package net.obrevan.ekyc;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;

import net.obrevan.ekyc.ResponseUtils.Result;
import net.obrevan.ekyc.ResponseUtils.ResultOfProvider;
import net.obrevan.ekyc.ResponseUtils.ResultOfSetToken;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class firstStarterActivity extends AppCompatActivity {
    /**
     * Static, so the token values outlive this instance and are shared; loadTokenFromIntent resets
     * and overwrites them each time it runs.
     */
    static String token;

    static String tokenSignature;
    static String serverAddress;
    /**
     * Null until the SetToken reply is parsed; providerResult below is null until the
     * provider-properties reply arrives, and openNextScreen dereferences both.
     */
    ResultOfSetToken tokenResult;
    ResultOfProvider providerResult;

    TextView stepsText,loadingView,afterLoadingView;
    Button actionButton;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_starter);

        // Full-screen window with the action bar hidden; the null check covers themes that have no
        // action bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        stepsText = findViewById(R.id.listSteps);
        actionButton = findViewById(R.id.firstButton);
        progressBar = findViewById(R.id.progressBar);
        loadingView = findViewById(R.id.loading);
        afterLoadingView = findViewById(R.id.afterLoading);

        // Removes cached capture files from an earlier run; errors are swallowed so startup
        // continues, and File.delete on an absent file just returns false.
        try {
            File file = new File(getCacheDir(), "vid.mp4");
            file.delete();
        }
        catch (Exception e){}

        try {
            File file2 = new File(getCacheDir(), "pic.mp4");
            file2.delete();
        }
        catch (Exception e){}

        // Starts the network chain: loadTokenFromIntent, then submitToken, then
        // fetchProviderProperties, then showSteps.
        loadTokenFromIntent();
    }
    /**
     * A missing or empty token or server address stops the chain with showError, whose dialog
     * closes the activity; the signature is not checked and may be null.
     */
    private void loadTokenFromIntent() {
        token = "";
        tokenSignature = "";

        Intent intent  = getIntent();
        token = intent.getStringExtra("tokenValue");
        if (token == null || token.isEmpty()){
            showError("مقدار توکن نمیتواند خالی باشد.");
            return;
        }

        tokenSignature = intent.getStringExtra("tokenSignature");
        serverAddress = intent.getStringExtra("serverAddress");
        if (serverAddress == null || serverAddress.isEmpty()){
            showError("خطا در دریافت آدرس سرور های احراز هویت");
            return;
        }
        submitToken(token,tokenSignature,serverAddress);
    }
    public void cancel(View view) {
        finish();
    }

    /**
     * Only asks for permissions; the move to the next screen happens in onRequestPermissionsResult
     * once the user answers.
     */
    public void next(View view) {
        requestCameraPermissions();
    }

    public void requestCameraPermissions(){
        // Request code 1 must match the case handled in onRequestPermissionsResult.
        String[] PERMISSIONS = {Manifest.permission.CAMERA,Manifest.permission.INTERNET,Manifest.permission.RECORD_AUDIO};
        ActivityCompat.requestPermissions(firstStarterActivity.this, PERMISSIONS, 1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every requested permission must be granted. For example, with results [GRANTED, DENIED,
        // GRANTED] the loop stops at index 1 and shows the alert. An empty result array, as when
        // the request is interrupted, is treated as a denial. Both alerts keep the activity open
        // so the user can tap again.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            showAlert("برای ادامه دسترسی های مورد نیاز باید اعطا گردد",false);
                            return;
                        }
                    }
                    openNextScreen();
                } else {
                    showAlert("برای ادامه دسترسی های مورد نیاز باید اعطا گردد",false);
                }
                return;
        }
    }
    /**
     * Chooses the first screen by fixed precedence: signature, then selfie, then video. With
     * selfie and video both true it opens LiveNessEhrazActivity. All three flags go into the
     * bundle so later screens can continue the sequence; the admittance flag is not used here. Any
     * exception, including a null result, is only printed.
     */
    private void openNextScreen() {
        try {
            boolean videoPermission = providerResult.getResult().isVideoPermission();
            boolean selfiePermission = providerResult.getResult().isSelfiePermission();
            boolean signPermission = providerResult.getResult().isSignaturePermission();

            Intent myIntent = null;
            Bundle bundle = new Bundle();

            bundle.putBoolean("VideoPermission",videoPermission);
            bundle.putBoolean("SelfiePermission",selfiePermission);
            bundle.putBoolean("SignaturePermission",signPermission);

            if (signPermission)
                myIntent = new Intent(firstStarterActivity.this, LiveNessSignActivity.class);
            else if (selfiePermission)
                myIntent = new Intent(firstStarterActivity.this, LiveNessEhrazActivity.class);
            else if (videoPermission)
                myIntent = new Intent(firstStarterActivity.this, VideoCaptureActivity.class);
            else {
                showError("مرحله‌ای برای انجام در این درخواست تعریف نشده است.");
                return;
            }

            bundle.putString("token",token);
            bundle.putString("tokenSignature",tokenSignature);

            // Fills the template's placeholders. For example, "cb?t={token}&s={tokenSignature}"
            // with token "abc" and signature "xyz" becomes "cb?t=abc&s=xyz". When the signature is
            // null, its placeholder stays in the URL.
            String callBackUrl = tokenResult.getCallbackURL().replace("{token}",token);
            if (tokenSignature != null)
                callBackUrl = callBackUrl.replace("{tokenSignature}",tokenSignature);

            bundle.putString("CallbackURL",callBackUrl);

            // The launching intent's extras are copied first, so same-named keys from the bundle
            // override them.
            myIntent.putExtras(this.getIntent());
            myIntent.putExtras(bundle);
            // Finishing before starting the next screen removes this activity from the back stack.
            finish();
            startActivity(myIntent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each call hides the spinner and loading text and shows the action button and post-loading
     * text, regardless of the argument.
     */
    public void setLoadingState(boolean state){
        progressBar.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        afterLoadingView.setVisibility(View.VISIBLE);
    }
    /**
     * Builds a numbered list in a fixed order, and the counter only advances for enabled steps so
     * numbers stay contiguous. With signature off and selfie and video on, the list reads "1-
     * selfie… 2- video…". Admittance comes last, so it needs no increment. If no step is enabled
     * the text is empty.
     */
    public void showSteps(ResultOfProvider providerResult){
        String result = "";
        int i = 1;
        if (providerResult.getResult().isSignaturePermission()){
            result = result + i + "- اخذ امضا \n";
            i++;
        }

        if (providerResult.getResult().isSelfiePermission()){
            result = result + i + "- اخذ تصویر سلفی \n";
            i++;
        }

        if (providerResult.getResult().isVideoPermission()){
            result = result + i + "- اخذ ویدیو سلفی \n";
            i++;
        }

        if (providerResult.getResult().isAdmittancePermission()){
            result = result + i + "- اخذ ویدیو اقرار \n";
        }

        stepsText.setText(result);
        setLoadingState(true);

    }
    // Gson maps untyped JSON objects to LinkedTreeMap; JSON numbers arrive as Double
    private ResultOfSetToken parseTokenResult(LinkedTreeMap map) {
        // A missing key yields null. A value of the wrong JSON type throws ClassCastException,
        // which the catch in submitToken's callback turns into an error alert.
        ResultOfSetToken provider = new ResultOfSetToken(

        (String) map.get("CallerCode"),
        (String) map.get("OrderID"),
        (Double) map.get("Status"),
        (String) map.get("CallbackURL"),
        (Double) map.get("CallbackType"),
        (String) map.get("RequestDateTime"),
        (String) map.get("ExpirationDateTime")
        );
        return provider;
    }
    /**
     * Errors shown this way end the activity when acknowledged.
     */
    private void showError(String msg){
        showAlert(msg,true);
    }
    /**
     * With dismiss true, the button closes the activity through onErrorDismissed. With false, it
     * only closes the dialog and the user stays on this screen.
     */
    private void showAlert(String msg, boolean dismiss){
        if (dismiss)
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setTitle("خطا")
                    .setIcon(R.drawable.warning)
                    .setPositiveButton("متوجه شدم", (dialog, which) -> onErrorDismissed(dialog, which))
                    .show();
        else
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setIcon(R.drawable.warning)
                    .setTitle("خطا")
                    .setPositiveButton("تلاش مجدد", null)
                    .show();

    }

    /**
     * Token and signature are appended to the query string as given. A response code of 0 means
     * success: the result map is parsed and its CallerCode is passed on as the flowId. Any other
     * code shows the server's ErrorMessage.
     */
    public void submitToken(String tokenValue,String tokenSignature,String serverAddress){
       App.getRetrofit().create(App.ApiService.class)
                .setToken(serverAddress + "/api/Inquiry/SetToken?tokenValue=" + tokenValue + "&tokenSignature=" + tokenSignature)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // For a non-successful HTTP status the body is null, so this throws
                            // and falls into the catch below.
                            String jsonResult = response.body().string();
                            Gson gson = new Gson();
                            Result result =  gson.fromJson(jsonResult,Result.class);
                            if (result.getRespnseCode() == 0) {
                                // The result field is expected to be a JSON object; anything else
                                // fails the cast and reaches the catch.
                                LinkedTreeMap m = (LinkedTreeMap) result.getResult();
                                tokenResult = parseTokenResult(m);
                                fetchProviderProperties(tokenResult.getCallerCode());
                            }
                            else
                            {
                                LinkedTreeMap e = (LinkedTreeMap) result.getException();
                                String errMessage = (String)e.get("ErrorMessage");
                                showError(errMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String jsonResult = "setnewToken/call.toString = " + call.toString() + "\n\n";
                            jsonResult += "Throwable = " + e.getMessage() + "\n\n";
                            jsonResult += "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
                            jsonResult += "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";

                            // Only this fixed text reaches the user; the exception details go to
                            // the log through printStackTrace above.
                            jsonResult = "خطا در ثبت درخواست جدید";
                            showError(jsonResult);
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        String jsonResult = "call.toString() = " + call.toString();
                        jsonResult += "Throwable = " + t.getMessage();
                        jsonResult += "Throwable.getStackTrace() = " + t.getStackTrace().toString();

                        jsonResult = "setnewToken//call.toString = " + call.toString() + "\n\n";
                        jsonResult += "Throwable = " + t.getMessage() + "\n\n";
                        jsonResult += "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                        jsonResult += "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";
                        jsonResult = "خطا شبکه در ثبت درخواست جدید";
                        showError(jsonResult);
                    }
                });

    }
    /**
     * The reply is parsed straight into ResultOfProvider and handed to showSteps, which reveals
     * the action button; parse errors, a null body or a null result all land in the catch.
     */
    public void fetchProviderProperties(String currentOrder) {
        App.getRetrofit().create(App.ApiService.class)
                .getTokenProviderProperties(serverAddress + "/api/Inquiry/GetTokenProviderProperties?flowId=" + currentOrder)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String jsonResult = response.body().string();
                            Gson gson = new Gson();
                            providerResult =  gson.fromJson(jsonResult,ResultOfProvider.class);
                            showSteps(providerResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String jsonResult = "getTokenData/call.toString = " + call.toString() + "\n\n";
                            jsonResult += "Throwable = " + e.getMessage() + "\n\n";
                            jsonResult += "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
                            jsonResult += "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";
                            jsonResult = "خطا در دریافت اطلاعات درخواست";
                            showError(jsonResult);
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        String jsonResult = "getTokenData//call.toString = " + call.toString() + "\n\n";
                        jsonResult += "Throwable = " + t.getMessage() + "\n\n";
                        jsonResult += "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                        jsonResult += "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";
                        // As in submitToken, only the fixed message is shown, and acknowledging it
                        // closes the activity.
                        jsonResult = "خطا شبکه در دریافت اطلاعات درخواست";
                        showError(jsonResult);
                    }
                });
    }

    /**
     * Runs when the user acknowledges a showError dialog; closing here ends the flow, since no
     * retry is offered for these errors.
     */
    private void onErrorDismissed(DialogInterface dialog, int which) {
        finish();
    }
}
