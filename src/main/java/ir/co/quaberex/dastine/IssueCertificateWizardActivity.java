package ir.co.quaberex.dastine;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ir.co.quaberex.dastine.databinding.ActivityIssueCertificateWizardBinding;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;

/**
 * Hosts the certificate issuance wizard: one step fragment at a time in issueCertPlaceholder,
 * starting with CaFragment. The eKYC flow returns with an intent whose action is the application
 * id; the wizard then opens at FaceAuthFragment with this issuance's data from preferences as its
 * arguments, which it hands on to the issue step.
 */
public class IssueCertificateWizardActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return; // DrawerActivity closed a copy that is not the task root
        ActivityIssueCertificateWizardBinding binding = ActivityIssueCertificateWizardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initializeDrawer();
        if (savedInstanceState == null) {
            Fragment first = new CaFragment();
            if (getPackageName().equals(getIntent().getAction())) { // the eKYC callback
                first = new FaceAuthFragment();
                Bundle args = new Bundle();
                args.putSerializable("CERTIFICATE_PROFILE", SharedPrefrencesFunctions.restoreCertProfile(this));
                args.putSerializable("USER_DATA", SharedPrefrencesFunctions.restoreUserData(this));
                args.putString("TRACKING_CODE", SharedPrefrencesFunctions.restoreTrackingCode(this));
                args.putString("PAYMENT_CODE", SharedPrefrencesFunctions.restorePaymentCode(this));
                first.setArguments(args);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.issueCertPlaceholder, first)
                    .commit();
        }
    }
}
