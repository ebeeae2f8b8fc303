package ir.co.quaberex.dastinemodule.event;

/** Posted on the EventBus when the PIN window of a command closes without a PIN. */
public class PinTimedOut {
}
