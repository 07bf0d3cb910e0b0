package com.velritix.basiccore.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view: Geometry renders each frame on the GL thread, and touches are queued there as
 * TouchEventTask. On a device without OpenGL ES (no GL thread ever draws) the frames run on the
 * main looper instead, against NoGl, which draws nothing, and touches are posted there too.
 */
public final class GameSurface extends GLSurfaceView implements Runnable {

	final Geometry renderer = new Geometry();
	private GL10 noGl;

	public GameSurface(Context context) {
		super(context);
		setRenderer(renderer);
		if (((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion == 0) {
			noGl = NoGl.create();
			renderer.onSurfaceCreated(noGl, null);
			renderer.onSurfaceChanged(noGl, Engine.getSurfaceWidth(), Engine.getSurfaceHeight());
			// View.post runs it once the view is attached; while detached the frames wait.
			post(this);
		}
	}

	/** One frame without a GL thread, about 60 per second. */
	public final void run() {
		renderer.onDrawFrame(noGl);
		postDelayed(this, 16);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The task runs later, after the system has recycled this event, so it gets a copy.
		TouchEventTask task = new TouchEventTask(this, MotionEvent.obtain(event));
		if (noGl != null)
			post(task);
		else
			queueEvent(task);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		removeCallbacks(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (noGl != null) {
			removeCallbacks(this);
			post(this);
		}
	}
}
