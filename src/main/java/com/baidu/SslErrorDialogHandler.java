/*
 * Handles SSL certificate errors for a BdWebView by building Android alert dialogs from layout,
 * id, string and drawable resources looked up by name at run time. onReceivedSslError first calls
 * precheckSsl, which skips about:blank and cancels requests to listed hosts, then stacks one
 * warning row per error flag and offers continue, view-certificate and cancel actions through
 * listener objects given the handler. showSslWarningDialog, showCertificateDialog and
 * showPageInfoDialog build the follow-up dialogs, sharing createCertificateView and formatDate to
 * fill subject, issuer and validity fields. Only showSslWarningDialog writes the errorHandler and
 * sslError fields.
 */
package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.featurecenter.SailorFeature;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.SslErrorHandler;

import java.util.Date;

/**
 * Registered as a feature that getName reports as SSL; every resource id below is resolved by name
 * against the context's package, not taken from a generated R class.
 */
public class SslErrorDialogHandler extends SailorFeature implements SslErrorListener {

    /**
     * Error of the last warning dialog built by showSslWarningDialog; written together with
     * errorHandler only after that dialog's view is complete, so an early return keeps the
     * previous values. Nothing in this class reads it back.
     */
    SslError sslError;

    /**
     * Handler paired with sslError; stays null until showSslWarningDialog first gets past all its
     * early returns.
     */
    SslErrorHandler errorHandler;
    /**
     * Compared exactly with the page URL in precheckSsl; a match makes the check return false
     * without calling the handler.
     */
    private String blankUrl = "about:blank";
    private String[] blacklistedHosts = {
            "site-a.example",
            "site-b.example",
            "site-c.example",
            "site-d.example",
            "site-e.example",
            "site-f.example",
            "site-g.example",
            "site-h.example",
            "site-i.example"
    };

    /**
     * Hands the context to SailorFeature; the fields keep their initializer values until a dialog
     * method runs.
     */
    public SslErrorDialogHandler(Context aContext) {
        super(aContext);
    }

    /**
     * Inflates sailor_ssl_certificate and fills subject, issuer and validity fields from the
     * certificate. Returns null when the certificate or the view's context is null, and every
     * caller treats null as the signal to show no dialog. Inflation uses a null root, so the view
     * stays detached until a dialog hosts it.
     */
    private View createCertificateView(BdWebView view, SslCertificate aCertificate) {
        if (aCertificate == null) {
            return null;
        }

        Context parent = view.getContext();
        if (parent == null) {
            return null;
        }

        LayoutInflater factory = LayoutInflater.from(parent);
        // getIdentifier resolves the name in the context's package at run time and yields 0 when
        // no resource of that name and type exists.
        int layId = parent.getResources().getIdentifier("sailor_ssl_certificate", "layout", parent.getPackageName());
        View v = factory.inflate(layId, null);

        // issued to:
        SslCertificate.DName issuedTo = aCertificate.getIssuedTo();
        // Each name block is filled only when that DName is present; without an issued-to name
        // these three text views keep their layout text.
        if (issuedTo != null && v != null) {
            int tcomId = parent.getResources().getIdentifier("sailor_to_common", "id", parent.getPackageName());
            ((TextView) v.findViewById(tcomId)).setText(issuedTo.getCName());
            int torgId = parent.getResources().getIdentifier("sailor_to_org", "id", parent.getPackageName());
            ((TextView) v.findViewById(torgId)).setText(issuedTo.getOName());
            int tounitId = parent.getResources().getIdentifier("sailor_to_org_unit", "id", parent.getPackageName());
            ((TextView) v.findViewById(tounitId)).setText(issuedTo.getUName());
        }

        // issued by:
        SslCertificate.DName issuedBy = aCertificate.getIssuedBy();
        // Independent of the block above, so the issuer can be filled while the subject is not, or
        // the reverse.
        if (issuedBy != null && v != null) {
            int bcomId = parent.getResources().getIdentifier("sailor_by_common", "id", parent.getPackageName());
            ((TextView) v.findViewById(bcomId)).setText(issuedBy.getCName());
            int borgId = parent.getResources().getIdentifier("sailor_by_org", "id", parent.getPackageName());
            ((TextView) v.findViewById(borgId)).setText(issuedBy.getOName());
            int bounitId = parent.getResources().getIdentifier("sailor_by_org_unit", "id", parent.getPackageName());
            ((TextView) v.findViewById(bounitId)).setText(issuedBy.getUName());
        }

        // issued on:
        String issuedOn = formatDate(view, aCertificate.getValidNotBeforeDate());
        // The date rows are written even for a null date; formatDate then returns an empty string,
        // which clears the field.
        if (v != null) {
            int issuedId = parent.getResources().getIdentifier("sailor_issued_on", "id", parent.getPackageName());
            ((TextView) v.findViewById(issuedId)).setText(issuedOn);
        }

        // expires on:
        String expiresOn = formatDate(view, aCertificate.getValidNotAfterDate());
        if (v != null) {
            int expiresId = parent.getResources().getIdentifier("sailor_expires_on", "id", parent.getPackageName());
            ((TextView) v.findViewById(expiresId)).setText(expiresOn);
        }

        return v;
    }

    /**
     * Uses the user's locale-dependent date-only format from android.text.format.DateFormat, so no
     * time of day is shown. Gives an empty string for a null date or a view without a context.
     */
    private String formatDate(BdWebView view, Date date) {
        if (date == null) {
            return "";
        }
        Context parent = view.getContext();
        if (parent == null) {
            return "";
        }

        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(parent);
        return dateFormat.format(date);
    }

    /**
     * Shows the certificate of the page currently loaded in view together with a validity note;
     * does nothing when view is null or has no certificate, because certificateView then stays
     * null.
     */
    final void showCertificateDialog(BdWebView view) {
        View certificateView = null;
        if (view != null) {
            certificateView = createCertificateView(view, view.getCertificate());
        }
        if (certificateView == null) {
            return;
        }

        // view is non-null here, since a null view leaves certificateView null and returns above.
        Context parent = view.getContext();
        if (parent == null) {
            return;
        }

        LayoutInflater factory = LayoutInflater.from(parent);
        int placeholderId = parent.getResources().getIdentifier("sailor_placeholder", "id", parent.getPackageName());
        LinearLayout placeholder = (LinearLayout) certificateView.findViewById(placeholderId);
        int successLayId = parent.getResources().getIdentifier("sailor_ssl_success", "layout", parent.getPackageName());
        // With a non-null root, inflate attaches the success layout to placeholder and returns
        // placeholder itself, so the lookup below searches the placeholder; with a null
        // placeholder it returns the inflated layout detached and the note never reaches the
        // dialog.
        LinearLayout ok = (LinearLayout) factory.inflate(successLayId, placeholder);
        if (ok != null) {
            int placerId = parent.getResources().getIdentifier("sailor_success", "id", parent.getPackageName());
            TextView successTextView = (TextView) ok.findViewById(placerId);
            int successTextId = parent.getResources().getIdentifier("sailor_ssl_certificate_is_valid", "string", parent.getPackageName());
            // The int overload of setText takes a string resource id, not a number to display.
            successTextView.setText(successTextId);
        }

        int titleId = parent.getResources().getIdentifier("sailor_ssl_certificate", "string", parent.getPackageName());
        // Uses the secure icon, whereas showSslWarningDialog uses the partially secure one under
        // the same title.
        int iconId = parent.getResources().getIdentifier("sailor_ic_dialog_browser_certificate_secure", "drawable", parent.getPackageName());
        int okTextId = parent.getResources().getIdentifier("sailor_common_ok", "string", parent.getPackageName());
        // Both the ok button and a cancel are routed to listeners built with this handler and the
        // same view.
        new AlertDialog.Builder(parent)
                .setTitle(titleId)
                .setIcon(iconId)
                .setView(certificateView)
                .setPositiveButton(okTextId, new PageInfoOkListener(this, view))
                .setOnCancelListener(new PageInfoCancelListener(this, view))
                .show();
    }

    /**
     * Shows the page URL and title. sslMode is passed to every listener and also forces the
     * view-certificate button even when the view has no certificate.
     */
    void showPageInfoDialog(BdWebView view, boolean sslMode) {
        if (view == null) {
            return;
        }
        Context parent = view.getContext();
        if (parent == null) {
            return;
        }
        LayoutInflater factory = LayoutInflater.from(parent);
        int layId = parent.getResources().getIdentifier("sailor_page_info", "layout", parent.getPackageName());
        View v = factory.inflate(layId, null);
        String address = view.getUrl();
        String title = view.getTitle();
        // A null URL or title is shown as an empty string.
        if (address == null) {
            address = "";
        }
        if (title == null) {
            title = "";
        }
        if (v != null) {
            int addrId = parent.getResources().getIdentifier("sailor_address", "id", parent.getPackageName());
            ((TextView) v.findViewById(addrId)).setText(address);
            int titleId = parent.getResources().getIdentifier("sailor_title", "id", parent.getPackageName());
            ((TextView) v.findViewById(titleId)).setText(title);
        }

        // Same name as the layout above, but getIdentifier keys on type too, so the string and the
        // layout resolve separately.
        int pageInfoTextId = parent.getResources().getIdentifier("sailor_page_info", "string", parent.getPackageName());
        AlertDialog.Builder d = new AlertDialog.Builder(parent)
                .setTitle(pageInfoTextId)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(v);
        int okTextId = parent.getResources().getIdentifier("sailor_common_ok", "string", parent.getPackageName());
        d.setPositiveButton(okTextId, new PageInfoDialogOkListener(this, sslMode, view))
                .setOnCancelListener(new PageInfoDialogCancelListener(this, sslMode, view));
        // The neutral button appears when sslMode is true or a certificate exists; for example
        // sslMode false on a page with no certificate gives a dialog with only the ok button.
        if (sslMode || view.getCertificate() != null) {
            int certficateTextId = parent.getResources().getIdentifier("sailor_view_certificate", "string", parent.getPackageName());
            CertificateViewClickListener pageInfoClickListener = new CertificateViewClickListener(this, sslMode, view);
            d.setNeutralButton(certficateTextId, pageInfoClickListener);
        }
        d.show();
    }

    /**
     * Rebuilds the certificate view for the error's certificate, stacks one warning row per error
     * flag and shows it with ok, page-info and cancel routes. Returns without storing anything if
     * handler or error is null, the certificate or context is missing, the placeholder is absent,
     * or any warning row fails to inflate.
     */
    final void showSslWarningDialog(BdWebView view, SslErrorHandler handler, SslError error) {
        View certificateView = null;
        if (handler != null && error != null) {
            certificateView = createCertificateView(view, error.getCertificate());
        }
        if (certificateView == null) {
            return;
        }

        Context parent = view.getContext();
        if (parent == null) {
            return;
        }
        LayoutInflater factory = LayoutInflater.from(parent);
        int placeholderId = parent.getResources().getIdentifier("sailor_placeholder", "id", parent.getPackageName());
        LinearLayout placeholder = (LinearLayout) certificateView.findViewById(placeholderId);
        // A missing placeholder abandons the dialog here, whereas onReceivedSslError still shows
        // its dialog without the rows.
        if (placeholder == null) {
            return;
        }

        // untrusted warning:
        if (error.hasError(3)) {
            // Flag 3 matches SslError.SSL_UNTRUSTED; the checks run 3, 2, 1, 0, so rows stack top
            // to bottom as untrusted, mismatch, expired, not yet valid. An error carrying both the
            // expired and untrusted flags gets two rows, untrusted first.
            int warningsLayId = parent.getResources().getIdentifier("sailor_ssl_warning", "layout", parent.getPackageName());
            LinearLayout branch = (LinearLayout) factory.inflate(warningsLayId, null);
            // A row that fails to inflate abandons the whole dialog, even if earlier rows were
            // already added to the detached view.
            if (branch == null) {
                return;
            }
            int warningId = parent.getResources().getIdentifier("sailor_warning", "id", parent.getPackageName());
            TextView warningTextView = (TextView) branch.findViewById(warningId);
            int untrustedId = parent.getResources().getIdentifier("sailor_ssl_untrusted", "string", parent.getPackageName());
            warningTextView.setText(untrustedId);
            placeholder.addView(branch);
        }
        // mismatch warning:
        if (error.hasError(2)) {
            // Each flag inflates a fresh copy of the same sailor_ssl_warning layout, because one
            // view instance cannot be added to a parent twice.
            int warningLayId = parent.getResources().getIdentifier("sailor_ssl_warning", "layout", parent.getPackageName());
            LinearLayout branch = (LinearLayout) factory.inflate(warningLayId, null);
            if (branch == null) {
                return;
            }
            int warningId = parent.getResources().getIdentifier("sailor_warning", "id", parent.getPackageName());
            TextView warningTextView = (TextView) branch.findViewById(warningId);
            int warningTextId = parent.getResources().getIdentifier("sailor_ssl_mismatch", "string", parent.getPackageName());
            warningTextView.setText(warningTextId);
            placeholder.addView(branch);
        }
        // expired warning:
        if (error.hasError(1)) {
            int layId = parent.getResources().getIdentifier("sailor_ssl_warning", "layout", parent.getPackageName());
            LinearLayout branch = (LinearLayout) factory.inflate(layId, null);
            if (branch == null) {
                return;
            }
            int warningId = parent.getResources().getIdentifier("sailor_warning", "id", parent.getPackageName());
            TextView warningTextView = (TextView) branch.findViewById(warningId);
            int WarningTextId = parent.getResources().getIdentifier("sailor_ssl_expired", "string", parent.getPackageName());
            warningTextView.setText(WarningTextId);
            placeholder.addView(branch);
        }
        // not yet valid warning:
        if (error.hasError(0)) {
            int layId = parent.getResources().getIdentifier("sailor_ssl_warning", "layout", parent.getPackageName());
            LinearLayout branch = (LinearLayout) factory.inflate(layId, null);
            if (branch == null) {
                return;
            }
            int warningId = parent.getResources().getIdentifier("sailor_warning", "id", parent.getPackageName());
            TextView warningTextView = (TextView) branch.findViewById(warningId);
            int notYerValidId = parent.getResources().getIdentifier("sailor_ssl_not_yet_valid", "string", parent.getPackageName());
            warningTextView.setText(notYerValidId);
            placeholder.addView(branch);
        }
        // Stored only after every row is built, so the fields describe the dialog that is about to
        // be shown.
        this.errorHandler = handler;
        this.sslError = error;
        int titleId = parent.getResources().getIdentifier("sailor_ssl_certificate", "string", parent.getPackageName());
        int iconId = parent.getResources().getIdentifier("sailor_ic_dialog_browser_certificate_partially_secure", "drawable", parent.getPackageName());
        int okTextId = parent.getResources().getIdentifier("sailor_common_ok", "string", parent.getPackageName());
        // The ok and cancel listeners receive the handler and error, while the page-info listener
        // receives only this and the view.
        SslOkListener okListener = new SslOkListener(this, view, handler, error);
        int pageInfoTextId = parent.getResources().getIdentifier("sailor_page_info_view", "string", parent.getPackageName());
        SslPageInfoListener infoListener = new SslPageInfoListener(this, view);
        SslWarningCancelListener cancelListener = new SslWarningCancelListener(this, view, handler, error);
        new AlertDialog.Builder(parent)
                .setTitle(titleId)
                .setIcon(iconId)
                .setView(certificateView)
                .setPositiveButton(okTextId, okListener)
                .setNeutralButton(pageInfoTextId, infoListener)
                .setOnCancelListener(cancelListener)
                .show();
    }

    public boolean precheckSsl(BdWebView view, SslErrorHandler handler, SslError error) {
        try {
            if (TextUtils.equals(view.getUrl(), blankUrl)) {
                return false;
            }

            Uri uri = Uri.parse(view.getUrl());
            // getHost gives null for a URL without an authority, and TextUtils.equals never
            // matches null against a listed host, so such pages go on to the dialog.
            String targetHost = uri.getHost();

            for (String host : blacklistedHosts) {
                if (TextUtils.equals(targetHost, host)) {
                    BdLog.d("SSL precheck hit the black list");
                    handler.cancel();
                    return false;
                }
            }
        } catch (Exception e) {
            BdLog.e("SSL precheck exception!");
        }

        return true;
    }

    /**
     * Entry point from SslErrorListener. After precheckSsl passes, builds a sailor_ssl_warnings
     * view with one row per error flag and shows a security warning whose continue,
     * view-certificate and cancel buttons and cancel listener each get the handler. Any exception
     * is printed and swallowed, so none reaches the caller.
     */
    @Override
    public void onReceivedSslError(BdWebView view, SslErrorHandler handler, SslError error) {
        try {
            if (!precheckSsl(view, handler, error)) {
                return;
            }

            // iterate for all the error types;
            Context parent = view.getContext();
            if (parent == null) {
                return;
            }
            LayoutInflater factory = LayoutInflater.from(parent);
            int layId = parent.getResources().getIdentifier("sailor_ssl_warnings", "layout", parent.getPackageName());
            View v = factory.inflate(layId, null);
            LinearLayout placeholder = null;
            // A null view or missing placeholder does not abort here: rows are still built but
            // never attached, and the dialog shows without them.
            if (v != null) {
                int placeholderId = parent.getResources().getIdentifier("sailor_placeholder", "id", parent.getPackageName());
                placeholder = (LinearLayout) v.findViewById(placeholderId);
            }
            // untrusted warning:
            if (error.hasError(3)) {
                // Same 3, 2, 1, 0 flag order as showSslWarningDialog, so both dialogs list the
                // problems in matching order.
                int warningLayId = parent.getResources().getIdentifier("sailor_ssl_warning", "layout", parent.getPackageName());
                LinearLayout branch = (LinearLayout) factory.inflate(warningLayId, null);
                if (branch != null) {
                    int warningId = parent.getResources().getIdentifier("sailor_warning", "id", parent.getPackageName());
                    TextView warningTextView = (TextView) branch.findViewById(warningId);
                    int untrustedId = parent.getResources().getIdentifier("sailor_ssl_untrusted", "string", parent.getPackageName());
                    warningTextView.setText(untrustedId);
                }
                if (placeholder != null) {
                    placeholder.addView(branch);
                }
            }
            // mismatch warning:
            if (error.hasError(2)) {
                LinearLayout branch;
                int warningLayId = parent.getResources().getIdentifier("sailor_ssl_warning", "layout", parent.getPackageName());
                branch = (LinearLayout) factory.inflate(warningLayId, null);
                if (branch != null) {
                    int warningId = parent.getResources().getIdentifier("sailor_warning", "id", parent.getPackageName());
                    TextView warningTextView = (TextView) branch.findViewById(warningId);
                    int warningTextId = parent.getResources().getIdentifier("sailor_ssl_mismatch", "string", parent.getPackageName());
                    warningTextView.setText(warningTextId);
                }
                if (placeholder != null) {
                    placeholder.addView(branch);
                }
            }
            // expired warning:
            if (error.hasError(1)) {
                int warningLayId = parent.getResources().getIdentifier("sailor_ssl_warning", "layout", parent.getPackageName());
                LinearLayout branch = (LinearLayout) factory.inflate(warningLayId, null);
                if (branch != null) {
                    int warningId = parent.getResources().getIdentifier("sailor_warning", "id", parent.getPackageName());
                    TextView warningTextView = (TextView) branch.findViewById(warningId);
                    int warningTextId = parent.getResources().getIdentifier("sailor_ssl_expired", "string", parent.getPackageName());
                    warningTextView.setText(warningTextId);
                }
                if (placeholder != null) {
                    placeholder.addView(branch);
                }
            }
            // not yet valid warning:
            if (error.hasError(0)) {
                int warningLayId = parent.getResources().getIdentifier("sailor_ssl_warning", "layout", parent.getPackageName());
                LinearLayout branch = (LinearLayout) factory.inflate(warningLayId, null);
                if (branch != null) {
                    int warningId = parent.getResources().getIdentifier("sailor_warning", "id", parent.getPackageName());
                    TextView warningTextView = (TextView) branch.findViewById(warningId);
                    int noyetId = parent.getResources().getIdentifier("sailor_ssl_not_yet_valid", "string", parent.getPackageName());
                    warningTextView.setText(noyetId);
                }
                if (placeholder != null) {
                    placeholder.addView(branch);
                }
            }
            // set dialog properties:
            if (parent instanceof Activity && ActivityUtils.canShowDialog((Activity) parent)) {
                int titleId = parent.getResources().getIdentifier("sailor_security_warning", "string", parent.getPackageName());
                int continueId = parent.getResources().getIdentifier("sailor_ssl_continue", "string", parent.getPackageName());
                SslProceedClickListener proceedListener = new SslProceedClickListener(this, handler);
                int viewTextId = parent.getResources().getIdentifier("sailor_view_certificate", "string", parent.getPackageName());
                SslCertificateClickListener certificateClickListener = new SslCertificateClickListener(this, view, handler, error);
                int cancelTextId = parent.getResources().getIdentifier("sailor_common_cancel", "string", parent.getPackageName());
                SslCancelClickListener cancelClickListener = new SslCancelClickListener(this, handler);
                SslCancelListener cancelListener = new SslCancelListener(this, handler);
                new AlertDialog.Builder(parent).setTitle(titleId)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setView(v)
                        .setPositiveButton(continueId, proceedListener)
                        .setNeutralButton(viewTextId, certificateClickListener)
                        .setNegativeButton(cancelTextId, cancelClickListener)
                        .setOnCancelListener(cancelListener)
                        .show();
            } else {
                handler.cancel();
            }
        } catch (Exception e) {
            // Only prints the trace; the handler receives no call from this path.
            e.printStackTrace();
        }
    }

    /**
     * Constant name reported for this feature to SailorFeature callers.
     */
    @Override
    public String getName() {
        return "SSL";
    }
}
