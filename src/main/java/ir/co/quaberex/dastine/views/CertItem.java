/*
 * Renders one certificate as a list row and routes its action buttons to the hosting activity. An
 * adapter calls onBind with each certificate. onBind fills the subject, issuer and validity texts,
 * settles on one of five statuses, shows a matching coloured label and picks which action buttons
 * are visible. Button clicks are debounced by preventTwoClick and then passed, with the bound
 * certificate, to the CertificateActivity found by unwrapping the view's context. A tap on the
 * whole row goes to the optional callback instead, and every path reads the shared cert field that
 * onBind stores.
 */
package ir.co.quaberex.dastine.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import certificate.text.format.display.label.helper.CertificateFormatter;

import ir.co.quaberex.dastine.CertificateActivity;
import ir.co.quaberex.dastine.R;
import ir.co.quaberex.dastine.model.GenericAdapterView;
import ir.co.quaberex.dastinelib.Common;
import ir.co.quaberex.dastinemodule.util.ParameterizedRunnable;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.List;

import prirobex.X509Certificate2;
import prirobex.KeyOneType;

public class CertItem extends RelativeLayout implements GenericAdapterView<X509Certificate2> {

    /**
     * Row texts filled by onBind; subject, issuer and validity keep their earlier text when the
     * matching certificate field is null.
     */
    TextView tv_subject;
    TextView tv_issuer;
    TextView tv_valid_date;
    TextView tv_status;
    /**
     * Action buttons; onBind sets the visibility of all four on every non-null bind, so a reused
     * row carries none over from its previous certificate.
     */
    Button btnActivate;
    Button btnRenew;
    Button btnRevoke;
    /**
     * Container toggled by hideActionBar and showActionBar, separate from the per-button
     * visibility chosen in onBind.
     */
    LinearLayout actionBar;
    LinearLayout root;
    /**
     * Last non-null certificate passed to onBind; the click handlers read it when clicked, not
     * when bound, and they expect onBind to have stored one first.
     */
    X509Certificate2 cert;
    Button btnDelete;
    /**
     * Divider hidden together with the buttons for IDIN certificates and shown for every other
     * provider.
     */
    ImageView imgLine;
    /**
     * Status flags written only by onBind, where each branch sets exactly one of them true and the
     * rest false; the button choice at the end of onBind reads them.
     */
    boolean isActive;
    boolean isExpired;
    boolean isInactive;
    boolean isPendingExpired;
    boolean isRevoked;
    List<String> revokedCerts;

    /**
     * Row-tap target; stays null unless the two-argument constructor receives a non-null value.
     */
    ParameterizedRunnable<X509Certificate2> callback;

    /**
     * Passing a null callback means the two-argument constructor installs no row click listener.
     */
    public CertItem(Context context) {
        this(context, null);
    }

    /**
     * Inflates the row layout into this view with attachToRoot true, so the inflated tree becomes
     * this layout's child, then caches its views and wires the four buttons. Each handler disables
     * its button for 500 ms, then hands cert to the matching CertificateActivity method; the
     * unwrapped activity must be a CertificateActivity or the cast throws ClassCastException.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.certificate_item, this, true);
        tv_subject = this.findViewById(R.id.tv_subject);
        tv_issuer = this.findViewById(R.id.tv_issuer);
        tv_valid_date = this.findViewById(R.id.tv_valid_date);
        tv_status = this.findViewById(R.id.tv_status);
        root = findViewById(R.id.root);
        actionBar = this.findViewById(R.id.lnActionBar);

        btnActivate = findViewById(R.id.btnActivation);
        btnRenew = findViewById(R.id.btnRenew);
        btnRevoke = findViewById(R.id.btnRevoke);
        btnDelete = findViewById(R.id.btnDelete);
        imgLine = findViewById(R.id.imgLine);

        actionBar = this.findViewById(R.id.lnActionBar);
        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The debounce runs before the activity call, so the button is disabled even
                    // if activation throws; a CertificateEncodingException is only printed, not
                    // rethrown.
                    preventTwoClick(btnActivate);
                    ((CertificateActivity) unwrap(context)).activateCertificate(cert);
                } catch (CertificateEncodingException e) {
                    e.printStackTrace();
                }
                String arg = "Activate clicked: " + cert.getCertificate().getSubjectDN().getName();

            }
        });
        btnRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(btnRevoke);
                String arg = "Revoke clicked: " + cert.getCertificate().getSubjectDN().getName();
                // Failures from the revoke call are printed here and not rethrown to the caller.
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    ((CertificateActivity) unwrap(context)).revokeCertificate(cert);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (CertificateEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
        btnRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This catch takes every Exception, runtime ones such as a failed cast included,
                // and only prints it.
                try {
                    preventTwoClick(btnRenew);
                    String arg = "Revoke clicked: " + cert.getCertificate().getSubjectDN().getName();
                    ((CertificateActivity) unwrap(context)).renewCertificate(cert);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other three handlers, nothing is caught here, so an exception from
                // the cast or from deleteCertificate propagates out of onClick.
                preventTwoClick(btnDelete);
                String arg = "Delete clicked: " + cert.getCertificate().getSubjectDN().getName();
                ((CertificateActivity) unwrap(context)).deleteCertificate(cert);

            }
        });
    }

    /**
     * Disables the view and posts a re-enable 500 ms later on the view's queue, so a second tap
     * inside that window hits a disabled view and is dropped. For example, taps at 0 ms and 300 ms
     * give one action, while taps at 0 ms and 600 ms give two.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500L);
    }

    /**
     * Peels ContextWrapper layers through getBaseContext until it reaches an Activity. If the
     * chain ends at a context that is neither an Activity nor a wrapper, the loop stops there and
     * the cast throws ClassCastException.
     */
    private static Activity unwrap(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /**
     * Leaves the bar GONE, so it takes no layout space and isActionBarEnabled reports false
     * afterwards.
     */
    public void hideActionBar() {
        actionBar.setVisibility(View.INVISIBLE);
        actionBar.setVisibility(View.GONE);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not enabled.
     */
    public boolean isActionBarEnabled() {
        return actionBar.getVisibility() == VISIBLE;
    }

    public void showActionBar() {
        actionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Context given to the constructor; the click handlers read it when clicked and unwrap it to
     * reach the hosting activity.
     */
    Context context;

    /**
     * The context is stored before init runs. The row listener is attached only for a non-null
     * callback, so with null the row keeps no click listener of its own.
     */
    public CertItem(Context context, ParameterizedRunnable<X509Certificate2> callback) {
        super(context);
        this.context = context;
        init();
        if (callback != null) {
            this.callback = callback;
            setOnClickListener(onClick);
        }
    }

    /**
     * Hands the bound certificate to the callback, if one was given. The certificate stays null
     * until the first onBind with a non-null value. GenericRecyclerAdapter replaces the row
     * listener and calls this from its own.
     */
    public OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.run(cert);
            }
        }
    };

    /**
     * A null certificate returns at once and leaves the previous certificate, texts, label and
     * buttons in place; position and extra are not used.
     */
    @Override
    public void onBind(X509Certificate2 cert, int position, Object extra) {
        if (cert == null) {
            return;
        }
        this.cert = cert;

        // Each text is set only when its source field is non-null; otherwise a reused row keeps
        // the earlier certificate's text.
        if (cert.getCertificate().getSubjectDN() != null) {
            tv_subject.setText(CertificateFormatter.getSubjectText(cert.getCertificate()));
        }
        if (cert.getCertificate().getIssuerDN() != null) {
            tv_issuer.setText(CertificateFormatter.getIssuerText(cert.getCertificate()));
        }
        if (cert.getCertificate().getNotAfter() != null) {
            tv_valid_date.setText(CertificateFormatter.getValidDateText(cert.getCertificate()));
        }

        // Statuses are tested in a fixed priority: revoked, then inactive (getStatus false), then
        // expired (Common.isCertValid false), then pending expiry, else active. So a revoked
        // certificate that has also expired shows as Revoked, and an inactive expired one shows as
        // Inactive.
        if (cert.isRevoked()) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            SpannableString textForegroundColorSpanSpannable = new SpannableString("Revoked");
            ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
            // The span runs from 0 to 7, the full length of "Revoked", so only the word is red and
            // the "Status: " prefix appended before it keeps the default colour.
            textForegroundColorSpanSpannable.setSpan(fcsRed, 0, 7, 0);
            ssb.append("Status: ");
            ssb.append(textForegroundColorSpanSpannable);

            // BufferType.SPANNABLE keeps the colour span in the text the view holds.
            tv_status.setText(ssb, TextView.BufferType.SPANNABLE);
            isInactive = false;
            isExpired = false;
            isPendingExpired = false;
            isRevoked = true;
            isActive = false;
        } else {
            if (!cert.getStatus()) {   // If the Status is false:
                SpannableStringBuilder ssb = new SpannableStringBuilder();

                SpannableString textForegroundColorSpanSpannable = new SpannableString("Inactive");
                ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
                textForegroundColorSpanSpannable.setSpan(fcsRed, 0, 8, 0);
                ssb.append("Status: ");
                ssb.append(textForegroundColorSpanSpannable);

                tv_status.setText(ssb, TextView.BufferType.SPANNABLE);


                isInactive = true;
                isExpired = false;
                isPendingExpired = false;
                isRevoked = false;
                isActive = false;
            } else {                             // If the Status is true:
                if (!Common.isCertValid(cert.getCertificate())) { // If it is Expired:
                    SpannableStringBuilder ssb = new SpannableStringBuilder();

                    SpannableString textForegroundColorSpanSpannable = new SpannableString("Expired");
                    ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
                    textForegroundColorSpanSpannable.setSpan(fcsRed, 0, 7, 0);
                    ssb.append("Status: ");
                    ssb.append(textForegroundColorSpanSpannable);

                    tv_status.setText(ssb, TextView.BufferType.SPANNABLE);
                    isInactive = false;
                    isExpired = true;
                    isPendingExpired = false;
                    isRevoked = false;
                    isActive = false;
                } else {                                          // If it is Not Expired:
                    // Pending expiry is checked only after the certificate is known not to have
                    // expired, so the two labels are never chosen together.
                    if (Common.isCertPendingExpired(cert.getCertificate())) {    // If it is Pending Expired:
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        SpannableString textForegroundColorSpanSpannable = new SpannableString("Pending Expired");
                        ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.rgb(255, 165, 0));
                        // Fifteen characters cover the whole of "Pending Expired"; the colour is
                        // orange from RGB 255, 165, 0.
                        textForegroundColorSpanSpannable.setSpan(fcsRed, 0, 15, 0);
                        ssb.append("Status: ");
                        ssb.append(textForegroundColorSpanSpannable);

                        tv_status.setText(ssb, TextView.BufferType.SPANNABLE);
                        isInactive = false;
                        isExpired = false;
                        isPendingExpired = true;
                        isRevoked = false;
                        isActive = false;
                    } else {                                      // If it is Active:
                        SpannableStringBuilder ssb = new SpannableStringBuilder();

                        SpannableString textForegroundColorSpanSpannable = new SpannableString("Active");
                        ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.GREEN);
                        // "Active" has 6 characters; if a label is changed, its end index must
                        // match, because setSpan throws for an end past the text.
                        textForegroundColorSpanSpannable.setSpan(fcsRed, 0, 6, 0);
                        ssb.append("Status: ");
                        ssb.append(textForegroundColorSpanSpannable);

                        tv_status.setText(ssb, TextView.BufferType.SPANNABLE);

                        isInactive = false;
                        isExpired = false;
                        isPendingExpired = false;
                        isRevoked = false;
                        isActive = true;
                    }
                }
            }
        }

        // IDIN certificates get no actions: every button and the divider are hidden, whatever the
        // status.
        if (cert.getProvider().equals(KeyOneType.IDIN)) {
            btnActivate.setVisibility(View.GONE);
            btnRenew.setVisibility(View.GONE);
            btnRevoke.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            imgLine.setVisibility(View.GONE);
        } else {
            // For other providers, each status branch sets all four buttons. Active offers Revoke;
            // Inactive offers Activate and Revoke; Expired and Revoked offer Delete; Pending
            // Expired offers Renew and Revoke.
            imgLine.setVisibility(View.VISIBLE);
            if (isActive) {
                btnRenew.setVisibility(View.GONE);
                btnActivate.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                btnRevoke.setVisibility(View.VISIBLE);
            } else if (isInactive) {
                btnRenew.setVisibility(View.GONE);
                btnActivate.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.GONE);
                btnRevoke.setVisibility(View.VISIBLE);
            } else if (isExpired) {
                btnRenew.setVisibility(View.GONE);
                btnActivate.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                btnRevoke.setVisibility(View.GONE);
            } else if (isPendingExpired) {
                btnRenew.setVisibility(View.VISIBLE);
                btnActivate.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                btnRevoke.setVisibility(View.VISIBLE);
            } else if (isRevoked) {
                btnRenew.setVisibility(View.GONE);
                btnActivate.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                btnRevoke.setVisibility(View.GONE);
            }
        }
        // The border comes from CertificateFormatter.isValid, a check separate from the status
        // chain above, and it is applied to every bound certificate, IDIN ones included.
        root.setBackgroundResource(CertificateFormatter.isValid(cert.getCertificate()) ? R.drawable.border_cluster : R.drawable.border_cluster_warning);
    }
}
