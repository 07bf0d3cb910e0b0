/*
 * Camera picture callback that decodes the captured bytes into a bitmap and writes it to the
 * AutomaticCamera's fileName, as JPEG or PNG chosen by extension at the configured quality. On
 * success a toast is shown and the result is marked OK; on any exception an error toast with the
 * exception message is shown and the capture is cancelled. Either way the preview is stopped, the
 * camera is released and camera.finish() is called.
 */
package com.velritix.basiccore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

final class PhotoSaveCallback implements Camera.PictureCallback {
	final AutomaticCamera camera;

	PhotoSaveCallback(AutomaticCamera camera) {
		this.camera = camera;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera device) {
		File file = new File(this.camera.fileName);
		FileOutputStream stream = null;

		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			stream = new FileOutputStream(file);
			// A name ending in none of .jpg, .jpeg or .png gets no bitmap written, which leaves an
			// empty file that is still reported as saved.
			if (!this.camera.fileName.toLowerCase(Locale.US).endsWith(".jpg") && !this.camera.fileName.toLowerCase(Locale.US).endsWith(".jpeg")) {
				if (this.camera.fileName.toLowerCase(Locale.US).endsWith(".png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, this.camera.quality, stream);
				}
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, this.camera.quality, stream);
			}
			stream.close();

			Toast.makeText(this.camera.context, this.camera.resources.getString(R.string.photo_saved), Toast.LENGTH_LONG).show();
			AutomaticCamera.setResultOk(this.camera);
		} catch (Exception e) {
			Toast.makeText(this.camera.context, this.camera.resources.getString(R.string.error_saving_photo) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
			this.camera.cancelAndFinish();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
		}

		device.stopPreview();
		device.release();
		this.camera.finish();
	}
}
