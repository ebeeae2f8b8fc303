/*
 * Holds typed references to the two buttons and four text views of the
 * fragment_duplicate_cert_revokation layout, whose root is a FrameLayout. The inflate methods
 * inflate that layout and pass its root to bind, and bind also accepts a root that already exists.
 * bind finds the six children by ID and builds the holder only if all are found; otherwise it
 * throws, naming the first absent ID.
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

/**
 * The constructor is private, so every instance has passed bind's checks.
 */
public final class FragmentDuplicateCertRevokationBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatButton btnCancelRevokeCert;

    @NonNull
    public final AppCompatButton btnRevokeCert;

    @NonNull
    public final TextView lblCn;

    @NonNull
    public final TextView lblExpDate;

    @NonNull
    public final TextView lblIssuer;

    @NonNull
    public final TextView lblSn;

    /**
     * Copies the references as given; bind has already excluded nulls.
     */
    private FragmentDuplicateCertRevokationBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatButton btnCancelRevokeCert, @NonNull AppCompatButton btnRevokeCert,
            @NonNull TextView lblCn, @NonNull TextView lblExpDate, @NonNull TextView lblIssuer,
            @NonNull TextView lblSn) {
        this.rootView = rootView;
        this.btnCancelRevokeCert = btnCancelRevokeCert;
        this.btnRevokeCert = btnRevokeCert;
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
    public static FragmentDuplicateCertRevokationBinding inflate(
            @NonNull LayoutInflater inflater) {
        // With no parent, the root is detached and gets no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDuplicateCertRevokationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching; parent only supplies layout params, and
        // the attach is done below.
        View root = inflater.inflate(R.layout.fragment_duplicate_cert_revokation, parent, false);
        // A true flag requires a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDuplicateCertRevokationBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by name.
        int id;
        // A break leaves id at the failed lookup's ID; completing all six lookups reaches the
        // return.
        missingId: {
            // findViewById infers its return type from the variable, so a view with this ID but a
            // different class throws ClassCastException here rather than being reported as
            // missing.
            id = R.id.btn_cancelRevokeCert;
            AppCompatButton btnCancelRevokeCert = rootView.findViewById(id);
            if (btnCancelRevokeCert == null) {
                break missingId;
            }

            id = R.id.btn_revokeCert;
            AppCompatButton btnRevokeCert = rootView.findViewById(id);
            if (btnRevokeCert == null) {
                break missingId;
            }

            // For example, if lblCn and lblSn are both absent, the loop stops at R.id.lblCn and
            // only lblCn is named.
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

            // The root is cast only here, after the lookups, so a root that is not a FrameLayout
            // fails with ClassCastException only when all six children were found.
            return new FragmentDuplicateCertRevokationBinding((FrameLayout) rootView,
                    btnCancelRevokeCert, btnRevokeCert, lblCn, lblExpDate, lblIssuer, lblSn);
        }
        // Converts the ID into its package:type/entry resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
