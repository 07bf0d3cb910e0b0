package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.braritix.kniffel.AutoRun;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoRunTest {

    @Test
    public void packagedProgramUnpacksItsDataOnceAndPrintsIt() throws Exception {
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        new Host(new BufferedReader(new StringReader("")), new PrintStream(shown, true, "UTF-8")).autoRun(20000);
        assertEquals("Hello from the packaged program.\nThe data folder was unpacked from res/raw/data.\n", shown.toString("UTF-8"));
        File base = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Kniffel");
        assertTrue(new File(base, "greeting.txt").isFile());
        assertFalse(new File(base, "data.zip").exists());

        // The version file is current now and the folder exists: the second start unpacks nothing.
        Intent next = shadowOf(Robolectric.buildActivity(AutoRun.class).setup().get()).getNextStartedActivity();
        assertNull(next.getBundleExtra("com.velritix.basic.EXECUTABLE").getString("data_zip_name"));
        assertFalse(new File(base, "data.zip").exists());
    }

    @Test
    public void anUpgradeStartsTheProgramWhenTheDataArchiveIsStillThere() throws Exception {
        File base = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Kniffel");
        assertTrue(base.mkdirs());
        Files.write(new File(base, "data.zip").toPath(), new byte[] {1});
        // No version file is stored yet, so the installed version counts as an upgrade.
        Intent next = shadowOf(Robolectric.buildActivity(AutoRun.class).setup().get()).getNextStartedActivity();
        assertEquals("data.zip", next.getBundleExtra("com.velritix.basic.EXECUTABLE").getString("data_zip_name"));
    }
}
