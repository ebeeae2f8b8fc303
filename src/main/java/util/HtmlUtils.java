/*
 * Writes a small HTML page whose button sends the browser to a given URL, storing it in the app's
 * cache folder under cacheFilePath. It then opens that page in a browser through a FileProvider
 * content URI. createUpdateHtml must run before openUpdateHtmlInChrome, since the opener only
 * reads the file the writer left. The one-argument writer reaches the cache folder through
 * App.instance; the two-argument one takes a Context and otherwise builds the same page. Write
 * errors are printed and swallowed, leaving either no file or an older one.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import prirobex.App;

public class HtmlUtils {

    /**
     * Relative to the cache folder; both writers and the opener build their path from it, so
     * changing it moves all three together.
     */
    private static final String cacheFilePath = "html/update.html";

    // Escapes the URL for the JavaScript string inside the onclick attribute.
    private static String escapeUrl(String url) {
        // A null URL stays null, and the string concatenation in createUpdateHtml then writes the
        // text null into the onclick handler.
        if (url == null) {
            return null;
        }
        // Backslashes go first so the backslashes added for quotes are not doubled, and & goes
        // before the other entities so their own & is not re-escaped. Example: a'b&c becomes
        // a\'b&amp;c. The browser decodes &amp; from the attribute, then JavaScript reads \' as a
        // quote inside the string.
        return url.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    /**
     * Takes the cache folder from App.instance. If App.onCreate has not run, the resulting
     * NullPointerException lands in the catch below and nothing is written.
     */
    public static void createUpdateHtml(String url) {
        try {
            // Recreates the htmlFile; mkdirs also creates its parent folder.
            File htmlFile = new File(App.instance.getCacheDir(), cacheFilePath);
            // With this path, mkdirs creates both html and a folder named update.html. delete then
            // removes that empty update.html folder, or an earlier page, so createNewFile makes a
            // plain file inside the kept html folder.
            htmlFile.mkdirs();
            htmlFile.delete();
            htmlFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(htmlFile);
            // The URL sits inside a single-quoted JavaScript string within a double-quoted onclick
            // attribute, which is why escapeUrl handles both JavaScript and HTML characters; the
            // rest of the page is fixed text.
            String htmlContent = "<html lang=\"en\"> \n" +
                    "<head> \n" +
                    "    <meta charset=\"UTF-8\"> \n" +
                    "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"> \n" +
                    "    <link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/5.15.1/css/all.min.css\"> \n" +
                    "    <link href=\"https://fonts.googleapis.com/css2?family=Montserrat&display=swap\" rel=\"stylesheet\"> \n" +
                    "    <title>mKeyOne Update</title> \n" +
                    "</head> \n" +
                    "<style> \n" +
                    "    * {margin: 0; padding: 0; box-sizing: border-box; font-family: 'Montserrat', sans-serif; color: #303433;} \n" +
                    "body { min-height: 100vh; width: 100%; display: grid; grid-template-columns: 1fr 1fr; } \n" +
                    "section { display: flex; justify-content: center; align-items: center;} \n" +
                    "section.side { background: url(/images/bk.png) no-repeat; background-size: 100% 102%; } \n" +
                    ".side img { width: 50%; max-width: 50%; } \n" +
                    ".login-container { max-width: 450px; padding: 24px; display: flex; flex-direction: column; align-items: center; } \n" +
                    ".title { text-transform: uppercase; font-size: 3em; font-weight: bold; text-align: center; letter-spacing: 1px; } \n" +
                    ".separator { width: 150px; height: 4px; background-color: #843bc7; margin: 24px; } \n" +
                    ".welcome-message { text-align: center; font-size: 1.1em; line-height: 28px; margin-bottom: 30px; color: #696969; } \n" +
                    "input, \n" +
                    "button { border: none; outline: none; border-radius: 30px; font-size: 1.1em; } \n" +
                    "input { width: 100%; background: #e6e6e6; color: #333; letter-spacing: 0.5px; padding: 14px 64px; } \n" +
                    "input ~ i { position: absolute; left: 32px; top: 50%; transform: translateY(-50%); color: #888; transition: color   0.4s; } \n" +
                    "input:focus ~ i { color: #843bc7; } \n" +
                    "button.submit { color: #fff; padding: 14px 64px; margin: 32px auto; text-transform: uppercase; letter-spacing: 2px; font-weight: bold; background-image: linear-gradient(to right, #8b33c5, #15a0e1); cursor: pointer; transition: opacity 0.4s; } \n" +
                    "button.submit:hover {opacity: 0.7;} \n" +
                    "@media (max-width: 780px) { \n" +
                    "    body {display: flex; justify-content: center; align-items: center;} \n" +
                    "    .side {display: none;}} \n" +
                    "</style> \n" +
                    "<body> \n" +
                    "    <section class=\"main\"> \n" +
                    "        <div class=\"login-container\"> \n" +
                    "            <p class=\"title\" id=\"setpoint\"> \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 </p> \n" +
                    "            <div class=\"separator\"></div> \n" +
                    "           <p class=\"welcome-message\"> Update mKeOne by downloading new APK. </p> \n" +
                    "<button class=\"submit\" onclick=\"location.href='" + escapeUrl(url) + "'\" type=\"button\">\u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc</button> \n" +
                    "           </form> \n" +
                    "       </div> \n" +
                    "   </section> \n" +
                    "</body> \n" +
                    "</html>";
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android. That
                // matches the meta charset, so the non-ASCII title and button text decode
                // correctly.
                fOut.write(htmlContent.getBytes());
                fOut.flush();
            } finally {
                // Runs even when write or flush throws, so the stream is released before the outer
                // catch prints the error.
                fOut.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URI without checking that the file exists, so createUpdateHtml must have run
     * first for the browser to get a page.
     */
    public static void openUpdateHtmlInChrome(Activity activity) {
        File htmlFile = new File(activity.getCacheDir(), cacheFilePath);
        Uri path = null;
        try {
            // getUriForFile throws IllegalArgumentException when no provider with this authority
            // covers the cache path. That exception is caught here, which leaves path null.
            path = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", htmlFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path != null) {
            // Grants read access on the URI to this app's own package.
            activity.grantUriPermission(activity.getPackageName(), path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // FLAG_GRANT_READ_URI_PERMISSION hands temporary read access on the content URI to
        // whichever activity receives the intent, so the browser can read a file in this app's
        // cache. With path null, the intent carries only the text/html type.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(path, "text/html")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Asks for the browser to run in a task separate from this activity's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // First targets one browser package; the catch below retries without it.
        intent.setPackage("com.android.chrome");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Clearing the package lets any activity that views text/html take the intent. If none
            // exists, this second call's ActivityNotFoundException propagates to the caller.
            intent.setPackage(null);
            activity.startActivity(intent);
        }
    }

    /**
     * Runs the same steps as the one-argument form but takes the cache folder from the given
     * Context, so it does not depend on App.instance. Any Context of this app yields the same
     * cache folder that openUpdateHtmlInChrome reads.
     */
    public static void createUpdateHtml(String url, Context context) {
        try {
            // Recreates the htmlFile; mkdirs also creates its parent folder.
            File htmlFile = new File(context.getCacheDir(), cacheFilePath);
            htmlFile.mkdirs();
            htmlFile.delete();
            htmlFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(htmlFile);
            // Duplicates the page text of the other createUpdateHtml; an edit to one is not picked
            // up by the other.
            String htmlContent = "<html lang=\"en\"> \n" +
                    "<head> \n" +
                    "    <meta charset=\"UTF-8\"> \n" +
                    "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"> \n" +
                    "    <link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/5.15.1/css/all.min.css\"> \n" +
                    "    <link href=\"https://fonts.googleapis.com/css2?family=Montserrat&display=swap\" rel=\"stylesheet\"> \n" +
                    "    <title>mKeyOne Update</title> \n" +
                    "</head> \n" +
                    "<style> \n" +
                    "    * {margin: 0; padding: 0; box-sizing: border-box; font-family: 'Montserrat', sans-serif; color: #303433;} \n" +
                    "body { min-height: 100vh; width: 100%; display: grid; grid-template-columns: 1fr 1fr; } \n" +
                    "section { display: flex; justify-content: center; align-items: center;} \n" +
                    "section.side { background: url(/images/bk.png) no-repeat; background-size: 100% 102%; } \n" +
                    ".side img { width: 50%; max-width: 50%; } \n" +
                    ".login-container { max-width: 450px; padding: 24px; display: flex; flex-direction: column; align-items: center; } \n" +
                    ".title { text-transform: uppercase; font-size: 3em; font-weight: bold; text-align: center; letter-spacing: 1px; } \n" +
                    ".separator { width: 150px; height: 4px; background-color: #843bc7; margin: 24px; } \n" +
                    ".welcome-message { text-align: center; font-size: 1.1em; line-height: 28px; margin-bottom: 30px; color: #696969; } \n" +
                    "input, \n" +
                    "button { border: none; outline: none; border-radius: 30px; font-size: 1.1em; } \n" +
                    "input { width: 100%; background: #e6e6e6; color: #333; letter-spacing: 0.5px; padding: 14px 64px; } \n" +
                    "input ~ i { position: absolute; left: 32px; top: 50%; transform: translateY(-50%); color: #888; transition: color   0.4s; } \n" +
                    "input:focus ~ i { color: #843bc7; } \n" +
                    "button.submit { color: #fff; padding: 14px 64px; margin: 32px auto; text-transform: uppercase; letter-spacing: 2px; font-weight: bold; background-image: linear-gradient(to right, #8b33c5, #15a0e1); cursor: pointer; transition: opacity 0.4s; } \n" +
                    "button.submit:hover {opacity: 0.7;} \n" +
                    "@media (max-width: 780px) { \n" +
                    "    body {display: flex; justify-content: center; align-items: center;} \n" +
                    "    .side {display: none;}} \n" +
                    "</style> \n" +
                    "<body> \n" +
                    "    <section class=\"main\"> \n" +
                    "        <div class=\"login-container\"> \n" +
                    "            <p class=\"title\" id=\"setpoint\"> \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 </p> \n" +
                    "            <div class=\"separator\"></div> \n" +
                    "           <p class=\"welcome-message\"> Update mKeOne by downloading new APK. </p> \n" +
                    "<button class=\"submit\" onclick=\"location.href='" + escapeUrl(url) + "'\" type=\"button\">\u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc</button> \n" +
                    "           </form> \n" +
                    "       </div> \n" +
                    "   </section> \n" +
                    "</body> \n" +
                    "</html>";
            try {
                fOut.write(htmlContent.getBytes());
                fOut.flush();
            } finally {
                // Closes the stream even when write or flush fails, before the catch below sees
                // the error.
                fOut.close();
            }

        } catch (Exception e) {
            // Failures print the stack trace and return normally, so callers cannot tell whether
            // the file was written.
            e.printStackTrace();
        }
    }
}
