/*
 * Shows a non-cancelable update dialog: its OK button hands the activity to HtmlUtils to open the
 * update page, and its Cancel button only dismisses. newInstance stores the download URL and
 * digest in static fields before creating the fragment. The class also holds a path that streams
 * the stored URL into an APK in the public Downloads folder on an AsyncTask worker, and a method
 * that builds an installer intent for a given file path.
 */
package ir.co.quaberex.dastine;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import util.HtmlUtils;

public class UpdateMessageFragment extends DialogFragment {
    private UpdateTask updateTask = null;

    /**
     * These fields are static, so they belong to the class rather than to one dialog: each
     * newInstance call overwrites them for every existing instance, and they are not saved with
     * the fragment's state.
     */
    private static String downloadUrl;
    private static String downloadDigest;
    String mdownloadUrl;
    String mdownloadDigest;


    public static UpdateMessageFragment newInstance(String url, String digest) {
        downloadUrl = url;
        downloadDigest = digest;
        UpdateMessageFragment frag = new UpdateMessageFragment();
        return frag;
    }



    @Override
    public int getTheme() {
        // DialogFragment uses this style when it builds the dialog, so the style's settings apply
        // to this dialog's window.
        return R.style.MyCustomTheme_ForAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_update_message, container, false);


        //set the default font for inflated views
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/desired_font.ttf")
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()))
                .build());
        // With cancelable off, the back key and touches outside the dialog do not dismiss it; only
        // the two buttons close it.
        this.setCancelable(false);

        Button buttonCancel = (Button) view.findViewById(R.id.this_btn_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                dismiss();
            }
        });
        Button buttonOk = (Button) view.findViewById(R.id.this_btn_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // preventTwoClick disables the button for 500 ms, so a quick second tap does not
                // run this handler again before dismiss takes effect.
                preventTwoClick(v);

                // requireActivity throws if the fragment is detached; during a click on its own
                // view it is attached.
                HtmlUtils.openUpdateHtmlInChrome(requireActivity());
                dismiss();
            }
        });
        return view;
    }



    private void downloadFile() {

        try {
            URL url = new URL(downloadUrl);
            ReadableByteChannel rbc = Channels.newChannel(url.openStream());
            File file2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String tempName2 = "/mKeyOne3.apk";
            File tempFile2 = new File(file2, tempName2);
            // Writes Downloads/mKeyOne3.apk and replaces any existing file; File(parent, child)
            // joins the two even with the leading slash in the child name.
            FileOutputStream fos = new FileOutputStream(tempFile2);
            // transferFrom with Long.MAX_VALUE copies until the URL stream ends; exceptions are
            // swallowed by the catch below, so the caller cannot tell success from failure.
            fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public class UpdateTask extends AsyncTask<String, String, String> {

        /**
         * Runs downloadFile on the AsyncTask worker thread, which Android requires for network
         * reads; it always returns null, so onPostExecute gets no result.
         */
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
            // getActivity() must be non-null here, and the authority must match a FileProvider
            // entry in the manifest or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(getActivity(), "ir.selviro.special.dastine.fileprovider", file);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(intent);
    }

    /**
     * Disables the view, then re-enables it 500 ms later through a Runnable posted on the view, so
     * taps within that window are ignored.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }
}
