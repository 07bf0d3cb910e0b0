/*
 * Draws one Tileset image as a textured sprite whose pivot starts at the image's center. update
 * first runs the Sprite tweens. Then, on pass 0, it binds the atlas, applies any rotation and
 * draws the inherited vertex buffer with the tile's texture coordinates.
 */
package com.velritix.basiccore.session;

import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.TileTexCoords;
import com.velritix.basiccore.engine.Tileset;

import javax.microedition.khronos.opengles.GL10;

public final class StorageUtil extends Sprite {
    private Tileset tileset;
    private TileTexCoords tileVertices;

    public StorageUtil(Tileset inTileset) {
        tileset = inTileset;
        tileVertices = new TileTexCoords(tileset);
        // The pivot is half the image size. setScale then calls updateBuffer, which fills a vertex
        // buffer that would otherwise stay zeroed.
        setPivot(getScaledWidth() * 0.5F, getScaledHeight() * 0.5F);
        setScale(1.0F, 1.0F);
    }

    @Override
    public final float getFrameWidth() {
        return tileset != null ? (float) tileset.width : 0.0F;
    }

    @Override
    public final float getFrameHeight() {
        return tileset != null ? tileset.height : 0.0F;
    }

    @Override
    public final void update(GL10 gl, float deltaTime, int pass) {
        super.update(gl, deltaTime, pass);
        // Tweens advance on every pass, even while hidden. Drawing happens only on pass 0 while
        // visible.
        if (pass != 0 || !visible) {
            return;
        }
        if (tileVertices.tileset != null) {
            tileVertices.tileset.bindAtlas(gl);

            gl.glLoadIdentity();
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
            if (rotation != 0.0F) {
                if (rotateAroundCenter) {
                    // The rotation is about x,y plus the scaled pivot. The other branch uses the
                    // raw pivot as absolute coordinates.
                    gl.glTranslatef(x + getScaledPivotX(), y + getScaledPivotY(), 0.0F);
                    gl.glRotatef(rotation, 0.0F, 0.0F, 1.0F);
                    gl.glTranslatef((x + getScaledPivotX()) * -1F, (y + getScaledPivotY()) * -1F, 0.0F);
                } else {
                    gl.glTranslatef(pivotX, pivotY, 0.0F);
                    gl.glRotatef(rotation, 0.0F, 0.0F, 1.0F);
                    gl.glTranslatef(pivotX * -1F, pivotY * -1F, 0.0F);
                }
            }
            gl.glColor4f(colorR, colorG, colorB, colorA);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tileVertices.buffer);
            gl.glDrawArrays(5, 0, 4);
        }
    }

    @Override
    public final int getType() {
        return 3;
    }

    @Override
    public final float getOriginX() {
        // With this origin a vertex's left edge is W/2 − scaled pivot X, whatever x is, where W is
        // the surface width. Example: a 64-wide tile at scale 1 on a 480 surface gives 208.
        return Engine.getInstance().getSurfaceWidth() * 0.5F - getDrawX();
    }

    @Override
    public final float getOriginY() {
        return Engine.getInstance().getSurfaceHeight() * 0.5F - getDrawY();
    }
}
