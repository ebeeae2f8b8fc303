/*
 * Holds typed references to the views of the fragment_payment layout: two buttons, a Material
 * TextInputEditText and two text views, under a FrameLayout root. The inflate methods inflate the
 * layout and pass its root to bind, which also accepts a root that already exists. bind finds each
 * of the five children by ID and builds the holder only when all are found; otherwise it throws,
 * naming the first absent ID.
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

import com.google.android.material.textfield.TextInputEditText;

import ir.co.quaberex.dastine.R;

/**
 * Only bind can create an instance, because the constructor is private.
 */
public final class FragmentPaymentBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatButton btnPaymentNext;

    @NonNull
    public final AppCompatButton btnPaymentPrevious;

    /**
     * This is typed as the Material TextInputEditText, so the view with this ID must be of that
     * class or a subclass for bind to succeed.
     */
    @NonNull
    public final TextInputEditText etPaymentId;

    @NonNull
    public final TextView lblPaymentCode;

    @NonNull
    public final TextView lblPricePaymentFragment;

    /**
     * Stores the references unchanged; bind has already rejected nulls.
     */
    private FragmentPaymentBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatButton btnPaymentNext, @NonNull AppCompatButton btnPaymentPrevious,
            @NonNull TextInputEditText etPaymentId, @NonNull TextView lblPaymentCode,
            @NonNull TextView lblPricePaymentFragment) {
        this.rootView = rootView;
        this.btnPaymentNext = btnPaymentNext;
        this.btnPaymentPrevious = btnPaymentPrevious;
        this.etPaymentId = etPaymentId;
        this.lblPaymentCode = lblPaymentCode;
        this.lblPricePaymentFragment = lblPricePaymentFragment;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root is detached and has no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPaymentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets false so that it only reads layout params from parent; the optional
        // attach follows.
        View root = inflater.inflate(R.layout.fragment_payment, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPaymentBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by name.
        int id;
        // A break keeps id at the failed ID; the return is reached only after all five lookups
        // succeed.
        missingId: {
            id = R.id.btn_paymentNext;
            AppCompatButton btnPaymentNext = rootView.findViewById(id);
            if (btnPaymentNext == null) {
                break missingId;
            }

            id = R.id.btn_PaymentPrevious;
            AppCompatButton btnPaymentPrevious = rootView.findViewById(id);
            if (btnPaymentPrevious == null) {
                break missingId;
            }

            // If the view with this ID is a plain EditText rather than a TextInputEditText, the
            // assignment's implicit cast throws ClassCastException instead of the missing-view
            // message.
            id = R.id.et_paymentId;
            TextInputEditText etPaymentId = rootView.findViewById(id);
            if (etPaymentId == null) {
                break missingId;
            }

            // For example, if lblPaymentCode and lblPricePaymentFragment are both absent, id stops
            // at R.id.lblPaymentCode and only that name is reported.
            id = R.id.lblPaymentCode;
            TextView lblPaymentCode = rootView.findViewById(id);
            if (lblPaymentCode == null) {
                break missingId;
            }

            id = R.id.lblPricePaymentFragment;
            TextView lblPricePaymentFragment = rootView.findViewById(id);
            if (lblPricePaymentFragment == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only at this point, after all the lookups have
            // passed.
            return new FragmentPaymentBinding((FrameLayout) rootView, btnPaymentNext,
                    btnPaymentPrevious, etPaymentId, lblPaymentCode, lblPricePaymentFragment);
        }
        // getResourceName gives the package:type/entry name of the absent ID, for a readable
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
