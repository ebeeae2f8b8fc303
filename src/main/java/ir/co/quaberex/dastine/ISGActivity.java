/*
 * Shows one web page, whose address arrives in the "url" extra, with JavaScript and zoom enabled,
 * and hands every link the user follows to an external app. Back returns to MKeyoneActivity, and
 * openInBrowser passes the same address to an external browser and closes this screen.
 */
package ir.co.quaberex.dastine;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class ISGActivity extends AppCompatActivity {

    WebView mWebView;
    String url;

    /**
     * Must run after setContentView and after url is set. The first page is loaded with loadUrl,
     * which does not go through shouldOverrideUrlLoading, so only later navigations are sent out.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadPageInWebView() {
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.requestFocus();
        mWebView.getSettings().setLightTouchEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        //set Webview client.
        mWebView.setWebViewClient(new MyWebViewClient());
        // Pinch zoom is on, but the on-screen zoom buttons are hidden.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);

        // Load the url in webview.
        mWebView.loadUrl(url);
    }

    /**
     * Handles all the requests that the WebView makes i.e if users clicks a link
     * in webview.
     */

    public final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Open all links in a separate browser
            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
            startActivity(intent);

            // Returning true stops the WebView from loading the URL itself, so link clicks never
            // navigate inside this view.
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to MKeyoneActivity, after this screen is finished, rather than
        // returning to whatever opened it.
        Intent intent = new Intent(getApplicationContext(), MKeyoneActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Takes a View so it matches the signature of a layout onClick handler; the view itself is not
     * used.
     */
    public void openInBrowser(View view) {
        String str = "Open Link in Browser: " + url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/desired_font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());


        setContentView(R.layout.activity_isgactivity);

        // Throws if the intent carries no extras. redirectISGInWebView supplies the address under
        // this key.
        url = getIntent().getExtras().getString("url");
        loadPageInWebView();
    }
}
