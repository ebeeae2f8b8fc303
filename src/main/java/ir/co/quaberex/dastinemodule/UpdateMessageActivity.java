/*
 * Update prompt built on GeneralMessageActivity. It supplies the update strings, and on OK it
 * opens the update page through HtmlUtils only when a latest AppConfig has been loaded. Both
 * buttons then close the screen.
 */
package ir.co.quaberex.dastinemodule;

import ir.co.quaberex.dastinemodule.model.AppConfig;
import util.HtmlUtils;

public class UpdateMessageActivity extends GeneralMessageActivity {

    @Override
    void onCancel() {
        finish();
    }

    @Override
    void onOk() {
        if (AppConfig.latestConfig.get() != null) {
            HtmlUtils.openUpdateHtmlInChrome(UpdateMessageActivity.this);
        }
        finish();
    }

    @Override
    String cancel() {
        return getString(R.string.cancel);
    }

    @Override
    String ok() {
        return getString(R.string.update);
    }

    @Override
    String message() {
        return getString(R.string.update_message);
    }

    @Override
    String title() {
        return getString(R.string.update);
    }
}
