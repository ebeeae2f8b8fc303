/*
 * Inflates the fragment_dialog_alert layout and binds its two AppCompatButtons, three
 * LinearLayouts and two TextViews, with the ConstraintLayout root exposed both through getRoot and
 * as the constraintLayout field. Both inflate overloads funnel into bind, which searches each id
 * under the root in turn and builds the object only when all seven lookups succeed; otherwise it
 * throws NullPointerException naming the first missing id.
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

public final class FragmentDialogAlertBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnCancel;

    /**
     * Holds the same object as rootView, since bind fills it by casting the root rather than by a
     * lookup.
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
    public final AppCompatButton thisBtnOk;

    @NonNull
    public final TextView txtDescription;

    @NonNull
    public final TextView txtTitle;

    /**
     * Called only from bind after every lookup came back non-null, so all fields are set and
     * non-null.
     */
    private FragmentDialogAlertBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnCancel, @NonNull ConstraintLayout constraintLayout,
            @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2,
            @NonNull LinearLayout linearLayout3, @NonNull AppCompatButton thisBtnOk,
            @NonNull TextView txtDescription, @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.constraintLayout = constraintLayout;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.thisBtnOk = thisBtnOk;
        this.txtDescription = txtDescription;
        this.txtTitle = txtTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDialogAlertBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching: the root comes back detached, for the caller to add to a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDialogAlertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the layout root, not parent;
        // parent, if given, only supplies LayoutParams, and attaching happens below.
        View root = inflater.inflate(R.layout.fragment_dialog_alert, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDialogAlertBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        missingId: {
            // id is set before each search, so a break leaves it naming the first missing view;
            // e.g. without btn_cancel nothing else is looked up and the cast below is never
            // reached.
            id = R.id.btn_cancel;
            AppCompatButton btnCancel = rootView.findViewById(id);
            if (btnCancel == null) {
                break missingId;
            }

            // This cast runs after the btn_cancel lookup, so a root that is not a ConstraintLayout
            // fails with ClassCastException only when btn_cancel was found; it also makes
            // constraintLayout and rootView one object.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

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

            id = R.id.this_btn_ok;
            AppCompatButton thisBtnOk = rootView.findViewById(id);
            if (thisBtnOk == null) {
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

            return new FragmentDialogAlertBinding((ConstraintLayout) rootView, btnCancel,
                    constraintLayout, linearLayout, linearLayout2, linearLayout3, thisBtnOk,
                    txtDescription, txtTitle);
        }
        // getResourceName gives the id's package:type/entry form, which becomes the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
