/*
 * Wraps a layout whose root is a single TextView, so the binding has no child fields and bind only
 * checks and casts the root.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.co.quaberex.dastine.R;

public final class List1lineItemBinding {
    @androidx.annotation.NonNull
    private final TextView rootView;

    private List1lineItemBinding(@androidx.annotation.NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @androidx.annotation.NonNull
    public TextView getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static List1lineItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static List1lineItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view afterwards only when attachToParent is
        // true, in which case parent must be non-null.
        View root = inflater.inflate(R.layout.list_1line_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static List1lineItemBinding bind(@androidx.annotation.NonNull View rootView) {
        // A null root fails here with the message "rootView"; a root that is not a TextView fails
        // at the cast with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new List1lineItemBinding((TextView) rootView);
    }
}
