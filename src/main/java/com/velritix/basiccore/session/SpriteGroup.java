/*
 * Groups up to Engine.maxSpritesPerLayer child sprites. Each child is paired, by its index, with a
 * factor in offsetsX and offsetsY.
 */
package com.velritix.basiccore.session;

import com.velritix.basiccore.engine.Engine;

import javax.microedition.khronos.opengles.GL10;

public final class SpriteGroup extends Sprite {

    public Sprite[] children = new Sprite[Engine.maxSpritesPerLayer];
    public float[] offsetsX = new float[Engine.maxSpritesPerLayer];
    public float[] offsetsY = new float[Engine.maxSpritesPerLayer];
    int index;

    @Override public final int getType() {
        return 1;
    }

    @Override public final void update(GL10 gl, float deltaTime, int actionEvent) {
        super.update(gl, deltaTime, actionEvent);
        // actionEvent picks one child by index, and only that child updates, with 0 as its own
        // actionEvent.
        if ((visible) && (actionEvent >= 0) && (actionEvent < Engine.maxSpritesPerLayer) && (children[actionEvent] != null)) {
            children[actionEvent].update(gl, deltaTime, 0);
        }
    }
	
	@Override public final void setPosition(float x, float y) {
		super.setPosition(x, y);
		for (index = 0; index < Engine.maxSpritesPerLayer; index++) {
			if (children[index] != null) {
				// The factors scale the group position: an offset of 0.5 with x at 100 puts the
				// child at x 50.
				children[index].setPosition(offsetsX[index] * x, offsetsY[index] * y);
			}
		}
	}

}
