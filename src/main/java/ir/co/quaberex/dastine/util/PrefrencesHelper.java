/*
 * Reads and writes two settings, an audio link string and an auto-play flag, in the private
 * sharedPrefs file. Setters save with apply, which updates memory at once and writes to disk in
 * the background.
 */
package ir.co.quaberex.dastine.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefrencesHelper {

    private static final String SHARED_PREFS = "sharedPrefs";

    public static void setAudioLink(Context c, String audioLink) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("TEXT_AUDIO_URL", audioLink);
        // apply returns without reporting write failures; a following get in the same process
        // already sees the new value.
        editor.apply();
    }

    public static void setAutoPlay(Context c, Boolean autoPlay) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // autoPlay is a boxed Boolean, and putBoolean unboxes it, so passing null throws
        // NullPointerException.
        editor.putBoolean("AUTO_PLAY_HINT", autoPlay);
        editor.apply();
    }

    public static String getAudioLink(Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // A fixed default link is returned until setAudioLink has stored one.
        return sharedPreferences.getString("TEXT_AUDIO_URL", "https://vendor.example/");
    }


    public static Boolean getAutoPlay(Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // Auto-play counts as enabled when it was never set.
        return sharedPreferences.getBoolean("AUTO_PLAY_HINT", true);
    }

}
