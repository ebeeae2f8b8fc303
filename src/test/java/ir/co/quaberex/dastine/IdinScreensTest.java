/*
 * Drives the national-card screens against a PlainIdCard, reached either through UsbCardReader or
 * through an NFC tag whose IsoDep traffic the CardOnTag shadow passes to the card. fillIn works
 * the speed-dial menu and its PIN dialog. touchCard delivers a tag to IdinCertificates the way
 * foreground dispatch would. The unblock test relies on that tag staying in App.appCrypto after
 * the screen closes.
 */
package ir.co.quaberex.dastine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import card.reader.usb.UsbCardReader;

import idcard.PlainIdCard;

import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.service.DastineServerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The national-card screens with the stand-in ID card: PIN change and unblock, and its certificates by NFC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdinScreensTest.CardOnTag.class)
public class IdinScreensTest {
    /** The host's part: an IsoDep tag whose APDUs the stand-in card answers. */
    @Implements(IsoDep.class)
    public static class CardOnTag extends ShadowIsoDep {
        /**
         * Static, so every shadowed IsoDep reaches the same card; each NFC test assigns it before
         * calling touchCard.
         */
        static PlainIdCard card;

        @Implementation
        protected byte[] transceive(byte[] apdu) {
            // Each APDU sent over the tag is answered directly by the card's transmit, with
            // nothing in between.
            return card.transmit(apdu);
        }
    }

    @After
    public void unplug() {
        // Removes cards inserted through UsbCardReader, so the change-PIN test's card is not seen
        // by later tests.
        UsbCardReader.unplugAll();
    }

    /** The host's part: a phone with an NFC controller. */
    private static NfcAdapter nfcHardware() {
        // With the NFC feature and hardware both reported, getDefaultAdapter returns an adapter
        // instead of null.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        return NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
    }

    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Opens the speed-dial menu entry and fills in the dialog it shows; gives the dialog after OK. */
    private static Dialog fillIn(IdinActivity activity, int entry, String first, String pin, String repeat) {
        ViewGroup fab = activity.findViewById(R.id.iDinFab);
        // Child 1 of the speed dial opens its menu and child 0 holds the entries: entry 0 is
        // unblock, with a PUK field, and entry 1 is change PIN, with an old-PIN field.
        fab.getChildAt(1).performClick();
        ((ViewGroup) fab.getChildAt(0)).getChildAt(entry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(entry == 0 ? R.id.et_puk : R.id.et_oldpin)).setText(first);
        ((TextView) dialog.findViewById(R.id.et_newpin)).setText(pin);
        ((TextView) dialog.findViewById(R.id.et_confirmpin)).setText(repeat);
        // The dialog is returned after OK so callers can check whether it closed.
        dialog.findViewById(R.id.btn_ok).performClick();
        return dialog;
    }

    /** The stand-in card touches the phone while IdinCertificates is in front: the system fills the tag into its dispatch intent. */
    private static IdinCertificates touchCard() throws Exception {
        ShadowNfcAdapter nfc = shadowOf(nfcHardware());
        ActivityController<IdinCertificates> controller = Robolectric.buildActivity(IdinCertificates.class).setup();
        // Tag.createMockTag is hidden, so it is called by reflection, with tag id 1,2,3,4, one
        // technology with one empty extras bundle, and service handle 0.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[]{3 /* TagTechnology.ISO_DEP */}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
        // Fires the PendingIntent the activity registered for foreground dispatch, using a
        // discovered-tag intent that carries the tag; the intent this starts is then handed to the
        // running activity as a new intent.
        nfc.getIntent().send(controller.get(), 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return controller.get();
    }

    @Test
    public void nfcOffShowsItsStateAndTheButtonsOpenNfcSettingsAndTheCertificates() {
        // NFC is present but switched off, so the description shows, the not-supported text stays
        // hidden, and the status icon is the nfc_off drawable.
        shadowOf(nfcHardware()).setEnabled(false);
        IdinActivity activity = Robolectric.buildActivity(IdinActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nfcDescription).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nfcNotSupportedDescription).getVisibility());
        View status = activity.findViewById(R.id.imNfcStatus);
        assertEquals(R.drawable.nfc_off, shadowOf(((ImageView) status).getDrawable()).getCreatedFromResId());
        status.performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.btnIdinCerts).performClick();
        assertEquals(IdinCertificates.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePinWithWrongThenRightOldPin() {
        UsbCardReader.plug().insert(new PlainIdCard("1234", "87654321"));
        IdinActivity activity = Robolectric.buildActivity(IdinActivity.class).setup().get();

        Dialog dialog = fillIn(activity, 1, "1111", "5678", "5678");
        // A wrong old PIN leaves the dialog open, and the toast ends with the remaining count, 2.
        assertEquals("خطا در عملیات، تعداد دفعات مجاز برای وارد کردن رمز کاربری: 2", lastToast());
        assertTrue(dialog.isShowing());

        dialog = fillIn(activity, 1, "1234", "5678", "5678");
        assertEquals("عملیات با موفقیت انجام شد", lastToast());
        assertFalse(dialog.isShowing());
        // Changing back directly through App.appCrypto.iDin returns "0", which shows that 5678 is
        // now the card's PIN.
        assertEquals("0", App.appCrypto.iDin.changePIN("5678", "1234"));
    }

    @Test
    public void aTagDeliveredToIdinCertificatesListsTheCardsCertificate() throws Exception {
        CardOnTag.card = new PlainIdCard("1234", "87654321");
        // One key, with a certificate for CN=Card Holder, is put on the card before it touches the
        // phone.
        CardOnTag.card.issueKey(0x0201, 1, "CN=Card Holder");
        IdinCertificates activity = touchCard();
        assertEquals(DastineServerService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // Without measure and layout the RecyclerView creates no item views, and getChildAt(0)
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Subject: Card Holder",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_subject)).getText().toString());
    }

    /** The tag IdinCertificates took stays in the shared App.appCrypto, and IdinActivity's unblock reaches the card through it. */
    @Test
    public void unblockWithWrongPukShowsThePukTriesLeft() throws Exception {
        CardOnTag.card = new PlainIdCard("1234", "87654321");
        // Leaving IdinCertificates keeps its tag in App.appCrypto, and the unblock below goes
        // through that tag.
        touchCard().onBackPressed();
        IdinActivity activity = Robolectric.buildActivity(IdinActivity.class).setup().get();
        // Entry 0 is unblock; 00000000 is not this card's PUK, so the dialog stays open and the
        // toast gives the PUK tries left, 2.
        Dialog dialog = fillIn(activity, 0, "00000000", "5678", "5678");
        assertEquals("خطا در عملیات، تعداد دفعات مجاز برای وارد کردن رمز مدیریتی: 2", lastToast());
        assertTrue(dialog.isShowing());
    }
}
