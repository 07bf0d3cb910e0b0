package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HTTP statements and functions against this test's own server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", x -> reply(x, "hello"));
        server.createContext("/echo", x -> reply(x, x.getRequestMethod() + " "
                + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        server.createContext("/cookie", x -> reply(x, String.valueOf(x.getRequestHeaders().getFirst("Cookie"))));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange x, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(200, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    @Test
    public void getPostCookiesDownloadAndPing() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String shown = Programs.run("A$=\"\"\n"
                + "HTTPGET \"" + base + "/hello\",A$\nPRINT A$\n"
                + "HTTPPOST \"" + base + "/echo\",\"name=Ann&x=1\",A$\nPRINT A$\n"
                + "HTTPSETCOOKIE \"" + base + "\",\"k=v\"\nPRINT HTTPGETCOOKIE$(\"" + base + "\")\n"
                + "HTTPDOWNLOAD \"" + base + "/cookie\",\"dl.txt\",1\n"
                + "IF NETPING(\"" + base + "/hello\")>=0 THEN PRINT \"ping\"\n"
                + "HTTPGET \"http://127.0.0.1:" + closed + "/\",A$\nPRINT \"[\"; A$; \"]\"\n"
                + "PRINT HTTPGETERROR$()\nPRINT \"[\"; HTTPGETERROR$(); \"]\"\n");
        assertTrue(shown, shown.startsWith("hello\nPOST name=Ann&x=1\nk=v\nping\n[]\n"));
        assertTrue(shown, shown.contains("Connection refused\n[]\n"));
        File dl = new File(Settings.getStorageDir(RuntimeEnvironment.getApplication()), "Velritix.Basic/Data/dl.txt");
        assertEquals("k=v", new String(Files.readAllBytes(dl.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void resultMustBeAStringVariable() throws Exception {
        String shown = Programs.run("HTTPGET \"" + base + "/hello\",N\n");
        assertTrue(shown, shown.contains("Type mismatch"));
    }
}
