package net.obrevan.ekyc;

import android.content.Context;

/**
 * Constructed by LiveNessScanMeliCardActivity, which takes the card photos from the SCAN_RESULT
 * extra that LiveNessScanImageActivity returns; nothing is stored here.
 */
public class ImageStore {
    final Context context;

    public ImageStore(Context context) {
        this.context = context;
    }
}
