package prirobex;

import java.io.Serializable;

/**
 * One entry of a file's future variables list (read from JSON by Gson).
 */
public class FutureVariable implements Serializable {
    public String name;
    public String type;
    public String value;

    private static final long serialVersionUID = 1L;
}
