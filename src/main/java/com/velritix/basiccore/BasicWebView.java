/*
 * A WebView whose loadUrl does nothing outside browser mode and, inside it, routes each URL by
 * prefix: javascript: runs in the page, mailto: becomes an email send intent, YouTube schemes open
 * an external viewer, and the words RELOAD and BACK act as commands. Any other URL is first
 * offered to a running program through Run.fulfillPendingFiles. Only if the program does not take
 * it, and no HTML input is waiting, is it stored in Run.pendingBrowserUrl and loaded, which
 * reloadLastUrl can later replay.
 */
package com.velritix.basiccore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

public final class BasicWebView extends WebView {
    final Run owner;

    public BasicWebView(final Run run, final Context context) {
        super(context);
        this.owner = run;
    }

    /**
     * Loads again the last URL stored by loadUrl's ordinary path; nothing happens before such a
     * URL exists.
     */
    public final void reloadLastUrl() {
        if (Run.pendingBrowserUrl != null) {
            super.loadUrl(Run.pendingBrowserUrl);
        }
    }

    public final void loadUrl(final String url) {
        if (Run.browserMode) {
            // regionMatches with ignoreCase true compares only the first 11 characters without
            // regard to case, so "JavaScript:..." also goes straight to the page.
            if (url.regionMatches(true, 0, "javascript:", 0, 11)) {
                super.loadUrl(url);
            } else if (url.regionMatches(true, 0, "mailto:", 0, 7)) {
                String address = url.substring(7).trim();
                String subject = "";
                String body = "";
                if (address.contains("?")) {
                    String query = DelimitedText.getField(address, 1, '?');
                    address = DelimitedText.getField(address, 0, '?');
                    int count = DelimitedText.countFields(query, '&');
                    for (int i = 0; i < count; i++) {
                        String pair = DelimitedText.getField(query, i, '&');
                        String key = DelimitedText.getField(pair, 0, '=');
                        if (key.equalsIgnoreCase("subject")) {
                            subject = DelimitedText.getField(pair, 1, '=');
                        } else if (key.equalsIgnoreCase("body")) {
                            body = DelimitedText.getField(pair, 1, '=');
                        }
                    }
                }

                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{address});
                    // Subject and body extras are added only when non-empty, so a bare address
                    // yields an intent carrying just the recipient.
                    if (subject.length() > 0) {
                        intent.putExtra("android.intent.extra.SUBJECT", subject);
                    }

                    if (body.length() > 0) {
                        intent.putExtra("android.intent.extra.TEXT", body);
                    }

                    intent.setType("plain/text");
                    Run.context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(Run.context, Run.resources.getString(
                            R.string.email_app_not_installed), 1).show();
                }
            } else if (!url.regionMatches(true, 0, "vnd.youtube:", 0, 12) &&
                    !url.regionMatches(true, 0, "youtube:", 0, 8)) {
                if (url.equalsIgnoreCase("RELOAD")) {
                    this.reload();
                } else if (url.equalsIgnoreCase("BACK")) {
                    this.goBack();
                } else if (Run.running && Run.fulfillPendingFiles("URL", url, "")) {
                    this.stopLoading();
                    this.owner.schedulePost();
                } else if (!Run.htmlInputWaiting) {
                    Run.pendingBrowserUrl = new String(url);
                    super.loadUrl(url);
                }
            } else {
                // vnd.youtube: and youtube: URLs go to the system as an ACTION_VIEW intent, so
                // another app must handle them.
                try {
                    this.owner.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(Run.context, Run.resources.getString(
                            R.string.youtube_app_not_installed), 1).show();
                }
            }
        }

    }

    /**
     * A NullPointerException from the WebView's focus handling is swallowed and the focus change
     * is ignored.
     */
    public final void onWindowFocusChanged(final boolean hasWindowFocus) {
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException nullpointerexception) {
            return;
        }
    }

    public final boolean performClick() {
        return super.performClick();
    }
}
