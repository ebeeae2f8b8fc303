/*
 * Holds typed references to the views of the fragment_dialog_error_code layout so callers can
 * reach its button and text views without looking them up again. Both inflate methods end in bind,
 * and bind also accepts a root that was inflated elsewhere. Either way, bind finds each child by
 * ID and builds the holder only when all of them are present; otherwise it throws and names the
 * first ID it could not find. The root must be a ConstraintLayout, because bind casts it before
 * any lookup.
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
 * The constructor is private, so instances come only from bind, and every field refers to a view
 * found under the same root.
 */
public final class FragmentDialogErrorCodeBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * This is the same object as rootView, because bind passes the cast root for both parameters
     * instead of looking it up.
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
    public final TextView txtErrorCode;

    @NonNull
    public final TextView txtTitle;

    /**
     * Stores the references without checking them, because bind, its only caller, has already
     * rejected nulls.
     */
    private FragmentDialogErrorCodeBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout constraintLayout, @NonNull AppCompatButton continoueBtn,
            @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2,
            @NonNull LinearLayout linearLayout3, @NonNull TextView txtDescription,
            @NonNull TextView txtErrorCode, @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.continoueBtn = continoueBtn;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.txtDescription = txtDescription;
        this.txtErrorCode = txtErrorCode;
        this.txtTitle = txtTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no layout params from a container and stays detached.
     */
    @NonNull
    public static FragmentDialogErrorCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDialogErrorCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater take layout params from parent without
        // adding the view; the add happens below, so bind always receives the same root.
        View root = inflater.inflate(R.layout.fragment_dialog_error_code, parent, false);
        // A true flag needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDialogErrorCodeBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by name.
        int id;
        // A failed lookup breaks out of this labeled block with id still holding the ID just
        // tried; reaching the return means all seven lookups succeeded.
        missingId: {
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            // The lookup order decides the message: if txt_description and txt_title are both
            // absent, id stops at R.id.txt_description and only that name is reported.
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

            id = R.id.txt_error_code;
            TextView txtErrorCode = rootView.findViewById(id);
            if (txtErrorCode == null) {
                break missingId;
            }

            id = R.id.txt_title;
            TextView txtTitle = rootView.findViewById(id);
            if (txtTitle == null) {
                break missingId;
            }

            return new FragmentDialogErrorCodeBinding((ConstraintLayout) rootView, constraintLayout,
                    continoueBtn, linearLayout, linearLayout2, linearLayout3, txtDescription,
                    txtErrorCode, txtTitle);
        }
        // getResourceName turns the numeric ID into its package:type/entry name, so the message
        // shows a readable ID instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        // Nothing here catches this exception, so it reaches whoever called bind or inflate.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
