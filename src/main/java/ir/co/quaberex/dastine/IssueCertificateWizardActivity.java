package ir.co.quaberex.dastine;

import android.os.Bundle;

import ir.co.quaberex.dastine.databinding.ActivityIssueCertificateWizardBinding;

/**
 * Hosts the certificate issuance wizard: one step fragment at a time in issueCertPlaceholder,
 * starting with CaFragment. The eKYC flow returns with an intent whose action is the application
 * id; the wizard then opens at FaceAuthFragment, which restores its data from preferences.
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
            boolean fromEkyc = getPackageName().equals(getIntent().getAction());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.issueCertPlaceholder, fromEkyc ? new FaceAuthFragment() : new CaFragment())
                    .commit();
        }
    }
}
