/*
 * Serves as the GL renderer that sets up fixed-function 2D drawing and chooses what each frame
 * shows. onSurfaceCreated reads the texture limits, sets the GL state and a top-left-origin
 * orthographic projection, and fills the shared quad buffers. onSurfaceChanged resets the viewport
 * and projection. While the engine's running flag is set, onDrawFrame shows a splash image, loaded
 * once into a power-of-two texture and redrawn from the cache. Once the flag clears, each frame is
 * handed to Engine.draw. A splash load failure leaves later splash frames blank.
 */
package com.velritix.basiccore.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class Geometry implements GLSurfaceView.Renderer {
	
	/**
	 * Built in onSurfaceCreated as integer pixel corners of the surface, with width and height
	 * swapped in portrait.
	 */
	public static ByteBuffer screenVertices;
	/**
	 * Corners of a unit square in triangle-strip order. Used as the vertex array and stretched to
	 * the surface with glScalef.
	 */
	public static ByteBuffer uvBuffer;
	private static int maxTextureSize = 0;
	private static int maxTextureUnits = 0;
	/**
	 * Becomes true once the splash texture has been uploaded, and later frames then just redraw
	 * it.
	 */
	private boolean splashDrawn = false;
	/**
	 * Becomes true when loading the splash fails, and later splash frames then draw nothing at
	 * all.
	 */
	private boolean splashFailed = false;
	
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GLES10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glEnable(GLES10.GL_TEXTURE_2D);
		// Passing height as bottom and 0 as top makes y grow downward from a top-left origin.
		GLU.gluOrtho2D(gl, 0.0f, Engine.getInstance().getSurfaceWidth(), Engine.getInstance().getSurfaceHeight(), 0.0f);
		// Makes the unit quad the vertex array, so drawing the splash only needs a scale.
		gl.glVertexPointer(2, GLES10.GL_FLOAT, 0, uvBuffer);
	}
	
	public final void onDrawFrame(GL10 gl) {		
		if (!Engine.getInstance().running)
		{
			// Pending tileset work is processed on the GL thread before the engine frame uses it.
			TilesetManager.processPending(gl);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			Engine.getInstance().draw(gl);
			// Resetting both flags means the splash is loaded again if running is set later.
			splashDrawn = false; 
			splashFailed = false; 
			return;
		}
		if (splashFailed)
		{
			return;
		}
    	else if (splashDrawn)
    	{
			// The cached path reuses the texture and texture-coordinate pointer left bound when
			// the splash was first drawn.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			// The unit quad scaled by the surface size covers the whole surface; the z scale of 0
			// flattens depth.
			gl.glScalef(Engine.getInstance().getSurfaceWidth(), Engine.getInstance().getSurfaceHeight(), 0.0f);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
    	}
    	else
    	{
    		Bitmap bitmap;
    		try {
    			bitmap = BitmapFactory.decodeFile(Engine.getInstance().splashImagePath);
    		}
    		catch (Exception ex)
    		{
    			GameLog.logVerbose("Exception loading splash screen image - " + ex.toString());
    			ex.printStackTrace();
    			splashFailed = true;
    			return;
    		}
    		catch (Error er)
    		{
    			GameLog.logVerbose("Error Loading splash screen image - " + er.toString());
    			er.printStackTrace();
    			splashFailed = true;
    			// After an Error such as running out of memory, dispatchPending is still given a
    			// chance to run.
    			Engine.getInstance().dispatchPending();
    			return;
    		}
    		if (bitmap == null)
    		{
    			GameLog.logVerbose("Splash Screen Image Null");
    			splashFailed = true;
    			return;
    		}

    		Bitmap adjustedBitmap;
    		float splashWidth;
    		float splashHeight;
    		try {
    			// Example: a 480x320 image goes into a 512x512 bitmap, drawn at the top-left, with
    			// the rest left transparent.
    			int imageWidth = Engine.nextPowerOfTwo(bitmap.getWidth());
    			int imageHeight = Engine.nextPowerOfTwo(bitmap.getHeight());
    			adjustedBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

    			Canvas canvas = new Canvas(adjustedBitmap);
    			splashWidth = bitmap.getWidth();
        		splashHeight = bitmap.getHeight();
        		
    			canvas.drawBitmap(bitmap, 0, 0, new Paint());
    			// The decoded image is freed once it has been copied into the padded bitmap.
    			bitmap.recycle();
    		}
    		catch (Exception ex)
    		{
    			GameLog.logVerbose("Exception creating splash screen tileset - " + ex.toString());
    			ex.printStackTrace();
    			bitmap.recycle();
    			splashFailed = true;
    			return;
    		}
    		catch (Error er)
    		{
    			GameLog.logVerbose("Error creating splash screen tileset - " + er.toString());
    			er.printStackTrace();
    			bitmap.recycle();
    			splashFailed = true;
    			Engine.getInstance().dispatchPending();
    			return;
    		}
    		

			int[] textureId = new int[1];
			gl.glGenTextures(1, textureId, 0);
			gl.glBindTexture(GLES10.GL_TEXTURE_2D, textureId[0]);		
			// Nearest filtering with edge clamping, so the texture is sampled without blending
			// between neighbouring texels.
			gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_NEAREST);
			gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_NEAREST);
			gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
			gl.glTexEnvf(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_MODULATE);
		
			// Uploads the padded bitmap. GL keeps its own copy, which is why the bitmap can be
			// recycled after drawing.
			GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, adjustedBitmap, 0);		
			gl.glClearColor(0.6f, 0.6f, 1.0f, 1.0f);
		 
			ByteBuffer textureBuffer;
			// Uses a heap buffer on CUPCAKE and a direct buffer otherwise, the same pattern as the
			// buffers in onSurfaceCreated.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.CUPCAKE)
			{
			    textureBuffer = ByteBuffer.allocate(8*4);
			}
			else
			{
			    textureBuffer = ByteBuffer.allocateDirect(8*4);
			}		
			textureBuffer.order(ByteOrder.nativeOrder());
		 	gl.glVertexPointer(2, GLES10.GL_FLOAT, 0, uvBuffer);
			((Buffer) textureBuffer).position(0);
			
			textureBuffer.putFloat(0.0f);
			textureBuffer.putFloat(0.0f);
			// Maps the quad to the image area only. Example: 480/512 = 0.9375 and 320/512 = 0.625,
			// so the transparent padding is never shown.
			float u = splashWidth / adjustedBitmap.getWidth();
			float v = splashHeight / adjustedBitmap.getHeight();
			
			// Both orientations use the same texture fractions. Corners follow the strip order of
			// uvBuffer: (0,0), (1,0), (0,1), (1,1).
			textureBuffer.putFloat(u);	
			textureBuffer.putFloat(0.0f);
			textureBuffer.putFloat(0.0f);
			textureBuffer.putFloat(v);
			textureBuffer.putFloat(u);
			textureBuffer.putFloat(v);
			((Buffer) textureBuffer).position(0);
			gl.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, textureBuffer);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glScalef(Engine.getInstance().getSurfaceWidth(), Engine.getInstance().getSurfaceHeight(), 0.0f);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
			// Later frames take the cached branch instead of decoding and uploading again.
			splashDrawn = true;
			adjustedBitmap.recycle();
			System.gc();
    	}				
	}
	
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		int[] textureNum = new int[1];
		// Stored for getMaxTextureSize and getMaxTextureUnits; the same one-element array is
		// reused for both queries.
		gl.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureNum, 0);
		maxTextureSize = textureNum[0];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_UNITS, textureNum, 0);
		maxTextureUnits = textureNum[0];
		gl.glViewport(0, 0, Engine.getInstance().getSurfaceWidth(), Engine.getInstance().getSurfaceHeight());
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glShadeModel(GLES10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GLES10.GL_LIGHTING);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Same top-left-origin projection as in onSurfaceChanged.
		GLU.gluOrtho2D(gl, (float)0.0f, (float)Engine.getInstance().getSurfaceWidth(), (float)Engine.getInstance().getSurfaceHeight(), (float)0.0f);
		if (Engine.isLandscape())
		{
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.CUPCAKE)
			{
			    screenVertices = ByteBuffer.allocate(8*4);
			}
			else
			{
				screenVertices = ByteBuffer.allocateDirect(8*4);
			}
			
			screenVertices.order(ByteOrder.nativeOrder());
			((Buffer) screenVertices).position(0);
			// Corners are written in strip order: top-left, top-right, bottom-left, bottom-right.
			screenVertices.putInt(0); screenVertices.putInt(0);
			screenVertices.putInt(Engine.getInstance().getSurfaceWidth()); screenVertices.putInt(0);
			screenVertices.putInt(0); screenVertices.putInt(Engine.getInstance().getSurfaceHeight());
			screenVertices.putInt(Engine.getInstance().getSurfaceWidth()); screenVertices.putInt(Engine.getInstance().getSurfaceHeight());
			((Buffer) screenVertices).position(0);
		}
		else
		{
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.CUPCAKE)
			{
				screenVertices = ByteBuffer.allocate(8*4);
			}
			else
			{
				screenVertices = ByteBuffer.allocateDirect(8*4);
			}
			screenVertices.order(ByteOrder.nativeOrder());
			((Buffer) screenVertices).position(0);
			screenVertices.putInt(0); screenVertices.putInt(0);
			// In portrait, x runs to the surface height and y to the width.
			screenVertices.putInt(Engine.getInstance().getSurfaceHeight()); screenVertices.putInt(0);
			screenVertices.putInt(0); screenVertices.putInt(Engine.getInstance().getSurfaceWidth());
			screenVertices.putInt(Engine.getInstance().getSurfaceHeight()); screenVertices.putInt(Engine.getInstance().getSurfaceWidth());
			((Buffer) screenVertices).position(0);
		}
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.CUPCAKE)
		{
		    uvBuffer = ByteBuffer.allocate(8*4);
		}
		else
		{
			uvBuffer = ByteBuffer.allocateDirect(8*4);
		}
		uvBuffer.order(ByteOrder.nativeOrder());
		((Buffer) uvBuffer).position(0);
		// Written in the same corner order as screenVertices, so both describe the same strip.
		uvBuffer.putFloat(0.0f); uvBuffer.putFloat(0.0f);
		uvBuffer.putFloat(1.0f); uvBuffer.putFloat(0.0f);
		uvBuffer.putFloat(0.0f); uvBuffer.putFloat(1.0f);
		uvBuffer.putFloat(1.0f); uvBuffer.putFloat(1.0f);
		((Buffer) uvBuffer).position(0);
	}

	public static int getMaxTextureSize() {
		return maxTextureSize;
	}

	public static int getMaxTextureUnits() {
		return maxTextureUnits;
	}
	
}
