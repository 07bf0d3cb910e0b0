/*
 * Shows the device camera's live preview on a surface by following the surface's lifecycle. The
 * camera is opened when the surface is created and released when it is destroyed. On each size
 * change, a preview size is chosen to match the surface, the orientation is set from the engine's
 * screen shape, and the preview display is attached. A null camera field means no camera is
 * available, and the size-change handler then does nothing.
 */
package com.velritix.basiccore.engine;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.List;

public final class CameraView extends SurfaceView implements
		SurfaceHolder.Callback {

	public Context context;
	/**
	 * Null when opening failed and after surfaceDestroyed, and surfaceChanged returns early in
	 * that case.
	 */
	public Camera camera;
	
	public CameraView(Context context) {
		super(context);
		this.context = context;
        // Registering this view as its own holder callback is what makes the three surface methods
        // below run.
        getHolder().addCallback(this);
	}

	public final void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null on a device with no back-facing camera, so the camera at
            // index 0 is tried next where that API exists.
            camera = Camera.open();
            if (camera == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            	camera = Camera.open(0);
            }
        } catch (Exception e){ 
            // Any failure to open leaves the camera null instead of throwing out of the callback.
            camera = null;
        }  
    }
    
	public final void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field makes any later surfaceChanged return early instead of using a
            // released camera.
            camera = null;
        }
    }

	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (camera == null)
			return;
		
    	Camera.Parameters parameters = camera.getParameters();
    	List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    	Camera.Size optimalSize = null;
    	if (sizes != null) {
    		// Example: a 1280x720 surface gives a target ratio of 1.78, so a 640x480 size (ratio
    		// 1.33, off by 0.44) is skipped and a 1280x720 size is kept.
    		double targetRatio = (double) w / h;
    		double minHeightDiff = Double.MAX_VALUE;
    		for (Camera.Size size : sizes) {
    			Log.d("GeCameraView", "Checking size " + size.width + "w " + size.height + "h");
    			double ratio = (double) size.width / size.height;
    			if (Math.abs(ratio - targetRatio) > 0.2)
    				continue;
    			// Among sizes whose ratio is within 0.2 of the target, the one whose height is
    			// closest to h wins, and a tie keeps the earlier size.
    			if (Math.abs(size.height - h) < minHeightDiff) {
    				optimalSize = size;
    				minHeightDiff = Math.abs(size.height - h);
    			}
    		}

    		// Cannot find the one match the aspect ratio, ignore the requirement
    		if (optimalSize == null) {
    			// This second pass runs only when no size passed the ratio filter, and it chooses
    			// purely by closest height.
    			minHeightDiff = Double.MAX_VALUE;
    			for (Camera.Size size : sizes) {
    				if (Math.abs(size.height - h) < minHeightDiff) {
    					optimalSize = size;
    					minHeightDiff = Math.abs(size.height - h);
    				}
    			}
    		}
    	}

    	if (optimalSize != null) {
    		try {
    			parameters.setPreviewSize(optimalSize.width, optimalSize.height);    			
    			// Orientation follows Engine's screen dimensions, not the w and h passed to this
    			// callback.
    			if (Engine.isLandscape()) {
    				parameters.set("orientation", "landscape");
    				parameters.set("rotation", 90);
    				camera.setDisplayOrientation(0);
    			}
    			else {
    				parameters.set("orientation", "portrait");						
    				parameters.set("rotation", 90);
    				camera.setDisplayOrientation(90);
    			}
    			camera.setParameters(parameters);
    		}
    		catch (Exception e)
    		{
    			// A failure here shows a toast, and the preview display is still attached below.
    			Toast.makeText(context, "Camera Parameters - " + e.getMessage(), Toast.LENGTH_LONG).show();;
    		}
    	}

    	try { 
            // This runs even when no preview size was chosen, because sizes was null.
            camera.setPreviewDisplay(holder);
        } catch (Exception ex) {
        	Toast.makeText(context, "Camera SetPreviewDisplay - " + ex.getMessage(), Toast.LENGTH_LONG).show();;
        }
	}
}
