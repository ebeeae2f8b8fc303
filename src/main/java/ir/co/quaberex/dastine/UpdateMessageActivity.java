/*
 * Shows the update prompt on top of GeneralMessageActivity by supplying its title, message and
 * button texts and reacting to its OK and Cancel callbacks. OK hands the activity to HtmlUtils to
 * open the update page, and either button finishes the activity. onCreate reads a download URL and
 * a digest from the launching intent. The class also holds a path that streams that URL into an
 * APK in the public Downloads folder on an AsyncTask worker, and a method that builds an install
 * intent for a file.
 */
package ir.co.quaberex.dastine;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import util.HtmlUtils;

public class UpdateMessageActivity extends GeneralMessageActivity {
    String downloadUrl;
    String downloadDigest;

    private UpdateTask updateTask = null;

    @Override
    String title() {
        return getString(R.string.update);
    }

    @Override
    String message() {
        return getString(R.string.update_message);
    }

    @Override
    String ok() {
        return getString(R.string.update);
    }

    @Override
    String cancel() {
        return getString(R.string.cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set the default font for inflated views
        ViewPump
                .init(ViewPump.builder()
                        .addInterceptor(
                                new CalligraphyInterceptor(
                                        new CalligraphyConfig.Builder()
                                                .setDefaultFontPath("fonts/desired_font.ttf")
                                                .setFontAttrId(R.attr.fontPath)
                                                .build()))
                        .build());

        // getStringExtra returns null when the caller omits an extra; a null downloadUrl makes new
        // URL throw inside downloadFile, where the catch absorbs it.
        downloadUrl = getIntent().getStringExtra("DOWNLOAD_URL");
        downloadDigest = getIntent().getStringExtra("DOWNLOAD_DIGEST");

        icon.setImageResource(R.drawable.token);
        // The value is in pixels, and ImageView applies a maximum height only when
        // adjustViewBounds is enabled.
        icon.setMaxHeight(100);
    }

    @Override
    void onOk() {
        HtmlUtils.openUpdateHtmlInChrome(this);
        this.finish();
    }

    @Override
    void onCancel() {
        this.finish();
    }

    private void downloadFile() {

        try {
            URL url = new URL(downloadUrl);
            // openStream does network I/O, so this has to run off the main thread, as UpdateTask's
            // doInBackground does.
            ReadableByteChannel rbc = Channels.newChannel(url.openStream());
            File file2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String tempName2 = "/mKeyOne3.apk";
            // File(parent, child) joins the two despite the leading slash, giving
            // Downloads/mKeyOne3.apk; FileOutputStream replaces any existing file there.
            File tempFile2 = new File(file2, tempName2);
            FileOutputStream fos = new FileOutputStream(tempFile2);
            // A count of Long.MAX_VALUE requests everything, and transferFrom stops when the
            // source reaches end of stream, so the whole response is copied.
            fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public class UpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                downloadFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void installUpdate(String fileName) {
        File file = new File(fileName);
        Intent intent = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri uri = Uri.fromFile(file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // getUriForFile throws IllegalArgumentException unless this authority matches a
            // FileProvider declared in the manifest.
            Uri uri = FileProvider.getUriForFile(this, "ir.selviro.special.dastine.fileprovider", file);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(intent);
    }
}
