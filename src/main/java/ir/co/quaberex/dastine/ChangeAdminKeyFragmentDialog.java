package ir.co.quaberex.dastine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.databinding.DialogChangeAdminkeyBinding;

import prirobex.KeyoneCsrManager;

/**
 * Changes the token's admin key (DrawerActivity's menu item): old key, new key and its repeat,
 * then KeyoneCsrManager.changeAdminPin. Written from DrawerActivity's call and the dialog's binding.
 */
public class ChangeAdminKeyFragmentDialog extends DialogFragment {
    private DialogChangeAdminkeyBinding binding;

    public static ChangeAdminKeyFragmentDialog newInstance() {
        return new ChangeAdminKeyFragmentDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogChangeAdminkeyBinding.inflate(inflater, container, false);
        binding.btnCancel.setOnClickListener(v -> dismiss());
        binding.btnOk.setOnClickListener(v -> changeAdminKey());
        return binding.getRoot();
    }

    private void changeAdminKey() {
        String oldKey = binding.etOldAdminKey.getText().toString();
        String newKey = binding.etNewAdminKey.getText().toString();
        if (oldKey.isEmpty() || newKey.isEmpty() || binding.etConfirmAdminKey.getText().toString().isEmpty()) {
            StyleableToast.makeText(getActivity(), "لطفا تمام اطلاعات ورودی را پر کنید", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else if (!newKey.equals(binding.etConfirmAdminKey.getText().toString())) {
            StyleableToast.makeText(getActivity(), "عدم تطابق رمزهای مدیریتی جدید", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else {
            boolean done;
            try {
                done = new KeyoneCsrManager(getActivity()).changeAdminPin(oldKey, newKey);
            } catch (Exception e) {
                e.printStackTrace();
                done = false;
            }
            if (done) {
                StyleableToast.makeText(getActivity(), "عملیات با موفقیت انجام شد.", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                dismiss();
            } else {
                StyleableToast.makeText(getActivity(), "عملیات با خطا مواجه شد", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
        }
    }
}
