/*
 * Holds the engine's global state as a single instance, and drives each rendered frame through
 * draw. create or createSized must run before getInstance, because getInstance ends the process
 * when no instance exists. Each frame, draw advances the game clock unless paused, updates and
 * renders 16 layers, and optionally draws border quads and counts frames per second. Sprites go
 * into fixed slots of a layer's renderables array, and setGroup records the layer and slot so
 * removeSprite can clear them later. Static helpers provide angle, distance and power-of-two math.
 */
package com.velritix.basiccore.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.opengl.GLES10;

import com.velritix.basiccore.actors.Actor;
import com.velritix.basiccore.session.Sprite;

import javax.microedition.khronos.opengles.GL10;

public final class Engine {

	/**
	 * Sets the length of the sprites array. The slot loops in addSprite and addSpriteReverse use a
	 * literal 500 instead.
	 */
	public static int maxSpritesPerLayer = 500;
	/**
	 * Number of layers; draw updates and renders them in index order, starting at 0.
	 */
	public static int layerCount = 16;

	private static Engine instance = null;

	/**
	 * Subtracted from the wall clock in updateGameTime, so game time is measured from this offset.
	 */
	public static long timeOffset = 0;
	/**
	 * Seeded with absolute wall time by the constructor. After that, each unpaused frame sets it
	 * to milliseconds since timeOffset.
	 */
	private static long elapsedTime = 0;
	/**
	 * Zero until the first unpaused frame, and draw treats zero as meaning there is no previous
	 * frame to measure from.
	 */
	public static long lastFrameTime = 0;
	/**
	 * Milliseconds added by updateTimers whenever pauseStart is non-zero.
	 */
	public static long pausedTime = 0;
	public static long pauseStart = 0;
	public static int gameWidth;
	public static int gameHeight;
	public static int screenWidth;
	public static int screenHeight;
	public static int surfaceWidth;
	public static int surfaceHeight;

	public float offsetX;
	public float offsetY;
	public String splashImagePath;

	public Sprite backgroundRenderer;
	public Actor inputListener;
	/**
	 * TouchEventTask scans this array to find which sprite a touch hits.
	 */
	public PhysicsSprite[] sprites = new PhysicsSprite[maxSpritesPerLayer]; 
	public CameraView cameraView;
	
    private boolean started = false;
	public float clearRed = 0.0f;
	public float clearGreen = 0.0f;
	public float clearBlue = 0.0f;
	public float clearAlpha = 1.0f;
	private boolean frozen = false;
	public boolean running = false;
	public boolean paused = false;
	private boolean showFps = false;
	public boolean showBorders = false;
	public boolean stopped = false;
	/** Draws sprites and particles even when they are off-screen. */
	public boolean forceDraw = false;

	public GameSurface scene;
	public QuadBuffer topBorder;
	public QuadBuffer bottomBorder;
	public static long pausedAt;
	
    private static BitmapFont listener = null;
    
	boolean ready = false;
	public Activity activity;
	public EffectManager[] layers;
	/**
	 * Frames counted in the last one-second window, refreshed by draw.
	 */
	public int fps; //swap frame count
	

    int spriteIndex;
	public int drawIndex;
	public int touchIndex;
	public int spriteCount;
	

	/**
	 * Sets running, which makes the Geometry renderer show the splash image instead of engine
	 * frames until running is cleared.
	 */
	public static Engine create(Activity activity, String imagePath, int width, int height) {
		gameWidth = width;
		gameHeight = height;
		GameLog.logVerbose("Game Engine created");
		instance = new Engine(activity);
		instance.running = true;
		instance.splashImagePath = imagePath;
		return instance;
	}
	
    private Engine(Activity activity)
    {
    	this.activity = activity;
        // Every layer is built up front, so layers[i] is never null for an index in range.
        layers = new EffectManager[layerCount];
        for (int j = 0; j < layerCount; j++)
        {
        	layers[j] = new EffectManager();
        }     
        fps = 0;
		frameCounter = 0;
		nextFpsTime = 0;
		TilesetManager.init();
		// Seeds the clock with wall time, which getTime returns until the first unpaused frame
		// calls updateGameTime.
		elapsedTime = System.currentTimeMillis();
		
    }

	
	public static float wrap(float input, float base)
	{
		if (base == 0)
			return 0;
		
		// The result lies in [0, base) for a positive base, and a base of 0 returns 0. Example:
		// wrap(-30, 360) = -30 - floor(-0.083) * 360 = -30 + 360 = 330.
		return input - (((float)Math.floor(input / base)) * base);
	}
	
	public static boolean isPowerOfTwo(int number)
	{
		// Subtracting 1 clears the lowest set bit, so the AND is zero only when one bit is set.
		// Example: 8 & 7 = 0 gives true; 12 & 11 = 8 gives false.
		return number != 0 && ((number - 1) & number) == 0;
	}
	
	public static float angleDiff(float sourceAngle, float targetAngle)
	{
		sourceAngle = wrap(sourceAngle, 360.0f);
		targetAngle = wrap(targetAngle, 360.0f);
		float diff = targetAngle - sourceAngle;
		// Both angles are first wrapped to [0, 360), and the difference is then folded into the
		// range -180 to 180. Example: source 350 and target 10 give -340, which becomes +20.
		if (diff > 180)
			diff -= 360;
		else if (diff < -180)
			diff += 360;
		return diff;
	}
	
	/** 
	 * Finds the distance between two points 
	 */
	public static float distance(float startX, float startY, float endX, float endY)
	{
		return (float) Math.sqrt(Math.pow(startX - endX, 2.0) + Math.pow(startY - endY, 2.0));
	}
	
	/**
	 * Calculates the smallest power of two at or above the given value
	 */
	public static int nextPowerOfTwo(int number)
	{
		// Returns 1 for zero or negative input. Example: 5 doubles through 2 and 4 to 8, while 8
		// returns 8.
		int n = 1;
		while (n < number)
			n *= 2;
		return n;
	}
	
	/**
	 * Finds the angle in radians between the 
	 * horizontal and a vector starting from point (x1, y1)
	 *  and pointing towards point (x2, y2). 
	 * The returned angle is in the range 0 to PI*2, 
	 * with angle increasing clockwise (since Y is down)
	 */
	public static double angle(float x1, float y1, float x2, float y2)
	{
		double dx = x2 - x1;
		double dy = y2 - y1;
		double a = 0;

		// A zero dx is handled separately, so a zero-length vector (dx = dy = 0) returns PI*0.5.
		if (Math.abs(dx) > 0)
			a = Math.atan2(dy, dx);
		else
		{
			if (dy < 0)
				a = Math.PI * 1.5;
			else
				a = Math.PI * 0.5;
		}
		// atan2 returns values in (-PI, PI], and this shift moves them to [0, 2*PI). Example: (1,
		// -1) gives -PI/4, which becomes 7*PI/4.
		if (a < 0)
			a += Math.PI * 2.0;
		return a;
	}
	
    public static Engine getInstance()
    {
        if(instance == null)
        {
			GameLog.logVerbose("GameEngine has not been created");
            // Calling this before create or createSized ends the process instead of returning
            // null.
            System.exit(0);
        }
        return instance;
    }
    
    /**
     * Unlike create, leaves running false, so the renderer draws engine frames straight away with
     * no splash.
     */
    public static Engine createSized(Activity activity, int width, int height) {
    	gameWidth = width;
    	gameHeight = height;
		GameLog.logVerbose("Game Engine created");
		instance = new Engine(activity);
		return instance;
	}
	
	public static void setListener(BitmapFont aListener) {
		listener = aListener;
	}
	
	public static BitmapFont getListener() {
		return listener;
	}

	public static float angleDegrees(float fromX, float fromY, float toX, float toY) {
		return (float)Math.toDegrees(angle(fromX, fromY, toX, toY));
	}
	
	public static float dot(Sprite2 s1, Sprite2 s2) {
		if (s1 == null || s2 == null )
			return 0.0f;
		// Multiplies the pivot coordinates of the two sprites pairwise, and returns 0 when either
		// sprite is null.
		return s1.getPivotX() * s2.getPivotX() + s1.getPivotY() * s2.getPivotY();
	}
	
	public static int getSurfaceWidth() {
		return surfaceWidth;
	}
	
	public static int getSurfaceHeight() {
		return surfaceHeight;
	}
	
	public static boolean isLandscape() {
		// A square screen counts as portrait.
		return Engine.screenWidth > Engine.screenHeight;
	}
	
	public static long getTime() {
		// Recomputes the time only when it is zero or negative; otherwise it returns the value
		// last set by a frame.
		if (Engine.elapsedTime <= 0)
		{
			Engine.elapsedTime = Engine.updateGameTime();
		}
		return elapsedTime;
	}
	
	public static long getPausedTime() {
		return pausedTime;
	}
	
	public static int getMaxTextureSize() {
		return Geometry.getMaxTextureSize();
	}
	
	public static int getMaxTextureUnits() {
		return Geometry.getMaxTextureUnits();
	}
	
	/**
	 * Update the game clock.  
	 */
	private static long updateGameTime()
	{
		Engine.elapsedTime = System.currentTimeMillis() - timeOffset;
		return Engine.elapsedTime;
	}

	private int frameCounter;
	private long nextFpsTime;
	
	private long frameNow;
    private long currentTime;
	private long frameDelta;
	private float deltaSeconds;
   
	@SuppressLint("WrongCall")
	public final void draw(GL10 gl) {
		try {
			// A stopped engine skips the whole frame, including setting the clear color.
			if (stopped)
				return;
			gl.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);

			// Reset each frame, so paused frames render with a zero delta.
			frameDelta = 0;
			deltaSeconds = 0;
			if (!paused) 
			{ 
				updateTimers();
				currentTime = updateGameTime();
				// The first unpaused frame only records its time, and sprite updates start on the
				// following frame.
				if (Engine.lastFrameTime > 0)
				{
					frameDelta = currentTime - Engine.lastFrameTime;
					lastFrameTime = currentTime;
					deltaSeconds = frameDelta * 0.001f; 
					if (frameDelta > 0) 
					{
						// Example: a 16 ms gap gives deltaSeconds of 0.016. A gap of 330 ms or
						// more skips sprite updates, but lastFrameTime has already moved forward,
						// so the next frame measures from now.
						if (frameDelta < 330){
						 	for (layerIndex = 0; layerIndex < layerCount; layerIndex++)
							{
								layers[layerIndex].updateSprites(deltaSeconds);
							}
						}
					}
				}
				else {
					Engine.lastFrameTime = currentTime;
				}
			}
			// The background renderer runs before each layer, so it can draw between layers.
			for (layerIndex = 0; layerIndex < layerCount; layerIndex++)
			{
				if (backgroundRenderer != null)
					backgroundRenderer.update(gl, deltaSeconds, layerIndex);
				layers[layerIndex].render(gl, deltaSeconds);
			}

			if (showBorders)
			{
				// Texturing is turned off so the border quads draw as solid black, then turned
				// back on for later frames. topBorder and bottomBorder must be set whenever
				// showBorders is true.
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisable(GLES10.GL_TEXTURE_2D);
				gl.glColor4f(0, 0, 0, 1);
				gl.glLoadIdentity();
				gl.glVertexPointer(2, GLES10.GL_FLOAT, 0, topBorder.buffer);
				gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glLoadIdentity();
				gl.glVertexPointer(2, GLES10.GL_FLOAT, 0, bottomBorder.buffer);
				gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnable(GLES10.GL_TEXTURE_2D);
			}
			currentTime = System.currentTimeMillis();
			// Because nextFpsTime starts at 0, the first frame immediately publishes an fps of 0
			// and opens a one-second window.
			if (currentTime > nextFpsTime)
			{
				fps = frameCounter;
				frameCounter = 0;
				nextFpsTime = currentTime + 1000;
				if (showFps)
					GameLog.logVerbose("FPS="+fps);
			}
			frameCounter++;
		}  				
		catch (Exception ex)
		{
			// An exception abandons the rest of this frame, and the next frame runs normally.
			ex.printStackTrace();
		}


	}
	
    private int layerIndex;
	private void updateTimers() {
		frameNow = System.currentTimeMillis();
		// Adds the time since pauseStart whenever it is non-zero. Each unpaused call then resets
		// pauseStart to now, and a paused call clears it.
		if (Engine.pauseStart > 0)
		{
			Engine.pausedTime += frameNow - Engine.pauseStart;
		}
		if (paused)
		{
			Engine.pauseStart = 0;
		}
		else
		{
			Engine.pauseStart = frameNow;
		}
	}

	public final void setClearColor(float r, float g, float b, float a) 
	{
		clearRed = r;
		clearGreen = g;
		clearBlue = b;
		clearAlpha = a;
	}

	public final void dispatchPending()
	{
		if (this.inputListener != null) 
		{
			this.inputListener.getType();
		}
	}

	public final void pause()
	{
		if (!paused)
		{
			// The pause moment is recorded before paused is set, and updateTimers then adds the
			// gap since the last frame and clears pauseStart.
			pausedAt = Engine.getTime();
			paused = true;
			updateTimers();
		}
	} 
	
    public final boolean addSprite(PhysicsSprite sprite, int layer)
    {
    	// Null and out-of-range layers are rejected before any slot is touched.
    	if (sprite == null || layer < 0 || layer >= layerCount)
    		return false;
    	// Clears any slot the sprite already holds, so one sprite never sits in two slots.
    	removeSprite(sprite);
        int groupNo = -1;
        EffectManager layerItem = layers[layer];
        // The loop counter is the layer's emitterCount field, so afterwards it holds the chosen
        // slot, or 500 when the layer is full.
        for (layerItem.emitterCount = 0; layerItem.emitterCount < 500; layerItem.emitterCount++) 
        {
            if (layerItem.renderables[layerItem.emitterCount] != null)
                continue;
            sprite.removed = false;
            layerItem.renderables[layerItem.emitterCount] = sprite;
            groupNo = layerItem.emitterCount;
            break;
        }
        if (groupNo < 0)
        	GameLog.logVerbose("TOO MANY SPRITES - 500 - " + sprite.name);
		// A slot of -1 means the layer was full, and setGroup(-1, -1) then marks the sprite as
		// unplaced so removeSprite will skip the slot clearing.
		if (groupNo < 0 || groupNo >= 500)
		{
			sprite.setGroup(-1, -1);
			return false;
		}
		sprite.setGroup(layer, groupNo);
        return true;
    }
    
	public final boolean addSpriteReverse(PhysicsSprite sprite, int layer)
	{
		if (sprite == null)
			return false;
		
		if (layer < 0 || layer >= layerCount)
			return false;
		
		removeSprite(sprite);
		int groupNo=-1;
		EffectManager spriteGroup = layers[layer];
		// Scans downward, so the sprite takes the highest free slot and emitterCount ends at that
		// slot, or at -1 when the layer is full.
		for (spriteGroup.emitterCount = 499; spriteGroup.emitterCount >=0; spriteGroup.emitterCount--) 
        {
            if (spriteGroup.renderables[spriteGroup.emitterCount] != null)
                continue;
            sprite.removed = false;
            spriteGroup.renderables[spriteGroup.emitterCount] = sprite;
            groupNo = spriteGroup.emitterCount;
            break;
        }
		if (groupNo < 0)
			GameLog.logVerbose("TOO MANY SPRITES - " + sprite.name);
		if (groupNo < 0 || groupNo >= 500)
		{
			sprite.setGroup(-1, -1);
			return false;
		}
		sprite.setGroup(layer, groupNo);
		return true;
	}
	
	public final void removeSprite(PhysicsSprite sprite)
	{
		if (sprite != null)
		{
			// The slot is cleared only when the recorded layer and slot are in range and still
			// hold this same sprite, so a stale index cannot erase another sprite.
			if (sprite.group >=0 && sprite.group < layerCount)
			{
				EffectManager layer = layers[sprite.group];
				if (sprite != null)
				{
					if (sprite.group >=0 && sprite.group <= layerCount)
					{
						if (sprite.subGroup >=0 && sprite.subGroup < 500)
						{
							if (layer.renderables[sprite.subGroup] == sprite)
								layer.renderables[sprite.subGroup] = null;
						}
					}
					((PhysicsSprite)sprite).destroy();
				}
			}
			((PhysicsSprite)sprite).destroy();
		}
	}	

	/**
	 * The layer must lie within 0 to layerCount-1, because it indexes layers directly. Each layer
	 * has 100 label slots, and the text takes the first free one.
	 */
	public final boolean addText(TextLabel element, int layer)
	{
        boolean added = false;
        EffectManager layerItem = layers[layer];
        for (int i = 0; i < 100; i++) 
        {
            if (layerItem.labels[i] != null)
                continue;
            layerItem.labels[i] = element;
            element.disposed = false;
            added = true;
            break;
        }
		if (!added) 
		{
			GameLog.logVerbose("TOO MANY TEXTS");
		}
		return added;		
	}
	
}
