package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlBrowserTest {

    @Test
    public void loadsPagesAndTakesAFormPost() throws Exception {
        String shown = Programs.run(String.join("\n",
                "PRINT HTMLUNESCAPE$(\"caf&eacute; &amp; cr&egrave;me\")",
                "OPEN 1, \"page.html\", \"w\"",
                "WRITELN 1, \"<form name='order' action='save'><input name='who'></form>\"",
                "CLOSE 1",
                "HTMLBROWSER ON",
                "HTMLLOADURL \"example.com\"",
                "HTMLLOADFILE \"page.html\"",
                "HTMLINPUT T$, N$, D$",
                "HTMLBROWSER OFF",
                "PRINT T$; \"|\"; N$; \"|\"; UTF8TOSTRING$(D$)", ""),
                ":form save order who=Tom%20%26%20Jerry");
        assertEquals("caf\u00e9 & cr\u00e8me\nsave|order|who=Tom & Jerry\n", shown);
    }

    @Test
    public void linksAndTheBackKeyAnswerHtmlInputAndPagesGetTheFormScript() throws Exception {
        List<Object> seen = new ArrayList<>();
        // The engine finishes the page; then the user, each time HTMLINPUT waits: first a mail link,
        // a YouTube link and a web link, then the back key.
        Thread user = new Thread(() -> {
            try {
                whenHtmlInputWaits(() -> {
                    WebView view = (WebView) ((ViewGroup) ((Run) Run.context).findViewById(android.R.id.content)).getChildAt(0);
                    shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
                    seen.add(shadowOf(view).getLastLoadedUrl());
                    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:ann@example.com?subject=Hi&body=Yo");
                    seen.add(shadowOf((Run) Run.context).getNextStartedActivity());
                    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "youtube:abc");
                    seen.add(shadowOf((Run) Run.context).getNextStartedActivity());
                    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/next.html");
                    return null;
                });
                whenHtmlInputWaits(() -> ((Run) Run.context).onKeyDown(KeyEvent.KEYCODE_BACK,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        user.start();
        OtherApps.install(new Intent(Intent.ACTION_SEND).setType("plain/text"));
        OtherApps.install(new Intent(Intent.ACTION_VIEW, Uri.parse("youtube:abc")));
        String shown = Programs.run(String.join("\n",
                "HTMLBROWSER ON",
                "HTMLLOADDATA \"<p>Hello</p>\"",
                "HTMLINPUT A$, B$, C$",
                "HTMLINPUT X$, Y$, Z$",
                "HTMLBROWSER OFF",
                "PRINT A$; \"|\"; B$; \"|\"; C$; \"|\"; X$; \"|\"; Y$; \"|\"; Z$", ""));
        user.join(1000);
        assertEquals("URL|http://example.com/next.html||BACK||\n", shown.replaceAll("(?m)^\\[activity\\].*\n", ""));
        String script = (String) seen.get(0);
        assertTrue(script, script.startsWith("javascript:(function() { ") && script.contains("Velritix_Intercept.processFormData("));
        Intent mail = (Intent) seen.get(1);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Yo", mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent video = (Intent) seen.get(2);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("youtube:abc", video.getDataString());
    }

    @Test
    public void browserStatementsNeedTheBrowserAndAnExistingFile() throws Exception {
        String outside = Programs.run("HTMLLOADDATA \"<p>x</p>\"\n");
        assertTrue(outside, outside.contains("Not in browser mode"));
        String missing = Programs.run("HTMLBROWSER ON\nHTMLLOADFILE \"none.html\"\n");
        assertTrue(missing, missing.contains("File not found"));
    }

    /** Waits until HTMLINPUT waits, runs the action on the main thread, and waits until it is answered. */
    private static void whenHtmlInputWaits(Callable<Object> action) throws Exception {
        Field waiting = Run.class.getDeclaredField("browserVarOne");
        waiting.setAccessible(true);
        Object pending;
        while ((pending = waiting.get(null)) == null) Thread.sleep(5);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                action.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        while (waiting.get(null) == pending) Thread.sleep(5);
    }
}
