/*
 * Adds one throwable to another as a suppressed exception when the runtime reports Android API
 * level 19 or higher, or reports no level, and otherwise defers to the superclass method. The
 * level is read once, when the nested holder is first initialized, and is cached in its static
 * field.
 */
package i.y.d;

import i.a0.d.j_2;

public class a extends i.y.a {
    private final boolean c(int sdkVersion) {
        Integer sdkInt = a_2.b;
        // A null level counts as supported, so outside Android the addSuppressed path is taken;
        // level 18 checked against 19 returns false.
        return sdkInt == null || sdkInt.intValue() >= sdkVersion;
    }

    @Override
    public void a(Throwable cause, Throwable exception) {
        j_2.e(cause, "cause");
        j_2.e(exception, "exception");
        if (c(19)) {
            cause.addSuppressed(exception);
        } else {
            super.a(cause, exception);
        }
    }

    // Reads Build.VERSION.SDK_INT reflectively; stays null when not running on Android
    private static final class a_2 {
        public static final a_2 a = new a_2();
        public static final Integer b;

        static {
            Integer none = null;
            Integer sdkInt;
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (!(value instanceof Integer)) {
                    value = null;
                }
                sdkInt = (Integer) value;
            } catch (Throwable error) {
                sdkInt = null;
            }
            // Non-positive levels are stored as null, so b is either null or a positive Integer.
            b = (sdkInt == null || sdkInt.intValue() <= 0) ? none : sdkInt;
        }
    }
}
