/*
 * Shows a full-screen pad that records finger strokes. On confirm it renders the pad into a bitmap
 * and returns it as PNG bytes in SCAN_RESULT with RESULT_OK, while cancel closes without a result.
 * An empty pad keeps the screen open and shows a hint instead.
 */
package net.obrevan.ekyc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

/** Draws a signature with the finger and returns it as PNG bytes in SCAN_RESULT. */
public class LiveNessDoSignActivity extends AppCompatActivity {
    /**
     * Created in onCreate and read by okey, so okey must not run before onCreate.
     */
    SignPad signPad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the pad gets the full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        setContentView(R.layout.activity_live_ness_do_sign);
        signPad = new SignPad(this);
        ((FrameLayout) findViewById(R.id.pad)).addView(signPad);
    }

    /**
     * No setResult here, so the caller receives RESULT_CANCELED.
     */
    public void cancel(View v) {
        finish();
    }

    public void okey(View v) {
        // An empty path means the pad was never touched.
        if (signPad.path.isEmpty()) {
            Snackbar.make(v, getResources().getString(R.string.checkSignPhoto), Snackbar.LENGTH_LONG).show();
            return;
        }
        // The bitmap takes the pad's current size. draw runs onDraw, so the image holds the white
        // background and the strokes.
        Bitmap bmp = Bitmap.createBitmap(signPad.getWidth(), signPad.getHeight(), Bitmap.Config.ARGB_8888);
        signPad.draw(new Canvas(bmp));
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", BitmapUtils.toBytes(bmp));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The path collects every stroke for the life of the view, and nothing clears it.
     */
    static class SignPad extends View {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignPad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new stroke. Every other action, move or up, extends it with a
            // straight line, so each stroke is a polyline through the sampled points.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                path.moveTo(event.getX(), event.getY());
            else
                path.lineTo(event.getX(), event.getY());
            invalidate();
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The white fill keeps the PNG from being transparent behind the strokes.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }
    }
}
