/*
 * A callback that takes one value of type T, like Runnable with an argument.
 */
package ir.co.quaberex.dastinemodule.util;

public interface ParameterizedRunnable<T> {
    void run(T value);
}
