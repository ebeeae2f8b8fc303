/*
 * Runs as a WorkManager job that hands the dialog work to the main looper, where views can be
 * built, and reports success at once. The job therefore counts as finished before the dialog
 * appears or is answered. showSignDialog fills the message view with the owner text followed by a
 * fixed label, wires Cancel to dismiss, and raises the window as an overlay.
 */
package ir.co.quaberex.dastine.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ir.co.quaberex.dastine.R;

/**
 * Shows a sign confirmation dialog built from the "owner" and "url" entries of its input data, on
 * the main thread.
 */
public class MyWorker extends Worker {
    /**
     * Context handed in by WorkManager; it has no activity window, which is why the dialog needs
     * an overlay window type.
     */
    private Context mContext;
    private static final String TAG = "MyWorker";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
       // getString returns null for a missing key, and string concatenation then shows the word
       // "null" in the message.
       new Handler(Looper.getMainLooper()).post(() -> showSignDialog(getInputData().getString("owner"),getInputData().getString("url")));
        return ListenableWorker.Result.success();
    }

    public void showSignDialog(String signatureRequestMessage,String url) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.sign_confirmation_layout);
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        Button ok = dialog.findViewById(R.id.btn_ok);

        TextView link = dialog.findViewById(R.id.txtSignReqMes);
        // The owner text comes first and the fixed label is appended after it.
        link.setText(signatureRequestMessage
                + "درخواست امضا از طرف: ");
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        ok.setOnClickListener(v -> {
        });


        // The worker has no activity window, so the dialog is drawn over other apps.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        // Showing an overlay window throws WindowManager.BadTokenException unless the app holds
        // the draw-over-other-apps permission.
        dialog.show();
    }


}
