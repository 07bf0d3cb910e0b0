package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void writesReadsCopiesRenamesAndZipsInTheDataFolder() throws Exception {
        String shown = Programs.run("OPEN 1, \"a.txt\", \"w\"\nWRITELN 1, \"one\"\nWRITE 1, \"two\"\nCLOSE 1\n"
                + "COPY \"a.txt\", \"b.txt\"\nRENAME \"b.txt\", \"c.txt\"\n"
                + "PRINT ISFILE(\"a.txt\"); ISFILE(\"b.txt\"); ISFILE(\"c.txt\"); GETFILESIZE(\"c.txt\")\n"
                + "OPEN 2, \"c.txt\", \"r\"\nREADFILEA 2, L$()\nPRINT L$(1); EOF(2)\nCLOSE 2\n"
                + "MKDIR \"d\"\nDIM N$(0)\nN$(0) = \"c.txt\"\nZIP \"d/z.zip\", N$()\nUNZIP \"d/z.zip\", \"d\"\n"
                + "PRINT ISFILE(\"d/c.txt\")\n");
        assertEquals("1018\ntwo1\n1\n", shown);
    }

    @Test
    public void chdirGoesIntoAFolderOfTheCurrentFolderAndSlashBackToTheRoot() throws Exception {
        String shown = Programs.run("MKDIR \"outer\"\nCHDIR \"outer\"\nMKDIR \"inner\"\nCHDIR \"inner\"\n"
                + "OPEN 1, \"leaf.txt\", \"w\"\nCLOSE 1\nCHDIR \"/\"\nPRINT ISFILE(\"outer/inner/leaf.txt\")\n");
        assertEquals("1\n", shown);
    }

    @Test
    public void namesLeavingTheFolderAndBadFileNumbersAreRefused() throws Exception {
        String shown = Programs.run("OPEN 1, \"../x.txt\", \"w\"\n", "Exit");
        assertTrue(shown, shown.contains("Invalid file name"));
        shown = Programs.run("OPEN 11, \"x.txt\", \"w\"\n", "Exit");
        assertTrue(shown, shown.contains("Invalid file number"));
    }

    @Test
    public void rootDirOnNeedsTheRootDataSetting() throws Exception {
        String program = "ROOTDIR ON\nOPEN 1, \"r.txt\", \"w\"\nCLOSE 1\nPRINT \"ok\"\n";
        String shown = Programs.run(program, "Exit");
        assertTrue(shown, shown.contains("Root data directory is not enabled in the settings"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("rootdata", true).commit();
        assertEquals("ok\n", Programs.run(program));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "r.txt").isFile());
    }

    @Test
    public void unzipRefusesEntriesOutsideTheTarget() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "zip");
        File target = new File(dir, "out");
        assertTrue(target.mkdirs());
        File zip = new File(dir, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write(1);
        }
        try {
            ZipUtils.unzip(zip.getPath(), target.getPath());
            throw new AssertionError("unzipped outside the target");
        } catch (java.io.IOException expected) {
            assertFalse(new File(dir, "evil.txt").exists());
        }
    }
}
