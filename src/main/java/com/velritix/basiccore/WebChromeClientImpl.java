package com.velritix.basiccore;

import android.webkit.WebChromeClient;

/**
 * Chrome client that holds the owning Run and overrides nothing; the constructor taking a byte
 * only forwards to the private one.
 */
final class WebChromeClientImpl extends WebChromeClient {
    final Run owner;

    private WebChromeClientImpl(final Run run) {
        super();
        this.owner = run;
    }

    WebChromeClientImpl(final Run run, final byte ignored) {
        this(run);
    }
}
