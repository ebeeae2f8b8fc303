/*
 * Inflates the fragment_confirmation layout and exposes its twelve children as public final
 * fields: two AppCompatButtons, one CheckBox and nine MaterialTextViews, under a FrameLayout root.
 * Both inflate overloads route into bind, which finds each child by id in a fixed order and builds
 * the object only when all twelve are present; otherwise it throws NullPointerException naming the
 * first id it could not find. The fields are assigned once in the private constructor and never
 * reassigned.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textview.MaterialTextView;

import ir.co.quaberex.dastine.R;

public final class FragmentConfirmationBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatButton btnConfirmNext;

    @NonNull
    public final AppCompatButton btnConfirmPrevious;

    @NonNull
    public final CheckBox chkConfirm;

    @NonNull
    public final MaterialTextView lblBirthDate;

    @NonNull
    public final MaterialTextView lblCaName;

    @NonNull
    public final MaterialTextView lblCardSerialNumber;

    @NonNull
    public final MaterialTextView lblFaFisrtName;

    @NonNull
    public final MaterialTextView lblFaLastName;

    @NonNull
    public final MaterialTextView lblNationalCode;

    @NonNull
    public final MaterialTextView lblPostalCode;

    @NonNull
    public final MaterialTextView lblProfileName;

    @NonNull
    public final MaterialTextView lblTelNo;

    /**
     * Called only from bind after every lookup succeeded, so no instance can hold a null view; a
     * new view has to be added to the fields, this constructor and bind together.
     */
    private FragmentConfirmationBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatButton btnConfirmNext, @NonNull AppCompatButton btnConfirmPrevious,
            @NonNull CheckBox chkConfirm, @NonNull MaterialTextView lblBirthDate,
            @NonNull MaterialTextView lblCaName, @NonNull MaterialTextView lblCardSerialNumber,
            @NonNull MaterialTextView lblFaFisrtName, @NonNull MaterialTextView lblFaLastName,
            @NonNull MaterialTextView lblNationalCode, @NonNull MaterialTextView lblPostalCode,
            @NonNull MaterialTextView lblProfileName, @NonNull MaterialTextView lblTelNo) {
        this.rootView = rootView;
        this.btnConfirmNext = btnConfirmNext;
        this.btnConfirmPrevious = btnConfirmPrevious;
        this.chkConfirm = chkConfirm;
        this.lblBirthDate = lblBirthDate;
        this.lblCaName = lblCaName;
        this.lblCardSerialNumber = lblCardSerialNumber;
        this.lblFaFisrtName = lblFaFisrtName;
        this.lblFaLastName = lblFaLastName;
        this.lblNationalCode = lblNationalCode;
        this.lblPostalCode = lblPostalCode;
        this.lblProfileName = lblProfileName;
        this.lblTelNo = lblTelNo;
    }

    @NonNull
    public FrameLayout getRoot() {
        // Returns the view handed to bind; after either inflate overload it is the inflated
        // FrameLayout, never the parent.
        return rootView;
    }

    @NonNull
    public static FragmentConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the caller must place the returned root in
        // a container, and its layout_* attributes are not turned into LayoutParams without a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentConfirmationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is kept false even when attaching, because the inflater would otherwise
        // return parent instead of the layout root, and bind must search the root; parent is still
        // passed so matching LayoutParams get built.
        View root = inflater.inflate(R.layout.fragment_confirmation, parent, false);
        if (attachToParent) {
            // A null parent combined with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentConfirmationBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        missingId: {
            // Each step writes id before searching, so the first null breaks out with id still
            // naming that view; e.g. if both buttons and chkConfirm are found but lblBirthDate is
            // missing, the message names lblBirthDate and the remaining eight labels are not
            // searched.
            id = R.id.btn_ConfirmNext;
            AppCompatButton btnConfirmNext = rootView.findViewById(id);
            if (btnConfirmNext == null) {
                break missingId;
            }

            id = R.id.btn_ConfirmPrevious;
            AppCompatButton btnConfirmPrevious = rootView.findViewById(id);
            if (btnConfirmPrevious == null) {
                break missingId;
            }

            // findViewById checks the root and then its descendants and returns the first match,
            // so if the layout reused an id only the first view carrying it would be bound.
            id = R.id.chkConfirm;
            CheckBox chkConfirm = rootView.findViewById(id);
            if (chkConfirm == null) {
                break missingId;
            }

            id = R.id.lblBirthDate;
            MaterialTextView lblBirthDate = rootView.findViewById(id);
            if (lblBirthDate == null) {
                break missingId;
            }

            id = R.id.lblCaName;
            MaterialTextView lblCaName = rootView.findViewById(id);
            if (lblCaName == null) {
                break missingId;
            }

            id = R.id.lblCardSerialNumber;
            MaterialTextView lblCardSerialNumber = rootView.findViewById(id);
            if (lblCardSerialNumber == null) {
                break missingId;
            }

            id = R.id.lblFaFisrtName;
            MaterialTextView lblFaFisrtName = rootView.findViewById(id);
            if (lblFaFisrtName == null) {
                break missingId;
            }

            id = R.id.lblFaLastName;
            MaterialTextView lblFaLastName = rootView.findViewById(id);
            if (lblFaLastName == null) {
                break missingId;
            }

            id = R.id.lblNationalCode;
            MaterialTextView lblNationalCode = rootView.findViewById(id);
            if (lblNationalCode == null) {
                break missingId;
            }

            id = R.id.lblPostalCode;
            MaterialTextView lblPostalCode = rootView.findViewById(id);
            if (lblPostalCode == null) {
                break missingId;
            }

            id = R.id.lblProfileName;
            MaterialTextView lblProfileName = rootView.findViewById(id);
            if (lblProfileName == null) {
                break missingId;
            }

            id = R.id.lblTelNo;
            MaterialTextView lblTelNo = rootView.findViewById(id);
            if (lblTelNo == null) {
                break missingId;
            }

            // The FrameLayout cast is deferred to here, so a root of another type is fully
            // searched and then fails with ClassCastException instead of the missing-view message.
            return new FragmentConfirmationBinding((FrameLayout) rootView, btnConfirmNext,
                    btnConfirmPrevious, chkConfirm, lblBirthDate, lblCaName, lblCardSerialNumber,
                    lblFaFisrtName, lblFaLastName, lblNationalCode, lblPostalCode, lblProfileName,
                    lblTelNo);
        }
        // Reached only by a break; getResourceName turns the numeric id into its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
