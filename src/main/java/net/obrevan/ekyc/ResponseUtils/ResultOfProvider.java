/*
 * Holds the server's answer about which steps the flow permits, nested in a Properties object
 * under Result.
 */
package net.obrevan.ekyc.ResponseUtils;

/** The answer to GetTokenProviderProperties: the steps the caller's flow permits. */
public class ResultOfProvider {
    Properties Result;

    public Properties getResult() {
        return Result;
    }

    /**
     * There are four flags: signature, selfie, video and admittance. Any flag that is never set
     * reads false.
     */
    public static class Properties {
        boolean SignaturePermission;
        boolean SelfiePermission;
        boolean VideoPermission;
        boolean AdmittancePermission;

        public boolean isSignaturePermission() {
            return SignaturePermission;
        }

        public boolean isSelfiePermission() {
            return SelfiePermission;
        }

        public boolean isVideoPermission() {
            return VideoPermission;
        }

        public boolean isAdmittancePermission() {
            return AdmittancePermission;
        }
    }
}
