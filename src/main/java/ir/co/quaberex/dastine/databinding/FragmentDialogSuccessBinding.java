/*
 * Holds typed references to the views of the fragment_dialog_success layout: its button, three
 * linear layouts and two text views. The inflate methods create the layout and hand its root to
 * bind; callers with a root that already exists call bind directly. bind finds every child by ID
 * and returns a holder only if none is missing; otherwise it throws and names the first absent ID.
 * The root must be a ConstraintLayout, because it is cast before the lookups.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.co.quaberex.dastine.R;

/**
 * The private constructor means instances are built only by bind, after all lookups have passed.
 */
public final class FragmentDialogSuccessBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * This is the root itself, passed by bind through the same cast as rootView.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final AppCompatButton continoueBtn;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final LinearLayout linearLayout2;

    @NonNull
    public final LinearLayout linearLayout3;

    @NonNull
    public final TextView txtDescription;

    @NonNull
    public final TextView txtTitle;

    /**
     * Plain assignment; the null checks happen in bind before this runs.
     */
    private FragmentDialogSuccessBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout constraintLayout, @NonNull AppCompatButton continoueBtn,
            @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2,
            @NonNull LinearLayout linearLayout3, @NonNull TextView txtDescription,
            @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.continoueBtn = continoueBtn;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.txtDescription = txtDescription;
        this.txtTitle = txtTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDialogSuccessBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the inflated root has no container layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDialogSuccessBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params here; attaching, if requested, is done
        // separately so that bind always works on the inflated root.
        View root = inflater.inflate(R.layout.fragment_dialog_success, parent, false);
        // A null parent combined with a true flag fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDialogSuccessBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by name.
        int id;
        // Each break exits with id holding the failed ID; getting past all six lookups leads to
        // the return.
        missingId: {
            // The cast comes first, so a root of another type throws ClassCastException before any
            // missing-view check.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            // Lookups run in a fixed order: if linearLayout2 and txt_title are both absent, id
            // stays at R.id.linearLayout2 and only that name is reported.
            id = R.id.continoue_btn;
            AppCompatButton continoueBtn = rootView.findViewById(id);
            if (continoueBtn == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = rootView.findViewById(id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            LinearLayout linearLayout2 = rootView.findViewById(id);
            if (linearLayout2 == null) {
                break missingId;
            }

            id = R.id.linearLayout3;
            LinearLayout linearLayout3 = rootView.findViewById(id);
            if (linearLayout3 == null) {
                break missingId;
            }

            id = R.id.txt_description;
            TextView txtDescription = rootView.findViewById(id);
            if (txtDescription == null) {
                break missingId;
            }

            id = R.id.txt_title;
            TextView txtTitle = rootView.findViewById(id);
            if (txtTitle == null) {
                break missingId;
            }

            return new FragmentDialogSuccessBinding((ConstraintLayout) rootView, constraintLayout,
                    continoueBtn, linearLayout, linearLayout2, linearLayout3, txtDescription,
                    txtTitle);
        }
        // The numeric ID becomes a package:type/entry name, so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Not caught here; it propagates through inflate to the caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
