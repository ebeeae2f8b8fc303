/*
 * Holds typed references to the two buttons and four text views of the fragment_issue_cert layout,
 * whose root is a FrameLayout. Both inflate methods inflate that layout and call bind; bind can
 * also wrap a root that was inflated elsewhere. It finds the six children by ID and returns a
 * holder only when all are found; otherwise it throws and names the first absent ID.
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
 * The private constructor means that each instance comes from a bind call whose lookups all
 * succeeded.
 */
public final class FragmentIssueCertBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatButton btnIssueCert;

    @NonNull
    public final AppCompatButton btnIssueCertPrevious;

    @NonNull
    public final TextView lblIssueCerCaName;

    @NonNull
    public final TextView lblIssueCertName;

    @NonNull
    public final TextView lblIssueCertNid;

    @NonNull
    public final TextView lblIssueCertProfile;

    /**
     * Assigns the references directly; bind has already checked them for null.
     */
    private FragmentIssueCertBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatButton btnIssueCert, @NonNull AppCompatButton btnIssueCertPrevious,
            @NonNull TextView lblIssueCerCaName, @NonNull TextView lblIssueCertName,
            @NonNull TextView lblIssueCertNid, @NonNull TextView lblIssueCertProfile) {
        this.rootView = rootView;
        this.btnIssueCert = btnIssueCert;
        this.btnIssueCertPrevious = btnIssueCertPrevious;
        this.lblIssueCerCaName = lblIssueCerCaName;
        this.lblIssueCertName = lblIssueCertName;
        this.lblIssueCertNid = lblIssueCertNid;
        this.lblIssueCertProfile = lblIssueCertProfile;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentIssueCertBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root stays detached and gets no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentIssueCertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater use parent's layout params without
        // attaching; the attach is handled below, so bind always sees the same root.
        View root = inflater.inflate(R.layout.fragment_issue_cert, parent, false);
        // A true flag with a null parent fails on addView, so a parent is needed whenever
        // attaching.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentIssueCertBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by name.
        int id;
        // Every break leaves id at the ID just tried; the return is reached only after six
        // successful lookups.
        missingId: {
            // The assignment casts to the declared type, so a view with this ID of another class
            // throws ClassCastException instead of producing the missing-view message.
            id = R.id.btn_issueCert;
            AppCompatButton btnIssueCert = rootView.findViewById(id);
            if (btnIssueCert == null) {
                break missingId;
            }

            id = R.id.btn_issueCertPrevious;
            AppCompatButton btnIssueCertPrevious = rootView.findViewById(id);
            if (btnIssueCertPrevious == null) {
                break missingId;
            }

            // For example, if lblIssueCerCaName and lblIssueCertProfile are both absent, id stops
            // at R.id.lblIssueCerCaName and only that ID is named.
            id = R.id.lblIssueCerCaName;
            TextView lblIssueCerCaName = rootView.findViewById(id);
            if (lblIssueCerCaName == null) {
                break missingId;
            }

            id = R.id.lblIssueCertName;
            TextView lblIssueCertName = rootView.findViewById(id);
            if (lblIssueCertName == null) {
                break missingId;
            }

            id = R.id.lblIssueCertNid;
            TextView lblIssueCertNid = rootView.findViewById(id);
            if (lblIssueCertNid == null) {
                break missingId;
            }

            id = R.id.lblIssueCertProfile;
            TextView lblIssueCertProfile = rootView.findViewById(id);
            if (lblIssueCertProfile == null) {
                break missingId;
            }

            // The root is cast here, last, so a root that is not a FrameLayout fails only after
            // all children are found.
            return new FragmentIssueCertBinding((FrameLayout) rootView, btnIssueCert,
                    btnIssueCertPrevious, lblIssueCerCaName, lblIssueCertName, lblIssueCertNid,
                    lblIssueCertProfile);
        }
        // The ID is rendered as package:type/entry, so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Not caught here, so it reaches the caller of bind or inflate.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
