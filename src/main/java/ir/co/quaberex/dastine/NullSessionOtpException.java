/*
 * Checked exception that carries only a message; only classes in this package can construct it.
 */
package ir.co.quaberex.dastine;

public class NullSessionOtpException extends Exception {

    NullSessionOtpException(String mes){
        super(mes);
    }
}
