/*
 * Covers the drawing surface with a grid of copies of one tile, with the whole grid turned by the
 * sprite rotation and shifted by its position. Each update computes row and column counts large
 * enough to span the screen diagonal and places the grid start behind the screen center. It then
 * rewrites the shared vertex buffer and issues one draw per tile. Screen size and diagonal are
 * read once in the constructor, so later surface changes are not seen.
 */
package com.velritix.basiccore.session;

import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.TileTexCoords;
import com.velritix.basiccore.engine.Tileset;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public final class TiledSprite extends Sprite {

    private Tileset texture;
    private TileTexCoords mesh;
    private float screenWidth;
    private float screenHeight;
    private float diagonal;
    private float widthPadding = 0f;
    private float heightPadding = 0f;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private float rotation2;
    private float pivotX2;
    private float pivotY2;
    private float tileWidth;
    private float tileHeight;
    private float centerX;
    private float centerY;
    private float startX;
    private float startY;
    private double radius;
    private double baseAngle;
    private double startAngle;
    private int columnCount;
    private int rowCount;

    @Override public final float getFrameWidth() {
            return texture == null ? 0f: texture.width;
    }

    @Override public final float getFrameHeight() {
            return texture == null ? 0f: texture.height;
    }

    @Override public final void update(GL10 gl, float deltaTime, int actionEvent) {
        super.update(gl, deltaTime, actionEvent);
        if ((actionEvent == 0)	&& (visible) && (texture != null)) {
            rotation2 = rotation;
            tileWidth = getScaledWidth() + widthPadding - 1; // minus 1 from padding to remove space.
            tileHeight = getScaledHeight() + heightPadding - 1;
            pivotX2 = getScaledPivotX();
            pivotY2 = getScaledPivotY();
			
            // The counts use the diagonal so that a rotated grid still reaches every corner. On an
            // 800 by 600 surface the diagonal is 1000; a tile scaled to 64 high with no padding
            // steps 63, so ceil(15.87 + 2) gives 18 rows.
            rowCount = (int) Math.ceil((diagonal / tileHeight) + 2); // add 2 to avoid blank space, depends on tilesize and screensize
            columnCount = (int) Math.ceil((diagonal / tileWidth) + 2);
            startX = Engine.wrap(x, tileWidth); 
            startY = Engine.wrap(y, tileHeight);
            // The position after Engine.wrap is handled as a vector, and its length and its angle
            // plus the rotation let it turn with the grid.
            radius = (float) Math.sqrt((startX * startX) + (startY * startY));
            baseAngle = Math.toRadians(rotation2);
            startAngle = baseAngle + Engine.angle(0f, 0f, startX, startY);
            Engine.getInstance();
            centerX = (Engine.getSurfaceWidth() * 0.5f) - pivotX2 + offsetX;
            Engine.getInstance();
            centerY = (Engine.getSurfaceHeight() * 0.5f) - pivotY2 + offsetY;
            // These four steps move the start back by half the columns along the rotated row
            // direction and by half the rows along the rotated column direction, so the grid
            // straddles the center; both column steps use tileWidth.
            centerX += (float) Math.cos(baseAngle - Math.PI) * (tileWidth * Math.ceil(columnCount * 0.5f)); // extra calculation to correct the position
            centerY += (float) Math.sin(baseAngle - Math.PI) * (tileWidth * Math.ceil(columnCount * 0.5f)); 
            centerX += (float) Math.cos(baseAngle - (Math.PI * 0.5d)) * (tileHeight * Math.ceil(rowCount * 0.5f)); 
            centerY += (float) Math.sin(baseAngle - (Math.PI * 0.5d)) * (tileHeight * Math.ceil(rowCount * 0.5f)); 
            // Texture, color and texture coordinates are the same for every tile, so they are set
            // once before the loops.
            texture.bindAtlas(gl);
            gl.glColor4f(colorR, colorG, colorB, colorA);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.buffer);
            for (int i = 0; i < rowCount; i++) {
                startX = centerX	+ (float) (Math.cos(startAngle) * radius);
                startY = centerY + (float) (Math.sin(startAngle) * radius);
                // Each row starts one tileHeight further along the rotated downward axis, which is
                // baseAngle plus a quarter turn.
                startX += (float) (Math.cos(baseAngle + (Math.PI * 0.5d)) * tileHeight * i); 
                startY += (float) (Math.sin(baseAngle + (Math.PI * 0.5d)) * tileHeight * i);
				
                for (int j = 0; j < columnCount; j++) {
                    // Do tricks on already buffered vertices for faster execution.
                    ((Buffer) vertexBuffer).position(0);
                    vertexBuffer.putFloat(startX);
                    vertexBuffer.putFloat(startY);
                    vertexBuffer.putFloat(startX + getScaledWidth());
                    vertexBuffer.putFloat(startY);
                    vertexBuffer.putFloat(startX);
                    vertexBuffer.putFloat(startY + getScaledHeight());
                    vertexBuffer.putFloat(startX + getScaledWidth());
                    vertexBuffer.putFloat(startY + getScaledHeight());
                    ((Buffer) vertexBuffer).position(0);
                    gl.glLoadIdentity();
                    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
                    // Each tile is turned about its own pivot, and stepping along the rotated axes
                    // lines the turned tiles up into one rotated grid.
                    if (rotation2 != 0f) {
                        gl.glTranslatef(startX + pivotX2, startY + pivotY2, 0f);
                        gl.glRotatef(rotation2, 0f, 0f, 1f);
                        gl.glTranslatef(-(startX + pivotX2), -(startY + pivotY2), 0f);
                    }
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                    // The next column lies one tileWidth along the rotation direction.
                    startX += (float) Math.cos(baseAngle) * tileWidth; 
                    startY += (float) Math.sin(baseAngle) * tileWidth;
                }
            }
        }
    }

    /**
     * Left empty because update writes the vertex buffer itself for every tile.
     */
    @Override public final void updateBuffer() {
    }

    private TiledSprite(Tileset tileset) {
        texture = tileset;
        mesh = new TileTexCoords(texture);
        Engine.getInstance();
        screenWidth = Engine.getSurfaceWidth();
        Engine.getInstance();
        screenHeight = Engine.getSurfaceHeight();
        diagonal = (float) Math.sqrt((screenWidth * screenWidth) + (screenHeight * screenHeight));
        setPivot(getScaledWidth() * 0.5f, getScaledHeight() * 0.5f);
    }

    /**
     * Padding widens the step between tiles, and the offset shifts the grid center away from the
     * screen center.
     */
    public TiledSprite(Tileset tileset, float padX, float padY, float offX, float offY) {
        this(tileset);
        offsetX = offX;
        offsetY = offY;
        widthPadding = padX;
        heightPadding = padY;
    }

    @Override public final int getType() {
            return 4;
    }

}
