/*
 * Draws one textured quad per frame from the inherited vertex buffer and the tile texture
 * coordinates in mesh, optionally rotated about a pivot. Drawing happens only in update, and only
 * when actionEvent is 0, the sprite is visible and the mesh has a tileset. The frame size it
 * reports is the whole drawing surface.
 */
package com.velritix.basiccore.session;

import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.TileTexCoords;
import com.velritix.basiccore.engine.Tileset;

import javax.microedition.khronos.opengles.GL10;

public final class TexturedSprite extends Sprite {

	public TileTexCoords mesh;

	@Override public final void update(GL10 gl, float deltaTime, int actionEvent) {
		super.update(gl, deltaTime, actionEvent);
		
		if ((actionEvent == 0) && (visible)	&& (mesh.tileset != null)) {
            mesh.tileset.bindAtlas(gl);
            // Resetting the matrix first keeps this rotation from stacking on earlier draws.
            gl.glLoadIdentity();
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

            if (rotation != 0f) {
                if (rotateAroundCenter) {
                        gl.glTranslatef(x + getScaledPivotX(), y + getScaledPivotY(), 0f);
                        gl.glRotatef(rotation, 0f, 0f, 1f);
                        gl.glTranslatef((x + getScaledPivotX()) * -1, (y + getScaledPivotY()) * -1, 0f);
                } else {
                        // Here the pivot is used as it is, without adding the sprite position.
                        gl.glTranslatef(pivotX, pivotY, 0f);
                        gl.glRotatef(rotation, 0f, 0f, 1f);
                        gl.glTranslatef(pivotX * -1, pivotY * -1, 0f);
                }
			}
			
            gl.glColor4f(colorR, colorG, colorB, colorA);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.buffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	public TexturedSprite(Tileset tileset) {
		mesh = new TileTexCoords(tileset);
		// The pivot is taken from the scaled size before setScale runs.
		setPivot(getScaledWidth() * 0.5f, getScaledHeight() * 0.5f);
		setScale(1f, 1f);
	}

	@Override public final int getType() {
		return 2;
	}

	@Override public final float getFrameWidth() {
		Engine.getInstance();
		return Engine.getSurfaceWidth();
	}

	@Override public final float getFrameHeight() {
		Engine.getInstance();
		return Engine.getSurfaceHeight();
	}
	
}
