package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** Stands in for the device's media provider, which turns the camera app's file Uri into a content Uri. */
    public static class Media extends android.content.ContentProvider {
        static final List<String> scanned = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override
        public android.os.Bundle call(String authority, String method, String arg, android.os.Bundle extras) {
            scanned.add(String.valueOf(extras == null ? arg : extras.get(Intent.EXTRA_STREAM)) + arg);
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
    }

    private final List<String> saved = new ArrayList<>();
    private final List<String> flash = new ArrayList<>();

    /** Does the device's part for AutomaticCamera: its surface, the delay, and the camera's JPEG. */
    private Instrumentation.ActivityResult automaticCamera(Intent intent) throws Exception {
        AutomaticCamera camera = Robolectric.buildActivity(AutomaticCamera.class, intent).setup().get();
        SurfaceView view = camera.findViewById(R.id.surface_camera);
        camera.surfaceCreated(view.getHolder());
        camera.surfaceChanged(view.getHolder(), 0, 640, 480);
        flash.add(camera.camera.getParameters().getFlashMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Integer.parseInt(intent.getStringExtra("com.velritix.basic.AutoCamera.PhotoDelay"))));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Camera.PictureCallback taken = ReflectionHelpers.getField(camera.camera, "mJpegCallback");
        taken.onPictureTaken(jpeg.toByteArray(), camera.camera);
        assertTrue(camera.isFinishing());
        saved.add(camera.fileName);
        return new Instrumentation.ActivityResult(shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void takesPhotosAndScansThroughTheOtherAppsAndTheAutomaticCamera() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        OtherApps.install(new Intent("android.media.action.IMAGE_CAPTURE"));
        OtherApps.install(new Intent("com.google.zxing.client.android.SCAN"));
        List<Integer> results = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        String shown = OtherApps.run("TAKEPHOTO \"snap.jpg\"\nPRINT \"photo\"\n"
                + "SCANBARCODE \"qr_code_mode\", F$, T$\nPRINT F$; \"/\"; T$\n"
                + "TAKEPHOTOAUTO \"auto.png\", 2, 80, 500\nTAKEPHOTOAUTO \"auto.jpg\"\nPRINT \"auto\"\n", (run, intent) -> {
            try {
                if (intent.getComponent() != null) {
                    Instrumentation.ActivityResult result = automaticCamera(intent);
                    results.add(result.getResultCode());
                    return result;
                }
                if (intent.getAction().equals("android.media.action.IMAGE_CAPTURE")) {
                    asked.add(String.valueOf(intent.getParcelableExtra("output")));
                    return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
                }
                asked.add(intent.getStringExtra("SCAN_MODE"));
                return new Instrumentation.ActivityResult(Activity.RESULT_OK,
                        new Intent().putExtra("SCAN_RESULT_FORMAT", "QR_CODE").putExtra("SCAN_RESULT", "hello"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("photo\nQR_CODE/hello\nauto\n", shown.replaceAll("(?m)^\\[.*\n", ""));
        assertEquals(List.of("content://media/external/images/media/1", "QR_CODE_MODE"), asked);
        assertTrue(Media.scanned.toString(), Media.scanned.size() == 1 && Media.scanned.get(0).contains("/snap.jpg"));
        assertEquals(List.of("off", "auto"), flash);
        assertEquals(List.of(Activity.RESULT_OK, Activity.RESULT_OK), results);
        byte[] png = Files.readAllBytes(new File(saved.get(0)).toPath());
        byte[] jpg = Files.readAllBytes(new File(saved.get(1)).toPath());
        assertTrue(png[1] == 'P' && png[2] == 'N' && png[3] == 'G' && (jpg[0] & 0xff) == 0xFF && (jpg[1] & 0xff) == 0xD8);
    }

    @Test
    public void withoutTheAppsTheProgramGoesOnAndBadOptionsAreErrors() throws Exception {
        String shown = Programs.run("TAKEPHOTO \"snap.jpg\"\nSCANBARCODE \"PRODUCT_MODE\", F$, T$\nPRINT \"on \"; F$\n"
                + "TAKEPHOTOAUTO \"a.png\", 0, 101\n");
        assertTrue(shown, shown.contains("[toast] Could not launch the camera") && shown.contains("on TOKEN_NOT_FOUND\n")
                && shown.contains("[toast] The ZXing barcode scanner is not installed") && shown.contains("Invalid photo quality"));
        shown = Programs.run("TAKEPHOTOAUTO \"a.png\", 0, 100, 24\n");
        assertTrue(shown, shown.contains("Invalid photo delay"));
        shown = Programs.run("SCANBARCODE \"SOME_MODE\", F$, T$\n");
        assertTrue(shown, shown.contains("Invalid barcode scan mode"));
    }
}
