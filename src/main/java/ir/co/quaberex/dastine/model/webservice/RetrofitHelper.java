package ir.co.quaberex.dastine.model.webservice;

import i.a0.d.j_2;

import java.util.concurrent.TimeUnit;

import m.u;
import m.z.a.a;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Stateless helper reached through INSTANCE. Each getInstance call builds a new HTTP client and a
 * new client object, and nothing is cached.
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
     * Read and write timeouts are 60 seconds, and the connect timeout stays at its default. BODY
     * logging records headers and full bodies of every call.
     */
    public final u getInstance() {

        HttpLoggingInterceptor interceptor;
        interceptor = new HttpLoggingInterceptor(null, 1, null);
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();

        u retrofitClient = (new u.b_2()).b(baseUrl).f(okHttpClient).a(a.f()).d();
        j_2.d(retrofitClient, "Builder()\n            .b…ject\n            .build()");
        return retrofitClient;

    }

    /**
     * Same setup as getInstance(), but resolved against customBaseUrl.
     */
    public final u getInstance(String customBaseUrl) {
        j_2.e(customBaseUrl, "customBaseUrl");
        HttpLoggingInterceptor interceptor;
        interceptor = new HttpLoggingInterceptor(null, 1, null);
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();
        u retrofitClient = (new u.b_2()).b(customBaseUrl).f(okHttpClient).a(a.f()).d();
        j_2.d(retrofitClient, "Builder()\n            .b…ject\n            .build()");
        return retrofitClient;
    }

    static {
        INSTANCE = new RetrofitHelper();
        // The trailing slash keeps relative paths such as "RevokeCertificate" under /api/.
        baseUrl = "https://api.service.example/api/";

        activationUrl = "https://activation.service.example";
    }
}
