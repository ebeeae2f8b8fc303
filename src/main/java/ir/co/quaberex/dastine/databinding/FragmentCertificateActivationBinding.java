/*
 * Inflates the fragment_certificate_activation layout and gathers its two AppCompatButton and four
 * TextView children into one object with public final fields. Both inflate overloads end in bind,
 * which finds each child by id under the root and only then calls the private constructor, so
 * every instance holds six non-null views and a FrameLayout root.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import ir.co.quaberex.dastine.R;

public final class FragmentCertificateActivationBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatButton btnActivateCert;

    @NonNull
    public final AppCompatButton btnCancelCertActivation;

    @NonNull
    public final TextView lblCn;

    @NonNull
    public final TextView lblExpDate;

    @NonNull
    public final TextView lblIssuer;

    @NonNull
    public final TextView lblSn;

    private FragmentCertificateActivationBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatButton btnActivateCert, @NonNull AppCompatButton btnCancelCertActivation,
            @NonNull TextView lblCn, @NonNull TextView lblExpDate, @NonNull TextView lblIssuer,
            @NonNull TextView lblSn) {
        this.rootView = rootView;
        this.btnActivateCert = btnActivateCert;
        this.btnCancelCertActivation = btnCancelCertActivation;
        this.lblCn = lblCn;
        this.lblExpDate = lblExpDate;
        this.lblIssuer = lblIssuer;
        this.lblSn = lblSn;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCertificateActivationBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to build LayoutParams from, so the
        // root's layout_* attributes stay unapplied until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCertificateActivationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the layout root rather than parent;
        // attaching is done by hand below, and bind receives the root either way.
        View root = inflater.inflate(R.layout.fragment_certificate_activation, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCertificateActivationBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        missingId: {
            // id always holds the view being tried, so a break leaves it on the first absent one;
            // e.g. if this button is found but btn_cancelCertActivation is not, that name is
            // reported and the four labels are never searched.
            id = R.id.btn_ActivateCert;
            AppCompatButton btnActivateCert = rootView.findViewById(id);
            if (btnActivateCert == null) {
                break missingId;
            }

            id = R.id.btn_cancelCertActivation;
            AppCompatButton btnCancelCertActivation = rootView.findViewById(id);
            if (btnCancelCertActivation == null) {
                break missingId;
            }

            id = R.id.lblCn;
            TextView lblCn = rootView.findViewById(id);
            if (lblCn == null) {
                break missingId;
            }

            id = R.id.lblExpDate;
            TextView lblExpDate = rootView.findViewById(id);
            if (lblExpDate == null) {
                break missingId;
            }

            id = R.id.lblIssuer;
            TextView lblIssuer = rootView.findViewById(id);
            if (lblIssuer == null) {
                break missingId;
            }

            id = R.id.lblSn;
            TextView lblSn = rootView.findViewById(id);
            if (lblSn == null) {
                break missingId;
            }

            // The FrameLayout cast comes only after all six lookups, so a root of another type is
            // fully searched and then fails here with ClassCastException.
            return new FragmentCertificateActivationBinding((FrameLayout) rootView, btnActivateCert,
                    btnCancelCertActivation, lblCn, lblExpDate, lblIssuer, lblSn);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
