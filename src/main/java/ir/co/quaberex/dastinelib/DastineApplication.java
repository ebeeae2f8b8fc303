/*
 * Abstract application base whose subclasses must supply a seed string and a key version.
 */
package ir.co.quaberex.dastinelib;

import android.app.Application;

public abstract class DastineApplication extends Application {
    protected abstract String getSmSeed();
    protected abstract int getCmKeyVersion();
}
