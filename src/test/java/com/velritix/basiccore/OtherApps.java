package com.velritix.basiccore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BiFunction;

import org.robolectric.RuntimeEnvironment;

/** For the tests: other apps that answer Run's intents, and a run whose started activities they answer. */
final class OtherApps {

    private OtherApps() {
    }

    /** Makes an app answer intents like this one, so that Run can start it. */
    static void install(Intent intent) {
        install(intent, "other.app", "other.app.Main");
    }

    /** Makes the named activity answer intents like this one. */
    static void install(Intent intent, String packageName, String activityName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = activityName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Runs the program as Programs.run does; results answers the activities it starts. Returns what it showed. */
    static String run(String program, BiFunction<Activity, Intent, Instrumentation.ActivityResult> results) throws Exception {
        File source = new File(Files.createTempDirectory("bas").toFile(), "test.bas");
        Files.write(source.toPath(), program.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        Host host = new Host(new BufferedReader(new StringReader("")), new PrintStream(shown, true, "UTF-8"));
        host.results = results;
        host.run(source.getAbsolutePath(), null, 20000);
        return shown.toString("UTF-8");
    }
}
