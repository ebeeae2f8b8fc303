/*
 * Wraps the activity_isgactivity layout, whose root is a LinearLayoutCompat holding a button, a
 * LinearLayout container and a WebView. Inflation hands the new tree to bind, which looks up the
 * three children in order and fails on the first absent one. The fields then give typed access to
 * those views.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import ir.co.quaberex.dastine.R;

public final class ActivityIsgactivityBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton btnOpenInBrowser;

  @NonNull
  public final LinearLayout lnWebViewContainer;

  @NonNull
  public final WebView webview;

  private ActivityIsgactivityBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton btnOpenInBrowser, @NonNull LinearLayout lnWebViewContainer,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.btnOpenInBrowser = btnOpenInBrowser;
    this.lnWebViewContainer = lnWebViewContainer;
    this.webview = webview;
  }

  /**
   * Same object as getRoot_2, typed as View.
   */
  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public LinearLayoutCompat getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ActivityIsgactivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds the root to parent only when asked, so parent must be non-null if
   * attachToParent is true.
   */
  @NonNull
  public static ActivityIsgactivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_isgactivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks btnOpenInBrowser, then lnWebViewContainer, then webview. If both the button and the
   * WebView are absent, the error names btnOpenInBrowser and the WebView is never looked up.
   */
  @NonNull
  public static ActivityIsgactivityBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnOpenInBrowser;
      AppCompatButton btnOpenInBrowser = (AppCompatButton) rootView.findViewById(id);
      if (btnOpenInBrowser == null) {
        break missingId;
      }

      id = R.id.lnWebViewContainer;
      LinearLayout lnWebViewContainer = (LinearLayout) rootView.findViewById(id);
      if (lnWebViewContainer == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = (WebView) rootView.findViewById(id);
      if (webview == null) {
        break missingId;
      }

      return new ActivityIsgactivityBinding((LinearLayoutCompat) rootView, btnOpenInBrowser,
          lnWebViewContainer, webview);
    }
    // Only reached after a break, so id is the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
