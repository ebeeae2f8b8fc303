/*
 * Checks that the update page is written into the cache directory with its link HTML-escaped, and
 * that opening it starts a VIEW intent on a content URI.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HtmlUtilsTest {
    @Test
    public void updatePageIsWrittenAndOpenedThroughTheFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HtmlUtils.createUpdateHtml("https://update.vendor.example/get?a=1&b=\"2\"", activity);

        File page = new File(activity.getCacheDir(), "html/update.html");
        String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        // In the written link, & becomes &amp; and each " becomes &quot;.
        assertTrue(html.contains("https://update.vendor.example/get?a=1&amp;b=&quot;2&quot;"));

        HtmlUtils.openUpdateHtmlInChrome(activity);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("content://ir.selviro.special.dastine.provider/html/update.html", opened.getData().toString());
    }
}
