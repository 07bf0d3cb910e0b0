package com.velritix.basiccore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (./start): runs Host on one program under Robolectric, with standard input and output.
 * Usage: Start [--compile NAME] [--timeout SECONDS] FILE.bas, or Start --autorun [--timeout SECONDS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--compile")) System.setProperty("start.compile", args[++i]);
            else if (args[i].equals("--timeout")) System.setProperty("start.timeout", args[++i]);
            else if (args[i].equals("--autorun")) System.setProperty("start.autorun", "true");
            else System.setProperty("start.file", new File(args[i]).getAbsolutePath());
        }
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The device's media player plays any file: each one is 1 s long and prepares at once.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Host host = new Host(new BufferedReader(new InputStreamReader(System.in)), System.out);
        String compile = System.getProperty("start.compile");
        long timeout = 1000L * Long.parseLong(System.getProperty("start.timeout", "30"));
        if (System.getProperty("start.autorun") != null) {
            host.autoRun(timeout);
            return;
        }
        host.run(System.getProperty("start.file"), compile, timeout);
        if (compile != null && host.compiled != null && host.compiled.isFile()) {
            File copy = new File(compile).getAbsoluteFile();
            Files.copy(host.compiled.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("[iCode copied to " + copy + "]");
        }
    }
}
