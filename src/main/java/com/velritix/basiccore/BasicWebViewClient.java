/*
 * Web client that reads the raw resource forminjectcode into a string once at construction and,
 * after each page finishes, runs it as an immediately invoked JavaScript function. Link navigation
 * is loaded back into the same view.
 */
package com.velritix.basiccore;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

final class BasicWebViewClient extends WebViewClient {
    final Run owner;
    private String injectedCode = "";

    public BasicWebViewClient(final Run run) {
        super();
        this.owner = run;
        this.injectedCode = "";

        try {
            InputStream stream = this.owner.getBaseContext().getResources()
                    .openRawResource(R.raw.forminjectcode);
            StringBuilder builder = new StringBuilder();

            // Each byte is appended as a char of the same value, 0 to 255, until read returns a
            // negative value at end of stream.
            while (true) {
                int read = stream.read();
                if (read < 0)
                    break;
                builder.append((char) read);
            }
            stream.close();
            if (builder.length() > 0)
                this.injectedCode = builder.toString();
        } catch (IOException e) {
            return;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Wrapping the code in a function call keeps its top-level variables out of the page's
        // global scope.
        view.loadUrl("javascript:(function() { " + this.injectedCode + "})()");
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.setVerticalScrollBarEnabled(false);
        view.loadUrl(url);
        return true;
    }
}
