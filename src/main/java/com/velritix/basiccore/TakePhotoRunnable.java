/*
 * Takes a photo with the host's camera, supplying only the final callback, host.pictureCallback.
 * It then shows a long toast with the taking_photo string.
 */
package com.velritix.basiccore;

import android.widget.Toast;

final class TakePhotoRunnable implements Runnable
{
  TakePhotoRunnable(final AutomaticCamera parent)
  {
    this.host = parent;
  }

  final AutomaticCamera host;

  @Override
  public final void run()
  {
    host.camera.takePicture(null, null, null, host.pictureCallback);
    Toast
        .makeText(host.context, host.resources.getString(R.string.taking_photo),
            Toast.LENGTH_LONG).show();
  }
}
