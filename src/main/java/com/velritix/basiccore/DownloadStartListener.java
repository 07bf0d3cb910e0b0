/*
 * Answers a WebView download start. While a program runs, the URL and content disposition are
 * offered to Run's pending DOWNLOAD requests, and owner.schedulePost is called only when one of
 * them is fulfilled.
 */
package com.velritix.basiccore;

import android.webkit.DownloadListener;

final class DownloadStartListener implements DownloadListener {
    final Run owner;

    DownloadStartListener(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition,
                                      String mimetype, long contentLength) {
        if (Run.running && Run.fulfillPendingFiles("DOWNLOAD", url, contentDisposition)) {
            owner.schedulePost();
        }
    }
}
