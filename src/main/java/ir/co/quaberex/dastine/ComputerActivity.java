/*
 * Screen offering a Wi-Fi or a cable connection choice, which opens WifiActivity or UsbActivity
 * and finishes this activity. The more button opens the drawer set up by DrawerActivity. A spoken
 * hint is toggled through the shared AudioPlayer, and the on/off choice is stored with
 * PrefrencesHelper, so stopping the hint also turns off autoplay for later visits. Two seconds
 * after creation the hint plays by itself if that preference is on, and the player is released on
 * pause and on destroy.
 */
package ir.co.quaberex.dastine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import ir.co.quaberex.dastine.util.PrefrencesHelper;

public class ComputerActivity extends DrawerActivity {
    private Button buttonWifi;
    private Button buttonCable;
    private TextView lblVersion;

    AppCompatButton btn_more;
    AppCompatImageView btnPlayHint;
    NavigationView navigationView;
    DrawerLayout drawerLayout;

    /**
     * Disables the view for 500 ms and re-enables it from a posted runnable, so a quick second tap
     * on the same button is ignored.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // Back always leads to MKeyoneActivity. This activity is finished before the start, so it
        // does not stay on the stack.
        Intent intent = new Intent(getApplicationContext(), MKeyoneActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return; // DrawerActivity closed a copy that is not the task root
        setContentView(R.layout.activity_computer);

        super.initializeDrawer();

        // ViewPump.init installs a process-wide font interceptor, and here it runs after the
        // content view is already set.
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/desired_font.ttf")
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()))
                        .build());


        buttonWifi = (Button) findViewById(R.id.btnWifi);
        buttonWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                Intent intent = new Intent(getApplicationContext(), WifiActivity.class);
                startActivity(intent);

                // Finishing removes this screen from the stack once the Wi-Fi screen is started;
                // the cable button below does the same.
                finish();
            }
        });

        buttonCable = (Button) findViewById(R.id.btnCable);
        buttonCable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                Intent intent = new Intent(getApplicationContext(), UsbActivity.class);
                startActivity(intent);

                finish();
            }
        });

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);

        btn_more = findViewById(R.id.btn_more);
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(navigationView, true);
            }
        });

        btnPlayHint = findViewById(R.id.ivPlayHint);
        btnPlayHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playOrStopHint(view);
            }
        });
        // Only the off case is set here; otherwise the icon from the layout stays.
        if (!PrefrencesHelper.getAutoPlay(getApplicationContext()))
            btnPlayHint.setImageResource(R.drawable.volume_off);

        Handler handler = new Handler(Looper.getMainLooper());
        // The check that btn_more is still attached skips the automatic play if the screen is gone
        // within the 2000 ms delay. performClick goes through playOrStopHint exactly like a user
        // tap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (btn_more.isAttachedToWindow()) {
                    if (PrefrencesHelper.getAutoPlay(getApplicationContext())) {
                        btnPlayHint.performClick();
                    }
                }
            }
        }, 2000);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause stops the hint whenever the screen leaves the foreground, and
        // onDestroy releases it again.
        AudioPlayer.releasePlayer();
    }

    public void playOrStopHint(View view) {
        AppCompatImageView appCompatImageView = (AppCompatImageView) view;
        // The toggle follows the player's live state. If it is playing, it stops and stores
        // autoplay off. Otherwise it loads m20.mpeg with a callback that starts the shared player,
        // and stores autoplay on. The icon and the preference change right away, before playback
        // begins.
        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();

            appCompatImageView.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), false);
        } else {
            AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m20.mpeg", mediaPlayer -> AudioPlayer.getMediaPlayerInstance().start());
            appCompatImageView.setImageResource(R.drawable.volume_high);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), true);
        }
    }
}
