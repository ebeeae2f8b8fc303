/*
 * Application subclass that, on creation, builds the Room database, hands it to the
 * NotificationRepository singleton, and then stores the application context in a static field. It
 * also lazily creates one shared Retrofit client and declares three Retrofit service interfaces.
 * Each interface takes its target through @Url, so the base URL is used only when a relative path
 * is passed.
 */
package ir.co.quaberex.dastine.services;

import ir.co.quaberex.dastinemodule.App;
import android.content.Context;

import androidx.room.Room;

import ir.co.quaberex.dastine.dao.NotificationRepository;
import ir.co.quaberex.dastine.db.AppDatabase;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class ApplicationLoader extends App {
    public static Context appContext;

    /**
     * Shared client, built on the first call to getRetrofitInstance and returned on every later
     * call.
     */
    private static Retrofit retrofit = null;

    public AppDatabase appDatabase; // Defining database instance

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            // No converter factory is registered, so request and response bodies stay raw okhttp
            // RequestBody and ResponseBody, as the interfaces below use.
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://192.168.1.1:9000/")
                    .build();
        }
        return retrofit;
    }

    public void initiateDB() {
        // allowMainThreadQueries lets callers run queries on the UI thread without Room throwing.
        appDatabase = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "notifdb.db").allowMainThreadQueries().build();
        NotificationRepository.getInstance(appDatabase);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The database is built before appContext is assigned, so appContext is still null while
        // initiateDB runs.
        initiateDB();
        appContext = getApplicationContext();
    }

    public interface SendForVerify {
        @POST
        Call<ResponseBody> sendImages(@Url String url, @Body RequestBody images);
    }

    public interface CheckLiveNess {
        @Multipart
        @POST
        Call<ResponseBody>
        getPosts(@Url String url,
                 @Part MultipartBody.Part part);
    }

    public interface GetTemplateFromImageRetrofit {
        @Multipart
        @POST
        Call<ResponseBody>
        sendImage(@Url String url,
                  @Part MultipartBody.Part part);
    }

}
