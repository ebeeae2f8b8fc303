package ir.co.quaberex.dastinelib;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.scdroid.util.SCActivity;

/**
 * Base activity that routes NFC tags to itself while it is in the foreground.
 */
public abstract class DastineActivity extends SCActivity {

    private NfcAdapter mAdapter = null;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;

    public abstract boolean resolveNFCIntent(Intent intent);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize PendingIntent that will be triggered when a tag is detected.
        Intent intent = new Intent(getApplicationContext(), getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // SINGLE_TOP makes a scan reach the running instance instead of starting a new copy.
        mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);

        // Rebuilds mPendingIntent with the same settings and fills the adapter, filters and tech
        // list that listenNFC needs.
        handleNFC();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch only works while the activity is in the foreground, so it is enabled
        // again on every resume.
        listenNFC();
    }

    private void handleNFC() {
        // Null on devices without NFC; listenNFC then does nothing.
        mAdapter = NfcAdapter.getDefaultAdapter(this);

        // Create a PendingIntent object so the Android system can
        // populate it with the details of the tag when it is scanned.
        mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE);

        // Declare intent filters to handle the intents that the
        // PendingIntent object should be triggered for.
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        try {
            tech.addDataType("*/*");

        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }

        // Only IsoDep is listed in the tech list below.
        mFilters = new IntentFilter[]{tech,};

        // Specify the tech types that may be discovered.
        mTechLists = new String[][]{new String[]{IsoDep.class.getName()},};
    }

    public void listenNFC() {
        if (mAdapter != null)
            mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
    }
}
