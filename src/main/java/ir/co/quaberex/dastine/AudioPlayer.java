/*
 * Keeps one shared MediaPlayer in a static field and plays hint audio from a URL made of the
 * stored audio link, the fixed path download/mKeyOne/hv/ and a file name. The player is created
 * lazily and reset before each new source. releasePlayer releases it and nulls the field, so the
 * next call builds a fresh one. isPreparing is set before setup and cleared in the prepared
 * callback or on IOException; while it is true, further setup calls do nothing.
 */
package ir.co.quaberex.dastine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.Util;

import java.io.IOException;

public class AudioPlayer {
    private static MediaPlayer player;
    private static boolean isPreparing = false;

    public static synchronized MediaPlayer getMediaPlayerInstance() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    public static void releasePlayer() {
        // Both calls go through getMediaPlayerInstance, so when no player exists, one is created
        // just to be stopped and released.
        getMediaPlayerInstance().stop();
        getMediaPlayerInstance().release();
        player = null;
    }

    public static void setSourceAndPreparePlayer(Context context, String fileName, MediaPlayer.OnPreparedListener onPreparedListener) {
        // By default, finishing playback stops and resets the player so that it can take a new
        // source.
        setSourceAndPreparePlayer(context, fileName, onPreparedListener, mp -> stopLocally());
    }

    public static void stopLocally() {
        getMediaPlayerInstance().stop();
        getMediaPlayerInstance().reset();
    }

    public static void setSourceAndPreparePlayer(Context context, String fileName, MediaPlayer.OnPreparedListener onPreparedListener, MediaPlayer.OnCompletionListener onCompletionListener) {
        // With no network, or with a setup already under way, the call returns without any effect
        // or callback.
        if (Util.isConnected(context) && !isPreparing) {
            try {
                isPreparing = true;
                if (getMediaPlayerInstance().isPlaying()) {
                    stopLocally();
                }
                getMediaPlayerInstance().reset();
                // For example, a stored link <link> and file a.mp3 give
                // <link>download/mKeyOne/hv/a.mp3, so the stored link must end with a slash.
                getMediaPlayerInstance().setDataSource(context, Uri.parse(PrefrencesHelper.getAudioLink(context) + "download/mKeyOne/hv/" + fileName));
                getMediaPlayerInstance().prepare();
                getMediaPlayerInstance().setOnPreparedListener(mp -> {
                    onPreparedListener.onPrepared(mp);
                    isPreparing = false;
                });
                getMediaPlayerInstance().setOnCompletionListener(onCompletionListener);
            } catch (IOException e) {
                isPreparing = false;
                e.printStackTrace();
            }
        }
    }
}
