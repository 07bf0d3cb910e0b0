/*
 * Carries one MotionEvent and, when run, turns it into input-listener calls. The touch is first
 * scaled from screen pixels to game coordinates. It is then hit-tested against every live sprite
 * in the engine's sprites array, with the point rotated back for rotated sprites. onDrag is called
 * for the chosen sprite and onTouch for every event, and the task does nothing when no input
 * listener is set.
 */
package com.velritix.basiccore.engine;

import android.view.MotionEvent;

final class TouchEventTask implements Runnable {

	final MotionEvent event;
	final GameSurface owner;
	TouchEventTask(GameSurface owner, MotionEvent event) {
		this.owner = owner;
		this.event = event;
	}
	
	public final void run() {		
		Engine engine = Engine.getInstance();
        PhysicsSprite sprite = null;
        final MotionEvent motionEvent = event;
        if (engine.inputListener != null)
        { 
			int action = motionEvent.getAction();
		    // The pointer bits taken from the action are passed directly to getX and getY.
		    int pointerId = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		    // Example: on a screen 1080 pixels wide with a game 540 wide, a touch at x 540 becomes
		    // 270.
		    float x = (motionEvent.getX(pointerId) / (float)Engine.screenWidth) * Engine.gameWidth;
		    float y = (motionEvent.getY(pointerId) / (float)Engine.screenHeight) * Engine.gameHeight;
		    boolean found = false;
            if (engine.sprites != null)
	        {
            	// Of all touched sprites, only the one nearest the touch point
            	// gets the sprite callback.
	            for (engine.spriteIndex = 0; engine.spriteIndex < Engine.maxSpritesPerLayer; engine.spriteIndex++)
	            {
	                if (engine.sprites[engine.spriteIndex] == null || !engine.sprites[engine.spriteIndex].isAlive())
	                	continue;

        	        PhysicsSprite target = engine.sprites[engine.spriteIndex];
		            float checkX = x;
		            float checkY = y;
		    	    // For a rotated sprite, the point is rebuilt around the pivot at the same
		    	    // radius, with its angle reduced by the rotation, so the unrotated box test
		    	    // below still applies.
		    	    if (target.rotation != 0)
		            {
	            		// Rotate the touch point into the sprite's unrotated frame
	            		float radius = target.distanceToPoint(x, y);
	            		float theta = Engine.wrap(target.angleToPoint(x, y) - target.rotation, 360.0f);
	            		theta = (float)Math.toRadians(theta);
	            		checkX = (target.getPivotX()) + (float)Math.cos(theta) * radius;
	            		checkY = (target.getPivotY()) + (float)Math.sin(theta) * radius;
		            }
		    	    // The box test is inclusive and spans from posX, posY by the scaled width and
		    	    // height.
		    	    if (checkX >= target.posX && checkX <= target.posX + target.getScaledWidth() && checkY >= target.posY && checkY <= target.posY + target.getScaledHeight())
		    	    {
		    	    	if (!found)
		    	    	{
		    	    		found = true;
		    	    		sprite = engine.sprites[engine.spriteIndex];
		    	    	}
		    	    	else if (engine.sprites[engine.spriteIndex].distanceToPoint(x, y) < sprite.distanceToPoint(x, y)) 
		    	    	{
		    	    		found = true;
		    	    		sprite = engine.sprites[engine.spriteIndex];
		    	    	}
		    	    }
	            }
	            if (found) {
	            	engine.inputListener.onDrag(sprite, x, y, motionEvent);
	            }
	        }
            // Called for every event, after onDrag when a sprite was hit, with found reporting
            // whether any sprite was hit.
            engine.inputListener.onTouch(motionEvent, found);
        }

 	}
 
}
