package com.velritix.basiccore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class AutomaticCamera extends Activity implements android.view.SurfaceHolder.Callback {

	Camera camera;
	private boolean previewStarted = false;
	String fileName = null;
	private String flashMode = null;
	private int photoDelayMs = 2000;
	int quality = 100;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	Context context;
	Resources resources = null;

	Camera.PictureCallback pictureCallback = new PhotoSaveCallback(this);

	private Handler handler = new Handler();

	/**
	 * Sets the cancelled result only; callers must call finish() themselves.
	 */
	void cancelAndFinish() {
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);
	}

	// Meldet dem Aufrufer ein erfolgreiches Ergebnis
	static void setResultOk(AutomaticCamera camera) {
		camera.setResult(RESULT_OK, camera.getIntent());
	}

	// Timer für das verzögerte Auslösen des Fotos
	private Runnable captureTask = new TakePhotoRunnable(this);

	/**
	 * Öffnet die Kamera und setzt ihre Parameter.
	 * 
	 * surfaceCreated kommt vor surfaceChanged
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() opens the first back-facing camera and returns null if there is none,
			// which then fails in the parameter block below.
			camera = Camera.open();
		} catch (Exception e) {
			Toast.makeText(
					context,
					resources.getString(R.string.could_not_open_camera)
							+ " - " + e.getMessage(), Toast.LENGTH_LONG).show();
			camera = null;
			cancelAndFinish();
			finish();
			return;
		}
		// Flash Parameter setzen
		try {
			Camera.Parameters cameraParams = camera.getParameters();
			// flashMode is set by onCreate; any value other than ON, OFF or AUTO leaves the flash
			// setting unchanged.
			if (flashMode.equals("ON"))
				cameraParams.setFlashMode("on");
			else if (flashMode.equals("OFF"))
				cameraParams.setFlashMode("off");
			else if (flashMode.equals("AUTO"))
				cameraParams.setFlashMode("auto");
			cameraParams.set("focus-mode", "infinity");
			// The JPEG quality is fixed at 100 here, regardless of the quality extra.
			cameraParams.set("jpeg-quality", "100");
			camera.setParameters(cameraParams);
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.e("AutomaticCamera", "surfaceCreated - " + e.toString());
			Toast.makeText(
					context,
					resources.getString(R.string.bad_camera_parameters)
							+ " - " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			camera.release();
			camera = null;
			cancelAndFinish();
			finish();
			return;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Runs the setup only once, because surfaceChanged can be called repeatedly, for example
		// on resize.
		if (previewStarted)
			return;
		if (camera == null)
			return;
		try {
			Camera.Parameters cameraparams = camera.getParameters();
			// Erste unterstützte Vorschaugröße nehmen
			List supportedSizes;
			supportedSizes = cameraparams.getSupportedPreviewSizes();

			// Uses the first supported preview size without checking the surface dimensions; an
			// empty list throws and ends the activity.
			Camera.Size size2 = (Camera.Size) supportedSizes.get(0);

			cameraparams.setPreviewSize(size2.width, size2.height);

			camera.setParameters(cameraparams);
			camera.setPreviewDisplay(holder);
			camera.startPreview();

		} catch (Exception e) {
			Log.e("AutomaticCamera", "surfaceChanged - " + e.toString());
			Toast.makeText(
					context,
					resources.getString(R.string.error_camera_preview) + " - "
							+ e.getMessage(), Toast.LENGTH_LONG).show();
			camera.release();
			camera = null;
			cancelAndFinish();
			finish();
			return;
		}
		// Removes any pending capture so that only one delayed photo is scheduled.
		handler.removeCallbacks(captureTask);
		// Foto aufnehmen
		handler.postDelayed(captureTask, photoDelayMs);
		previewStarted = true;
	}

	/**
	 * The camera is not released here.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onCreate(Bundle bu) {
		super.onCreate(bu);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.autocamera);
		context = this;
		resources = this.getResources();
		Intent intent = getIntent();
		fileName = intent
				.getStringExtra("com.velritix.basic.AutoCamera.Filename");
		if (fileName == null) {
			cancelAndFinish();
			finish();
			return;
		}

		flashMode = intent
				.getStringExtra("com.velritix.basic.AutoCamera.FlashMode");
		// A missing flash mode cancels the activity, so the "AUTO" default is never used.
		if (flashMode == null) {
			flashMode = "AUTO";
			cancelAndFinish();
			finish();
			return;
		}
		flashMode = flashMode.toUpperCase(Locale.US);

		String qualityString = intent
				.getStringExtra("com.velritix.basic.AutoCamera.Quality");
		if (qualityString == null) {
			cancelAndFinish();
			finish();
			return;
		}
		// A non-numeric quality or delay throws NumberFormatException, which is not caught here.
		quality = Integer.parseInt(qualityString);

		String photoDelayString = intent
				.getStringExtra("com.velritix.basic.AutoCamera.PhotoDelay");
		if (photoDelayString == null) {
			cancelAndFinish();
			finish();
			return;
		}
		photoDelayMs = Integer.parseInt(photoDelayString);

		previewStarted = false;

		// Kamera Objekt
		camera = null;

		// Surface View ermitteln
		surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		// Before Honeycomb, the camera preview needs a push-buffer surface.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Push-Buffer-Typ für ältere Android-Versionen
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

	}
}
