/*
 * Provides one shared Retrofit client and the ApiService calls of the liveness server, each of
 * which takes a full URL, plus a helper that switches the app's language. The GET calls carry
 * their parameters in the URL, and the multipart POSTs upload one part each.
 */
package net.obrevan.ekyc;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public class App {
    private static Retrofit retrofit;

    /**
     * Every call passes the full URL (the server address comes with the intent), so the base URL
     * is never used. Callbacks run on the main thread: they update the screens' views.
     */
    public static Retrofit getRetrofit() {
        // The first call builds the client and every later call reuses it. The base URL is only a
        // placeholder that the builder requires.
        if (retrofit == null)
            retrofit = new Retrofit.Builder().baseUrl("https://localhost/")
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        return retrofit;
    }

    /**
     * Returns the same instance as getRetrofit.
     */
    public static Retrofit getApiClient() {
        return getRetrofit();
    }

    /** lang is a language code with an optional country, e.g. "fa" or "en_US". */
    public static void setLocale(Context context, String lang) {
        // "en_US" splits into ["en", "US"] and gives Locale("en", "US"). "fa" gives one part and
        // Locale("fa", "").
        String[] parts = lang.split("_");
        Locale locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
        Locale.setDefault(locale);
        // Both the given context's resources and the application's resources are updated, so
        // strings loaded from either one use the new language.
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public interface ApiService {
        @GET
        Call<ResponseBody> setToken(@Url String url);

        @GET
        Call<ResponseBody> getTokenProviderProperties(@Url String url);

        @GET
        Call<ResponseBody> verifyToken(@Url String url);

        @GET
        Call<ResponseBody> signData(@Url String url);

        @GET
        Call<ResponseBody> getRandomText(@Url String url);

        @Multipart
        @POST
        Call<ResponseBody> uploadSignature(@Url String url, @Part MultipartBody.Part signature);

        @Multipart
        @POST
        Call<ResponseBody> uploadProbImage(@Url String url, @Part MultipartBody.Part probImage);

        @Multipart
        @POST
        Call<ResponseBody> sendProbVideo(@Url String url, @Part MultipartBody.Part probVideo);
    }
}
