package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundVideoTest {

    /** Puts a media file into the program's data folder; Robolectric's player knows it with this length. */
    private static void mediaFile(String name, int millis) throws Exception {
        File data = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data");
        data.mkdirs();
        Files.write(new File(data, name).toPath(), new byte[] {0});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileHelper.normalizePath(data + "//" + name)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    @Test
    public void soundChannelsPlayLoopPauseStopAndEnd() throws Exception {
        mediaFile("a.mp3", 1000);
        mediaFile("short.mp3", 30);
        String shown = Programs.run("PLAYAUDIO 1, \"a.mp3\"\n"
                + "PRINT ISAUDIOPLAYING(1); GETAUDIODURATION(1)\n"
                + "SETAUDIOLOOP 1 ON\n"
                + "PRINT ISAUDIOPLAYING(1) = 1; ISAUDIOLOOPING(1)\n"
                + "SETAUDIOLOOP 1 OFF\n"
                + "PRINT ISAUDIOLOOPING(1)\n"
                + "PAUSEAUDIO 1\n"
                + "PRINT ISAUDIOPLAYING(1)\n"
                + "RESUMEAUDIO 1\n"
                + "SETAUDIOVOLUME 1, 0.5, 0.5\n"
                + "PRINT ISAUDIOPLAYING(1)\n"
                + "STOPAUDIO 1\n"
                + "PRINT ISAUDIOPLAYING(1); GETAUDIODURATION(1)\n"
                + "PLAYAUDIO 10, \"short.mp3\", 1, 0.8, 0.2\n"
                + "PRINT ISAUDIOPLAYING(10)\n"
                + "RESUMEAUDIO 10\n"
                + "DO\nLOOP UNTIL ISAUDIOPLAYING(10) = 0\n"
                + "PRINT GETAUDIODURATION(10)\n");
        assertEquals("11000\n11\n0\n0\n1\n00\n0\n0\n", shown);
    }

    @Test
    public void badChannelFileAndVolumeAreReported() throws Exception {
        mediaFile("a.mp3", 1000);
        assertTrue(Programs.run("PLAYAUDIO 11, \"a.mp3\"\n").contains("Invalid audio channel"));
        assertTrue(Programs.run("PLAYAUDIO 1, \"none.mp3\"\n").contains("Invalid audio file"));
        assertTrue(Programs.run("PLAYAUDIO 1, \"a.mp3\"\nSETAUDIOVOLUME 1, 2, 0.5\n").contains("Invalid volume"));
    }

    @Test
    public void videoPlaysInTheRunScreenUntilItEnds() throws Exception {
        mediaFile("v.mp4", 1000);
        // An installed YouTube app: while the program waits for it, the video is checked and ended.
        OtherApps.install(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://abc")));
        List<String> seen = new ArrayList<>();
        String shown = OtherApps.run("PLAYVIDEO \"v.mp4\"\nSETVIDEOPOSITION 300\nPAUSEVIDEO\n"
                + "PRINT GETVIDEOPOSITION()\nPLAYYOUTUBE \"abc\"\nPRINT GETVIDEOPOSITION()\n", (run, intent) -> {
            seen.add(intent.getDataString());
            VideoView view = run.findViewById(R.id.vvVideo);
            assertTrue(shadowOf(view).getVideoPath().endsWith("/Data/v.mp4"));
            assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
            assertEquals(View.VISIBLE, run.findViewById(R.id.llVideo).getVisibility());
            shadowOf(view).getOnCompletionListener().onCompletion(null);
            assertEquals(View.GONE, run.findViewById(R.id.llVideo).getVisibility());
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
        });
        assertEquals(List.of("vnd.youtube://abc"), seen);
        assertTrue(shown, shown.endsWith("\n300\n0\n"));
    }
}
