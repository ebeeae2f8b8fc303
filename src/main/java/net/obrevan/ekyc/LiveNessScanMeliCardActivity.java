/*
 * Collects a scanned image of each side of a card before the user may continue. Each side's button
 * opens LiveNessScanImageActivity with its own request code and a "from" tag, passing on every
 * extra this screen was started with. The returned bytes are decoded into the matching ImageView,
 * and a flag records that the side is present. next reads those flags, checking the front side
 * first.
 */
package net.obrevan.ekyc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

public class LiveNessScanMeliCardActivity extends AppCompatActivity {

    ImageView roImage;
    ImageView poshtImage;
    ImageStore imageStore;
    /**
     * Set only in onActivityResult after a successful scan. next reads them to block progress
     * until both sides are present.
     */
    boolean roLoaded = false;
    boolean poshtLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        setContentView(R.layout.activity_live_ness_scan_meli_card);
        roImage = findViewById(R.id.ro);
        poshtImage = findViewById(R.id.posht);
        imageStore = new ImageStore(LiveNessScanMeliCardActivity.this);
    }

    public void cancel(View v) {
        finish();
    }

    public void next(View v) {
        // Checked in order, so with neither side scanned only the ro message appears.
        if (!roLoaded) {
            Snackbar.make(LiveNessScanMeliCardActivity.this, v, getResources().getString(R.string.checkRoValidaty), Snackbar.LENGTH_LONG).setBackgroundTint(Color.DKGRAY).setTextColor(getResources().getColor(R.color.alert_danger)).show();
            return;
        }
        if (!poshtLoaded) {
            Snackbar.make(LiveNessScanMeliCardActivity.this, v, getResources().getString(R.string.checkPoshtValidaty), Snackbar.LENGTH_LONG).setBackgroundTint(Color.DKGRAY).setTextColor(getResources().getColor(R.color.alert_danger)).show();
            return;
        }

    }

    public void ro(View v) {
        Intent intent = new Intent(LiveNessScanMeliCardActivity.this, LiveNessScanImageActivity.class);
        // Copies all extras of the launching intent so the scanner sees the same session data.
        intent.putExtras(getIntent());
        intent.putExtra("from","ro");
        // 501 marks the ro side and 502 the posht side. onActivityResult uses the code to pick the
        // target view and flag.
        startActivityForResult(intent, 501);
    }

    public void posht(View v) {
        Intent intent = new Intent(LiveNessScanMeliCardActivity.this, LiveNessScanImageActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("from","posht");
        startActivityForResult(intent, 502);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan leaves the earlier image and flag untouched.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 501){
            // Expects the scanner to return the image bytes under SCAN_RESULT.
            byte[] decodedString = data.getByteArrayExtra("SCAN_RESULT");
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            roImage.setImageBitmap(decodedByte);
            roLoaded = true;
        } else if (requestCode == 502){
            byte[] decodedString = data.getByteArrayExtra("SCAN_RESULT");
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            poshtImage.setImageBitmap(decodedByte);
            poshtLoaded = true;
        }
    }
}
