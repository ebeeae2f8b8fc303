/*
 * Callback with one no-argument method that reports a card was removed.
 */
package ir.co.quaberex.dastinelib;

public interface CardRemoveListener {
    void cardRemoved();
}
