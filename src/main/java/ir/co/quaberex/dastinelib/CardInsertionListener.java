/*
 * Callback with one no-argument method that reports a card was inserted.
 */
package ir.co.quaberex.dastinelib;

public interface CardInsertionListener {
    void cardInserted();
}
