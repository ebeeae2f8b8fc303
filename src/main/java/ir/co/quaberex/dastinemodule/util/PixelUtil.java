package ir.co.quaberex.dastinemodule.util;

import android.content.res.Resources;

public class PixelUtil {
    /** The screen width in pixels. */
    public static int getWidthPx() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
