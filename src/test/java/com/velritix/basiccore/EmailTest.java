package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** SENDEMAILAUTO against GreenMail's SMTPS on 127.0.0.1, and SENDEMAIL's intent. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // GreenMail's SMTPS socket wants the JDK's TLS
public class EmailTest {

    private GreenMail mail;
    private SSLContext trusted;

    @Before
    public void start() throws Exception {
        // The code opens SMTPS through the default SSL socket factory: trust GreenMail's certificate.
        trusted = SSLContext.getDefault();
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        mail.start();
        mail.setUser("bob@127.0.0.1", "bob", "secret");
        System.setProperty("basiccore.smtp", "127.0.0.1:" + mail.getSmtps().getPort());
        SSLContext greenMail = SSLContext.getInstance("TLS");
        greenMail.init(null, new TrustManager[] {new com.icegreen.greenmail.util.DummyTrustManager()}, null);
        SSLContext.setDefault(greenMail);
        File data = new File(Settings.getStorageDir(RuntimeEnvironment.getApplication()), "Velritix.Basic/Data");
        data.mkdirs();
        Files.write(new File(data, "a.txt").toPath(), "file a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "b.txt").toPath(), "file b".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stop() {
        SSLContext.setDefault(trusted);
        System.clearProperty("basiccore.smtp");
        mail.stop();
    }

    @Test
    public void sendEmailAutoSendsBodyAndAttachmentsOverSmtp() throws Exception {
        String shown = Programs.run("R=0\nSENDEMAILAUTO \"bob\",\"secret\",\"bob@127.0.0.1\","
                + "\"ann@127.0.0.1,joe@127.0.0.1\",\"Hi\",\"Body text\",\"a.txt,b.txt\",R\nPRINT R\n");
        assertEquals("1\n", shown);
        MimeMessage[] got = mail.getReceivedMessages();
        assertEquals(2, got.length);
        assertEquals("Hi", got[0].getSubject());
        assertEquals("bob@127.0.0.1", got[0].getFrom()[0].toString());
        Multipart parts = (Multipart) got[0].getContent();
        assertEquals(3, parts.getCount());
        assertEquals("file a", parts.getBodyPart(0).getContent());
        assertEquals("Body text", parts.getBodyPart(2).getContent());
    }

    @Test
    public void sendFailureIsReported() throws Exception {
        String shown = Programs.run("R=0\nSENDEMAILAUTO \"bob\",\"secret\",\"bob@127.0.0.1\","
                + "\"ann@127.0.0.1\",\"Hi\",\"Body\",\"missing.txt\",R\nPRINT R\n");
        assertTrue(shown, shown.contains("Error sending e-mail"));
        assertEquals(0, mail.getReceivedMessages().length);
        shown = Programs.run("R$=\"\"\nSENDEMAILAUTO \"bob\",\"secret\",\"bob@127.0.0.1\",\"ann@127.0.0.1\",\"Hi\",\"Body\",\"\",R$\n");
        assertTrue(shown, shown.contains("Incorrect e-mail result variable"));
    }

    @Test
    public void sendEmailStartsTheMailAppWithAttachments() throws Exception {
        OtherApps.install(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("plain/text"));
        Intent[] sent = new Intent[1];
        String shown = OtherApps.run("SENDEMAIL \"ann@x.org,joe@x.org\",\"\",\"\",\"Hi\",\"Body\",\"a.txt,b.txt\"\n"
                + "PRINT \"back\"\n", (activity, intent) -> {
                    sent[0] = intent;
                    return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
                });
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent[0].getAction());
        assertArrayEquals(new String[] {"ann@x.org", "joe@x.org"}, sent[0].getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", sent[0].getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> files = sent[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        assertTrue(files.get(1).toString(), files.get(1).toString().endsWith("/Velritix.Basic/Data/b.txt"));
        assertTrue(shown, shown.endsWith("back\n"));
    }
}
