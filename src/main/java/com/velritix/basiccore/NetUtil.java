/*
 * Static network helpers: a reachability check, a HEAD request timer, GET and form POST calls that
 * return the body as text, a file download that sends the WebView cookies and tracks progress,
 * cookie get and set, and a local IPv4 lookup. Caught failures return an empty string, -1 or false
 * and leave a message in a single shared error slot. That slot keeps the first error until
 * takeLastError reads and clears it. Every URL-taking method except getCookie2 passes its URL
 * through withHttpPrefix first.
 */
package com.velritix.basiccore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class NetUtil {
    /**
     * Null means no error is pending; recordError decides which message is kept.
     */
    private static String lastError = null;

    /**
     * Fraction done for the current or last downloadFile call. It is reset to 0 at the start and
     * set to 1.0 on success.
     */
    private static double downloadProgress = 0.0;

    /**
     * Returns the first non-loopback address, in interface order, whose text has exactly three
     * dots. It returns an empty string when none matches, and an enumeration error is recorded.
     */
    public static String localIpAddress() {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                Enumeration<InetAddress> addrs = ifaces.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress()) {
                        String ip = addr.getHostAddress().toString();
                        int j = 0;
                        int i = 0;
                        while ((j = ip.indexOf('.', j)) >= 0) {
                            j++;
                            i++;
                        }
                        // three dots: a dotted IPv4 address
                        if (i == 3) return ip;
                    }
                }
            }
        } catch (Exception e) {
            recordError(e.toString());
        }
        return "";
    }

    /**
     * Times an HTTP HEAD request in milliseconds, with connection set-up included. It returns -1
     * when there is no active network or the URL is null or empty.
     */
    public static int pingTime(Context ctx, String url) {
        if (!isNetworkAvailable(ctx)) return -1;
        if (url == null) return -1;
        if (url.length() <= 0) return -1;

        url = withHttpPrefix(url);
        int result = 0;
        HttpURLConnection con = null;
        long t1 = System.currentTimeMillis();
        try {
            URL u = new URL(url);
            con = (HttpURLConnection) u.openConnection();
            con.setRequestMethod("HEAD");
            result = con.getResponseCode();
        } catch (Exception e) {
            result = 0;
            recordError(e.toString());
        } finally {
            if (con != null) con.disconnect();
        }
        // Any status other than 200, and any exception (which sets result to 0), maps to -1.
        return result == HttpURLConnection.HTTP_OK
                ? (int) (System.currentTimeMillis() - t1) : -1;
    }

    /**
     * Returns the pending error and clears it, or an empty string when none is pending.
     */
    public static String takeLastError() {
        String msg = "";
        if (lastError == null) return msg;
        msg = lastError;
        lastError = null;
        return msg;
    }

    public static String withHttpPrefix(String url) {
        if (url.length() <= 0) return url;
        String prefix = "http://";
        if (url.regionMatches(true, 0, prefix, 0, prefix.length())) return url;
        // Only field 0 split at '?' is checked, so a colon that appears only after the '?' does
        // not stop the prefix.
        String base = DelimitedText.getField(url, 0, '?');
        if (base.contains(":")) return url;
        return prefix + url;
    }

    /**
     * Stores cookieText for the prefixed URL in the shared WebView cookie store, after starting a
     * cookie sync.
     */
    public static void setCookie2(Context ctx, String url, String cookieText) {
        url = withHttpPrefix(url);
        CookieSyncManager.createInstance(ctx);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setCookie(url, cookieText);
    }

    /**
     * True when the system reports an active network.
     */
    private static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null;
    }

    /**
     * Saves url to the file dest, sending the WebView cookies stored for that URL, and returns
     * true on success. It returns false with a recorded error when offline, when dest is an
     * existing file and overwrite is false, or on any exception.
     */
    public static boolean downloadFile(Context ctx, String url, String dest, boolean overwrite) {
        downloadProgress = 0.0;
        if (!isNetworkAvailable(ctx)) {
            recordError("No Network Connection.");
            return false;
        }
        // Clears any older error so a failure below is the one recorded. The offline return above
        // comes before this step, so there an older error is kept instead of the new message.
        takeLastError();
        url = withHttpPrefix(url);
        CookieSyncManager.createInstance(ctx);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        String cs = cookieManager.getCookie(url);
        try {
            URL u = new URL(url);
            URLConnection uc = u.openConnection();
            uc.addRequestProperty("Cookie", cs);
            uc.connect();
            File f = new File(dest);
            // A dest that is not an existing file is always written; an existing file is written
            // only when overwrite is true.
            if (overwrite || !f.isFile()) {
                InputStream is = uc.getInputStream();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    double total = 0.0;
                    double maxSize = (double) uc.getContentLength();
                    // unknown length: assume a nominal size for the progress value
                    if (maxSize <= 0.0) maxSize = 10000000;
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buff)) > 0) {
                        fos.write(buff, 0, len);
                        total += len;
                        // For example, 2,500,000 bytes read of a 10,000,000-byte body gives 0.25.
                        downloadProgress = total / maxSize;
                    }
                    fos.flush();
                    // Forces the bytes to storage before success is reported.
                    fos.getFD().sync();
                    fos.close();
                    downloadProgress = 1.0;
                    return true;
                } finally {
                    // A second close of a FileOutputStream does nothing, so this only matters when
                    // an exception skipped the close above.
                    if (fos != null) fos.close();
                    is.close();
                }
            } else recordError("File exists and overwrite not allowed.");
        } catch (Exception e) {
            recordError(e.toString());
        }
        return false;
    }

    /**
     * Returns the cookies for url exactly as given, without withHttpPrefix, or an empty string
     * when none are stored.
     */
    public static String getCookie2(Context ctx, String url) {
        CookieSyncManager.createInstance(ctx);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        String result = cookieManager.getCookie(url);
        if (result == null) result = "";
        return result;
    }

    /**
     * Sends data as a URL-encoded form POST and returns the reply body. It returns an empty string
     * when offline, when countFields finds no '&' fields, when the body is empty, or on error.
     */
    public static String postForm(Context ctx, String url, String data) {
        if (!isNetworkAvailable(ctx)) return "";
        url = withHttpPrefix(url);
        String result = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        try {
            int count = DelimitedText.countFields(data, '&');
            if (count > 0) {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(count);
                // Each '&' field splits at '=' into a key and a value, so a=1&b=2 gives the pairs
                // (a,1) and (b,2), which the entity then URL-encodes.
                for (int i = 0; i < count; i++) {
                    String s = DelimitedText.getField(data, i, '&');
                    String k = DelimitedText.getField(s, 0, '=');
                    String v = DelimitedText.getField(s, 1, '=');
                    pairs.add(new BasicNameValuePair(k, v));
                }
                post.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = client.execute(post);
                // The body is decoded with the response's charset, ISO-8859-1 when it names none; the
                // stream is closed after reading.
                String body = EntityUtils.toString(response.getEntity(), HTTP.DEFAULT_CONTENT_CHARSET);
                if (body.length() > 0) result = body;
            }
        } catch (Exception e) {
            recordError(e.toString());
        }
        return result;
    }

    // keeps the first error until it is taken; null clears it
    private static void recordError(String errMsg) {
        if (lastError == null || errMsg == null) lastError = errMsg;
    }

    /**
     * Returns the GET body of the prefixed URL. It returns an empty string when offline, when the
     * body is empty, or on a recorded error.
     */
    public static String httpGet(Context ctx, String url) {
        if (!isNetworkAvailable(ctx)) return "";
        url = withHttpPrefix(url);
        String result = "";
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            // The body is decoded with the response's charset, ISO-8859-1 when it names none; the
            // stream is closed after reading.
            String body = EntityUtils.toString(response.getEntity(), HTTP.DEFAULT_CONTENT_CHARSET);
            if (body.length() > 0) result = body;
        } catch (Exception e) {
            recordError(e.toString());
        }
        return result;
    }
}
