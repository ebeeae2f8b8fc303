package prirobex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The certificates installed on the token that are not yet active.
 */
public class InactiveCertificates implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<X509Certificate2> certs = new ArrayList<>();

    public List<X509Certificate2> getCerts() {
        return certs;
    }
}
