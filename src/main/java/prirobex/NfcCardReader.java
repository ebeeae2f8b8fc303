package prirobex;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

public class NfcCardReader {
	private IsoDep isoDep;

	// Builds an ATR-style frame from the tag's historical bytes (or hi-layer
	// response), ending with an XOR check byte
	public byte[] buildResponseFrame() {
		byte[] rsp = isoDep.getHistoricalBytes();

		if (rsp == null || rsp.length == 0)
			rsp = isoDep.getHiLayerResponse();

		if (rsp == null)
			rsp = new byte[0];

		byte[] result = new byte[rsp.length + 4 + 1];
		// The ';' character is 0x3B. T0 below carries the byte count in its low four bits plus
		// 0x80.
		result[0] = ';';
		result[1] = (byte) (rsp.length + 128);
		result[2] = (byte) (128 + 0);
		result[3] = (byte) (1);

		System.arraycopy(rsp, 0, result, 4, rsp.length);

		// The last slot is still zero during the loop, so including it leaves the XOR unchanged.
		// For example, with 0 data bytes the result is 0x80^0x80^0x01 = 0x01.
		byte checksum = result[1];
		for (int i = 2; i < result.length; i++) {
			checksum ^= result[i];
		}

		result[result.length - 1] = checksum;

		return result;
	}

	public boolean connectFromIntent(Intent intent) {
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			IsoDep isoDep = IsoDep.get(tag);
			this.isoDep = isoDep;
			if (isoDep == null)
				return false;
			// A tag that is already connected keeps its existing timeout.
			if (this.isoDep != null && !this.isoDep.isConnected()) {
				try {
					this.isoDep.connect();
					this.isoDep.setTimeout(5000);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		// Also true when the action is not an NFC discovery. A tag that lacks IsoDep or a failed
		// connect returns false.
		return true;
	}
}
