/*
 * Binds the sign confirmation layout: a LinearLayout root holding cancel and OK buttons and a
 * message TextView. inflate creates the view tree and passes its root to bind. bind finds the
 * three children by id and stores them in final fields. Callers that already have the inflated
 * root call bind directly.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import ir.co.quaberex.dastine.R;

public final class SignConfirmationLayoutBinding {
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    @androidx.annotation.NonNull
    public final AppCompatButton btnCancel;

    @androidx.annotation.NonNull
    public final AppCompatButton btnOk;

    @androidx.annotation.NonNull
    public final TextView txtSignReqMes;

    /**
     * Only bind calls this, after confirming that all three views exist.
     */
    private SignConfirmationLayoutBinding(@androidx.annotation.NonNull LinearLayout rootView,
            @androidx.annotation.NonNull AppCompatButton btnCancel,
            @androidx.annotation.NonNull AppCompatButton btnOk,
            @androidx.annotation.NonNull TextView txtSignReqMes) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.txtSignReqMes = txtSignReqMes;
    }

    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static SignConfirmationLayoutBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static SignConfirmationLayoutBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // When parent is given, it only supplies layout params to the inflater; the view is added
        // to parent separately, and only when attachToParent is true, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.sign_confirmation_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static SignConfirmationLayoutBinding bind(@androidx.annotation.NonNull View rootView) {
        // On the first missing child view the block is left with its id in "id".
        int id;
        // Lookups run in the order cancel, OK, message. If btn_ok is absent, id ends as
        // R.id.btn_ok and the message names btn_ok, even if txtSignReqMes is also absent.
        missingId: {
            id = R.id.btn_cancel;
            AppCompatButton btnCancel = (AppCompatButton) rootView.findViewById(id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_ok;
            AppCompatButton btnOk = (AppCompatButton) rootView.findViewById(id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.txtSignReqMes;
            TextView txtSignReqMes = (TextView) rootView.findViewById(id);
            if (txtSignReqMes == null) {
                break missingId;
            }

            // rootView must itself be a LinearLayout, or this cast throws ClassCastException.
            return new SignConfirmationLayoutBinding((LinearLayout) rootView, btnCancel, btnOk, txtSignReqMes);
        }
        // Converts the leftover id into its resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
