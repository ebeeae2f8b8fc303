/*
 * Holds typed references to the views of the fragment_dialog_error_two_button layout, including
 * its two buttons, so callers can reach them without looking them up again. The inflate methods
 * inflate the layout and pass the root to bind, and bind can also take a root that was inflated
 * elsewhere. bind finds each child by ID, returns a holder only when all of them exist, and
 * otherwise throws with the first absent ID's name. The root is treated as a ConstraintLayout, and
 * it also fills the constraintLayout field.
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
 * Only bind can construct this class, so each field points into the single root passed to bind.
 */
public final class FragmentDialogErrorTwoButtonBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton cancelBtn;

    /**
     * This is not a child lookup; it holds the root itself, cast by bind.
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
     * Assigns the references without checks; bind has already confirmed that each one is non-null.
     */
    private FragmentDialogErrorTwoButtonBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton cancelBtn, @NonNull ConstraintLayout constraintLayout,
            @NonNull AppCompatButton continoueBtn, @NonNull LinearLayout linearLayout,
            @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout3,
            @NonNull TextView txtDescription, @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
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
    public static FragmentDialogErrorTwoButtonBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is detached and has no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDialogErrorTwoButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is passed here even when attaching, so the inflater only uses parent for layout
        // params; the explicit addView below does the attaching.
        View root = inflater.inflate(R.layout.fragment_dialog_error_two_button, parent, false);
        // attachToParent true with a null parent fails on addView, so a parent is required in that
        // case.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDialogErrorTwoButtonBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by name.
        int id;
        // Any break leaves id set to the ID that failed; falling through to the return means all
        // seven views were found.
        missingId: {
            // cancel_btn is checked before the root is cast, so a root that is not a
            // ConstraintLayout and lacks cancel_btn gets the missing-view message, while one that
            // has it fails with ClassCastException at the cast below.
            id = R.id.cancel_btn;
            AppCompatButton cancelBtn = rootView.findViewById(id);
            if (cancelBtn == null) {
                break missingId;
            }

            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            // Only the first missing view is reported: with both continoue_btn and txt_title
            // absent, the message names continoue_btn.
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

            return new FragmentDialogErrorTwoButtonBinding((ConstraintLayout) rootView, cancelBtn,
                    constraintLayout, continoueBtn, linearLayout, linearLayout2, linearLayout3,
                    txtDescription, txtTitle);
        }
        // The resource name has the package:type/entry form, which makes the missing ID readable
        // in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
