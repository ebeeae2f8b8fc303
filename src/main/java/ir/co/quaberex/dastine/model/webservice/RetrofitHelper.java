package ir.co.quaberex.dastine.model.webservice;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;


import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stateless helper reached through INSTANCE. Each getInstance call builds a new HTTP client and a
 * new client object, and nothing is cached. Callbacks run on the main thread, as Retrofit does on a
 * phone (it decides that from the JVM's name, which the test host does not share).
 */
public final class RetrofitHelper {
    public static final RetrofitHelper INSTANCE;
    private static final String baseUrl;
    private static final String activationUrl;

    private RetrofitHelper() {
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final String getActivationUrl() {
        return activationUrl;
    }

    /**
     * Read and write timeouts are 60 seconds, and the connect timeout stays at its default. HTTP
     * logging is turned off, so no headers or bodies are recorded.
     */
    public static Retrofit getInstance() {

        HttpLoggingInterceptor interceptor;
        interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();

        Retrofit retrofitClient = new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).addConverterFactory(GsonConverterFactory.create()).callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        return retrofitClient;

    }

    /**
     * Same setup as getInstance(), but resolved against customBaseUrl.
     */
    public static Retrofit getInstance(String customBaseUrl) {
        HttpLoggingInterceptor interceptor;
        interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();
        Retrofit retrofitClient = new Retrofit.Builder().baseUrl(customBaseUrl).client(okHttpClient).addConverterFactory(GsonConverterFactory.create()).callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        return retrofitClient;
    }

    static {
        INSTANCE = new RetrofitHelper();
        // The trailing slash keeps relative paths such as "RevokeCertificate" under /api/.
        baseUrl = "https://api.service.example/api/";

        activationUrl = "https://activation.service.example";
    }
}
