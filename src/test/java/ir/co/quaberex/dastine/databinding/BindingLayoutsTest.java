/*
 * Scans the compiled databinding package for every Binding class, inflates each through its static
 * inflate method, or the form taking a parent for merge layouts, and checks that getRoot is
 * non-null. Failures are gathered rather than thrown, so one run reports every broken binding at
 * once.
 */
package ir.co.quaberex.dastine.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    /** Every checked-in binding class finds each view it binds, of its type, in its layout. */
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // The theme wrapper lets inflated views resolve theme attributes that the bare application
        // context lacks.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                ir.selviro.special.dastine.R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The directory comes from FooterBinding's class file; turning the URI into a File works
        // only when the classes sit on disk, not inside a jar.
        File dir = new File(FooterBinding.class.getResource("FooterBinding.class").toURI()).getParentFile();
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (String name : dir.list()) {
            if (!name.endsWith("Binding.class")) continue;
            Class<?> binding = Class.forName("ir.co.quaberex.dastine.databinding." + name.replace(".class", ""));
            count++;
            try {
                Object bound;
                try {
                    bound = binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                } catch (NoSuchMethodException mergeLayout) {
                    // Merge layouts have only the two-argument inflate, which needs a parent; a
                    // fresh FrameLayout serves.
                    bound = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class)
                            .invoke(null, inflater, new FrameLayout(context));
                }
                Method getRoot = binding.getMethod("getRoot");
                assertNotNull(getRoot.invoke(bound));
            } catch (Exception e) {
                // A failure inside inflate arrives wrapped in InvocationTargetException, so its
                // cause is reported when present.
                failed.add(binding.getSimpleName() + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        // A floor of 60 makes a scan that finds no bindings fail instead of passing empty.
        assertTrue("bindings found: " + count + " in " + dir, count > 60);
        // Comparing with "" prints every failure, one per line, in the assertion message.
        assertEquals("", String.join("\n", failed));
    }
}
