package ir.co.quaberex.dastine.model;

import android.content.Context;

import ir.co.quaberex.dastine.views.CertItem;

/**
 * Factories that let a screen build the row views of GenericRecyclerAdapter itself.
 */
public class Providers {
    public interface CertItemProvider {
        CertItem provide(Context context);
    }
}
