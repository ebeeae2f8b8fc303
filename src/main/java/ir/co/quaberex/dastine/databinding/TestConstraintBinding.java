/*
 * Binds a layout with a ConstraintLayout root that contains a Button and a LinearLayout, and
 * exposes them as final fields. inflate builds the tree and passes the root to bind. bind resolves
 * both children by id and constructs the binding only when both are present.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import ir.co.quaberex.dastine.R;

public final class TestConstraintBinding {
    @androidx.annotation.NonNull
    private final ConstraintLayout rootView;

    @androidx.annotation.NonNull
    public final Button button2;

    @androidx.annotation.NonNull
    public final LinearLayout linearLayout5;

    private TestConstraintBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
            @androidx.annotation.NonNull Button button2,
            @androidx.annotation.NonNull LinearLayout linearLayout5) {
        this.rootView = rootView;
        this.button2 = button2;
        this.linearLayout5 = linearLayout5;
    }

    @androidx.annotation.NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static TestConstraintBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static TestConstraintBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching; when attachToParent is true the root is added to parent
        // afterwards, so parent must then be non-null.
        View root = inflater.inflate(R.layout.test_constraint, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static TestConstraintBinding bind(@androidx.annotation.NonNull View rootView) {
        // On the first missing child view the block is left with its id in "id".
        int id;
        // button2 is searched first, so when both views are absent the error names button2; when
        // only linearLayout5 is absent, id holds R.id.linearLayout5 at the throw.
        missingId: {
            id = R.id.button2;
            Button button2 = (Button) rootView.findViewById(id);
            if (button2 == null) {
                break missingId;
            }

            id = R.id.linearLayout5;
            LinearLayout linearLayout5 = (LinearLayout) rootView.findViewById(id);
            if (linearLayout5 == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after both children are found; any other
            // root type throws ClassCastException here.
            return new TestConstraintBinding((ConstraintLayout) rootView, button2, linearLayout5);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
