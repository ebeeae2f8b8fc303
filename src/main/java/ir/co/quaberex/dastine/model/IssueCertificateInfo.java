package ir.co.quaberex.dastine.model;

/**
 * The issuing state that CaFragment keeps for the wizard; its callers only create it.
 */
public class IssueCertificateInfo {
}
