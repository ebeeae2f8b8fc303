/*
 * Inflates the fragment_dialog_alert_one_button layout and binds one AppCompatButton, three
 * LinearLayouts and two TextViews under a ConstraintLayout root. Both inflate overloads end in
 * bind, which casts the root first and then checks six ids in order. It constructs the object only
 * if every one is found and otherwise throws NullPointerException with the first missing id's
 * name.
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

public final class FragmentDialogAlertOneButtonBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView; bind sets it from a cast of the root, not from a lookup.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final LinearLayout linearLayout2;

    @NonNull
    public final LinearLayout linearLayout3;

    @NonNull
    public final AppCompatButton thisBtnOkOne;

    @NonNull
    public final TextView txtDescription;

    @NonNull
    public final TextView txtTitle;

    /**
     * Only bind reaches this constructor, and only once all six lookups are non-null.
     */
    private FragmentDialogAlertOneButtonBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout constraintLayout, @NonNull LinearLayout linearLayout,
            @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout3,
            @NonNull AppCompatButton thisBtnOkOne, @NonNull TextView txtDescription,
            @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.thisBtnOkOne = thisBtnOkOne;
        this.txtDescription = txtDescription;
        this.txtTitle = txtTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDialogAlertOneButtonBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is returned unattached and without LayoutParams derived
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDialogAlertOneButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the return value the layout root; with true the inflater would return
        // parent, and bind would search that instead.
        View root = inflater.inflate(R.layout.fragment_dialog_alert_one_button, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDialogAlertOneButtonBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        missingId: {
            // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException even when required children are also missing.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            // Each step sets id before searching, so the throw below names the first absent view;
            // e.g. if linearLayout and linearLayout2 are found but linearLayout3 is not,
            // linearLayout3 is reported and the button and texts are never searched.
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

            id = R.id.this_btn_ok_one;
            AppCompatButton thisBtnOkOne = rootView.findViewById(id);
            if (thisBtnOkOne == null) {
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

            return new FragmentDialogAlertOneButtonBinding((ConstraintLayout) rootView,
                    constraintLayout, linearLayout, linearLayout2, linearLayout3, thisBtnOkOne,
                    txtDescription, txtTitle);
        }
        // Only reached by a break; the qualified resource name identifies which view the layout
        // lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
