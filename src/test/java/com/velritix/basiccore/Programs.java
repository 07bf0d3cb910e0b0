package com.velritix.basiccore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Runs a BASIC program through Run, as ./start does, for the tests (inside a Robolectric test). */
final class Programs {

    private Programs() {
    }

    /** Runs the program text; the answers are the lines typed into its dialogs. Returns what it showed. */
    static String run(String program, String... answers) throws Exception {
        File dir = Files.createTempDirectory("bas").toFile();
        File source = new File(dir, "test.bas");
        Files.write(source.toPath(), program.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        Host host = new Host(new BufferedReader(new StringReader(String.join("\n", answers))),
                new PrintStream(shown, true, "UTF-8"));
        host.run(source.getAbsolutePath(), null, 20000);
        return shown.toString("UTF-8");
    }
}
