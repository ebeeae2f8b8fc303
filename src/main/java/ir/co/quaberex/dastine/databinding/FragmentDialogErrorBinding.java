/*
 * Inflates the fragment_dialog_error layout and binds one AppCompatButton, three LinearLayouts and
 * two TextViews under a ConstraintLayout root, which also fills the constraintLayout field. Both
 * inflate overloads hand the inflated root to bind. bind casts the root, searches six ids in order
 * and calls the private constructor only when every search succeeds; a missing view instead raises
 * NullPointerException with its resource name.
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

public final class FragmentDialogErrorBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The same object as rootView; bind assigns it from a cast, not a lookup.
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
     * Reached only from bind once all six lookups are non-null, so no field is ever null.
     */
    private FragmentDialogErrorBinding(@NonNull ConstraintLayout rootView,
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
    public static FragmentDialogErrorBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root comes back unattached and without LayoutParams built
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDialogErrorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view the layout root rather than parent; parent only supplies
        // LayoutParams, and attaching is done below.
        View root = inflater.inflate(R.layout.fragment_dialog_error, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDialogErrorBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        missingId: {
            // The cast precedes every lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException before any missing child is reported.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            // Setting id before each search means a break leaves it on the first missing view;
            // e.g. if continoue_btn is absent, it is named and the other five are never searched.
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

            return new FragmentDialogErrorBinding((ConstraintLayout) rootView, constraintLayout,
                    continoueBtn, linearLayout, linearLayout2, linearLayout3, txtDescription,
                    txtTitle);
        }
        // Reached only by a break; the qualified resource name shows which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
