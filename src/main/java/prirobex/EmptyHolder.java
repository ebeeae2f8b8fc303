/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package prirobex;

public class EmptyHolder {
}
