/*
 * Inflates the fragment_dialog layout and binds two AppCompatButtons, three LinearLayouts and two
 * TextViews beneath a ConstraintLayout root, which is also exposed as the constraintLayout field.
 * Both inflate overloads end in bind, which casts the root, then looks up seven ids one after
 * another. The object is built only when all seven are found; the first missing one ends the
 * search with a NullPointerException naming it.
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

public final class FragmentDialogBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Refers to the same object as rootView, because bind fills it by casting the root rather than
     * searching for it.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final AppCompatButton leftOne;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final LinearLayout linearLayout2;

    @NonNull
    public final LinearLayout linearLayout3;

    @NonNull
    public final AppCompatButton rightOne;

    @NonNull
    public final TextView txtDescription;

    @NonNull
    public final TextView txtTitle;

    /**
     * Private and reached only from bind after all seven lookups succeed, so every field is
     * non-null.
     */
    private FragmentDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout constraintLayout, @NonNull AppCompatButton leftOne,
            @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2,
            @NonNull LinearLayout linearLayout3, @NonNull AppCompatButton rightOne,
            @NonNull TextView txtDescription, @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.leftOne = leftOne;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.rightOne = rightOne;
        this.txtDescription = txtDescription;
        this.txtTitle = txtTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the root is returned detached, and its layout_* attributes are not
        // converted to LayoutParams until it is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so this returns the layout root; true would make it return
        // parent, which bind would then search instead.
        View root = inflater.inflate(R.layout.fragment_dialog, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDialogBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        missingId: {
            // Casting before any lookup means a root of another type fails with ClassCastException
            // first, even if children are also missing.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            // id is written before every search, so a break leaves the first absent view's id in
            // it; e.g. with left_one found and linearLayout missing, linearLayout is reported and
            // the later five are skipped.
            id = R.id.left_one;
            AppCompatButton leftOne = rootView.findViewById(id);
            if (leftOne == null) {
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

            id = R.id.right_one;
            AppCompatButton rightOne = rootView.findViewById(id);
            if (rightOne == null) {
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

            return new FragmentDialogBinding((ConstraintLayout) rootView, constraintLayout, leftOne,
                    linearLayout, linearLayout2, linearLayout3, rightOne, txtDescription, txtTitle);
        }
        // getResourceName expands the numeric id into its package:type/entry name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
