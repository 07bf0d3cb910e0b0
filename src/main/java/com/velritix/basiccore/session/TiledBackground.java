/*
 * Draws a TmxMap's layers as textured quads through OpenGL ES 1.x, with x and y stored relative to
 * the surface centre. update trims the rows and columns whose edge lines fall outside a circle
 * around the screen centre. For each layer and each remaining cell it then finds the owning
 * tileset, computes that tile's atlas coordinates and draws a rotated quad. Scratch values live in
 * fields shared by update and isSegmentOutside, so update sets them before any culling test runs.
 */
package com.velritix.basiccore.session;

import android.os.Build;
import android.util.Log;

import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.Tileset;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public final class TiledBackground extends Sprite {
	public TiledBackground() {
		// 32 bytes hold eight floats, the (u,v) pairs for the four corners of one tile quad.
		if (Build.VERSION.SDK_INT == 3)
			texCoordBuffer = ByteBuffer.allocate(32);
		else
			texCoordBuffer = ByteBuffer.allocateDirect(32);
		// Native byte order lets GL read the floats exactly as putFloat wrote them.
		texCoordBuffer.order(ByteOrder.nativeOrder());
	}
	
	// Rotates the segment around the origin and tests whether its closest point lies beyond the visible radius
	private boolean isSegmentOutside(float px1, float py1, float px2, float py2) {
		float xx1,yy1, xx2,yy2;
		float vx,vy,absX,absY,lambda;
		// Each endpoint is turned by rotationAngle about (originX, originY), through its distance
		// and angle to the origin. The shared fields distance and angle are overwritten here.
		distance=Engine.distance(originX,originY, px1,py1);
		angle=Math.toRadians(Engine.wrap(Engine.angleDegrees(originX, originY, px1,py1)+rotationAngle, 360));
		xx1=originX + (float)(Math.cos(angle) * distance);
		yy1=originY + (float)(Math.sin(angle) * distance);
		distance=Engine.distance(originX,originY, px2,py2);
		angle=Math.toRadians(Engine.wrap(Engine.angleDegrees(originX, originY, px2,py2)+rotationAngle, 360));
		xx2=originX + (float)(Math.cos(angle) * distance);
		yy2=originY + (float)(Math.sin(angle) * distance);
		vx=centerX-xx1; vy=centerY-yy1;absX = xx2 - xx1; absY = yy2 - yy1;
		// lambda projects the screen centre onto the segment, and clamping it to 0..1 picks the
		// nearest point on the segment. For example, segment (0,0)-(10,0) and centre (5,3) give
		// lambda 50/100 = 0.5, nearest point (5,0) and distance 3.
		lambda = ( ( vx * absX ) + ( vy * absY ) ) / ( ( absX * absX ) + ( absY * absY ) );
		if ( lambda < 0 ) lambda = 0;
		else if ( lambda > 1 ) lambda = 1;
		if (Engine.distance(centerX, centerY, xx1 + lambda * absX, yy1 + lambda * absY)>visibleRadius)
			return true;
		else
			return false;
	}

	@Override
	public final float getDrawX() {
		// x is kept relative to the surface centre; on an 800-wide surface, x = -100 draws at 300.
		return this.x + Engine.getSurfaceWidth() * 0.5f;
	}

	@Override
	public final float getDrawY() {
		return this.y + Engine.getSurfaceHeight() * 0.5f;
	}

	@Override
	public final float getFrameWidth() {
		// With no map the frame has zero size. Otherwise it is the tile count times the unscaled
		// tile size.
		if (this.map == null)
			return 0.0f;
		return this.map.tileWidth * this.map.width;
	}

	@Override
	public final float getFrameHeight() {
		if (this.map == null)
			return 0.0f;
		return this.map.tileHeight * this.map.height;
	}

	@Override
	public final int getType() {
		return 5;
	}

	@Override
	public final void setDrawPosition(float x, float y) {
		// These setters are the inverse of getDrawX and getDrawY, converting screen coordinates
		// back to coordinates relative to the centre.
		setPosition(x - Engine.getSurfaceWidth() * 0.5f, y - Engine.getSurfaceHeight() * 0.5f);
	}

	@Override
	public final void setDrawX(float x) {
		setX(x - Engine.getSurfaceWidth() * 0.5f);
	}

	@Override
	public final void updateBuffer() {
	}

	@Override
	public final void setDrawY(float y) {
		setY(y - Engine.getSurfaceHeight() * 0.5f);
	}

	@Override
	public final void update(GL10 gl, float secondsPerFrame, int count) {
		super.update(gl, secondsPerFrame, count);
		// Tiles are drawn only on the pass where count is 0, and only for a visible sprite with a
		// map.
		if ((count != 0) || (!this.visible) || (this.map == null)) return;
			
		// The culling radius is 0.6 times the surface diagonal, wider than the half diagonal. On
		// 800x480 the diagonal is about 933, giving a radius of about 560. The centre is halved
		// only after this.
		centerX=Engine.getSurfaceWidth();centerY=Engine.getSurfaceHeight();visibleRadius=0.6f*Engine.distance(0,0,centerX,centerY);
		centerX*=0.5f; centerY*=0.5f ;
		rotationAngle = this.rotation;
		// scaleX and scaleY act as multipliers on the map's tile size.
		tileWorldWidth = this.scaleX; tileWorldHeight = this.scaleY;
		this.tileWidth = (this.map.tileWidth * this.tileWorldWidth);
		this.tileHeight = (this.map.tileHeight * this.tileWorldHeight);
		originX = centerX + this.x;originY = centerY + this.y;

		this.startX = (originX-getScaledPivotX());
		this.startY = (originY-getScaledPivotY());
		minRow=0;maxRow=map.height-1;
		minCol=0;maxCol=map.width-1;
		// endX and endY are the left and top edges of the last column and row, not their far
		// edges.
		endX = (startX + maxCol * tileWidth);
		endY = (startY + maxRow * tileHeight);
		// Skip rows and columns that lie outside the visible area
		while (minRow < map.height && isSegmentOutside(startX, startY + tileHeight, endX, startY + tileHeight)) {
			minRow++; startY+=tileHeight;
		}
		while (maxRow > minRow && isSegmentOutside(startX, endY - tileHeight, endX, endY - tileHeight)) {
			maxRow--;endY = (startY + (maxRow - minRow) * tileHeight);
		}
		while (minCol < map.width && isSegmentOutside(startX + tileWidth, startY, startX + tileWidth, endY)) {
			minCol++; startX+=tileWidth;
		}
		while (maxCol > minCol && (isSegmentOutside(endX - tileWidth, startY, endX - tileWidth, endY))) {
			maxCol--;endX = (startX + (maxCol - minCol) * tileWidth);
		}
		// One colour applies to every tile drawn in this call.
		gl.glColor4f(this.colorR, this.colorG, this.colorB, this.colorA);
		this.layerIndex = 0;
		while (layerIndex < this.map.layers.size()) {
			// Resetting to -1 makes the first tile of each layer rebuild its texture coordinates.
			this.lastTileIndex = -1;
			rowOffset=0f;
			for (rowIndex=minRow;rowIndex<=maxRow; rowIndex++) {
				this.tileY = (startY + (rowOffset++) * this.tileHeight);
				colOffset=0f;
				for (colIndex=minCol;colIndex<=maxCol; colIndex++) {
					this.tileX = (startX + (colOffset++) * this.tileWidth);
					// The mask clears the two highest bits of the cell value before it is used as
					// a tile id.
					this.tileId = (((TmxLayer) this.map.layers.get(layerIndex)).data[rowIndex][colIndex] & 0x3fffffff);
					// An id of 0 is an empty cell and draws nothing.
					if (tileId == 0)
						continue;
					tilesetIndex = -1;
					// Scanning from the end picks the last tileset whose firstGid is at most
					// tileId. For example, with firstGids 1 and 65, id 70 selects index 1 with
					// local index 5. The second loop repeats the search to compute that local
					// index.
					for (int i = this.map.tilesets.size() - 1; i >= 0; i--) {
						if (((TmxTileset) this.map.tilesets.get(i)).firstGid > tileId)
							continue;
						tilesetIndex = i;
						break;
					}
					tileLocalIndex = -1;
					for (int i = this.map.tilesets.size() - 1; i >= 0; i--) {
						int firstGid = ((TmxTileset) this.map.tilesets.get(i)).firstGid;
						if (firstGid > tileId)
							continue;
						tileLocalIndex = (tileId - firstGid);
						break;
					}
					if ((tilesetIndex < 0) || (tilesetIndex >= this.map.tilesets.size()) || (tileLocalIndex < 0))
						continue;
					this.layer = (TmxTileset) this.map.tilesets.get(tilesetIndex);
					if (this.layer == null)
						continue;
					tileset = this.layer.texture;
					if (tileset == null)
						continue;
					int gid = tileLocalIndex + 1;
					if (tileset == null) {
						Log.d("TiledBackground", "setTileIndex - null tileset");
					} else if (tileset.atlas == null) {
						Log.d("TiledBackground", "setTileIndex - null atlas");
					} else if ((gid > 0) && ((!tileset.bindAtlas(gl)) || (this.lastTileIndex != gid))) {
						int localIndex = gid - 1;
						this.lastTileIndex = gid;
						// Column and row in the tileset are one-based. With 8 tiles across, local
						// index 10 gives column 3 and row 2.
						this.tileCol = (localIndex % tileset.tilesWide + 1);
						this.tileRow = ((localIndex - (this.tileCol - 1)) / tileset.tilesWide + 1);
						this.texLeft = tileset.atlasX;
						this.texBottom = tileset.atlasY;
						this.texRight = (tileset.atlasX + tileset.width);
						this.texTop = (tileset.atlasY + tileset.height);
						this.tileTexWidth = (this.texRight - this.texLeft) / tileset.tilesWide;
						this.tileTexHeight = (this.texTop - this.texBottom) / tileset.tilesHigh;
						this.texLeft = (tileset.atlasX + this.tileTexWidth * (this.tileCol - 1));
						this.texRight = (this.texLeft + this.tileTexWidth);
						this.texBottom = (tileset.atlasY + this.tileTexHeight * (this.tileRow - 1));
						this.texTop = (this.texBottom + this.tileTexHeight);
						// Dividing by the atlas size turns texel edges into 0..1 texture
						// coordinates.
						this.uLeft = (this.texLeft / tileset.atlas.width);
						this.uRight = (this.texRight / tileset.atlas.width);
						this.vBottom = (this.texBottom / tileset.atlas.height);
						this.vTop = (this.texTop / tileset.atlas.height);
						if (!tileset.dirty) {
							// The corners go in the order bottom-left, bottom-right, top-left,
							// top-right, matching the vertex order below.
							this.texCoordBuffer.position(0);
							this.texCoordBuffer.putFloat(this.uLeft);this.texCoordBuffer.putFloat(this.vBottom);
							this.texCoordBuffer.putFloat(this.uRight);this.texCoordBuffer.putFloat(this.vBottom);
							this.texCoordBuffer.putFloat(this.uLeft);this.texCoordBuffer.putFloat(this.vTop);
							this.texCoordBuffer.putFloat(this.uRight);this.texCoordBuffer.putFloat(this.vTop);
							this.texCoordBuffer.position(0);
						} else {
							// Vertically flipped texture coordinates
							this.texCoordBuffer.position(0);
							this.texCoordBuffer.putFloat(this.uLeft);this.texCoordBuffer.putFloat(this.vTop);
							this.texCoordBuffer.putFloat(this.uRight);this.texCoordBuffer.putFloat(this.vTop);
							this.texCoordBuffer.putFloat(this.uLeft);this.texCoordBuffer.putFloat(this.vBottom);
							this.texCoordBuffer.putFloat(this.uRight);this.texCoordBuffer.putFloat(this.vBottom);
							this.texCoordBuffer.position(0);
						}
						// The pointer is reset only when the coordinates change, so the next tile
						// reuses them.
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
					}
					float fx=this.tileX;float fy=this.tileY;
					// Resetting the matrix for each tile keeps rotations from building up from one
					// tile to the next.
					gl.glLoadIdentity();
					this.vertexBuffer2 = this.vertexBuffer;
					this.vertexBuffer2.position(0);
					// The quad spans one scaled tile from (fx, fy), in the same corner order as
					// the texture coordinates.
					this.vertexBuffer2.putFloat(fx);this.vertexBuffer2.putFloat(fy);
					this.vertexBuffer2.putFloat(fx + this.map.tileWidth * this.tileWorldWidth);this.vertexBuffer2.putFloat(fy);
					this.vertexBuffer2.putFloat(fx);this.vertexBuffer2.putFloat(fy + this.map.tileHeight * this.tileWorldHeight);
					this.vertexBuffer2.putFloat(fx + this.map.tileWidth * this.tileWorldWidth);this.vertexBuffer2.putFloat(fy + this.map.tileHeight * this.tileWorldHeight);
					this.vertexBuffer2.position(0);
					gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer2);
					if (rotationAngle != 0) {
						// Translating to the origin, rotating and translating back turns each tile
						// about the map origin rather than about (0,0).
						gl.glTranslatef(originX, originY, 0.0f);
						gl.glRotatef(rotationAngle, 0.0f, 0.0f, 1.0f);
						gl.glTranslatef(-originX, -originY, 0.0f);
					}
					// Mode 5 is GL_TRIANGLE_STRIP, so the four corners draw as two triangles.
					gl.glDrawArrays(5, 0, 4);
				}
			}
			this.layerIndex++;
		}
	}

	/**
	 * While map is null, nothing is drawn and the frame size is 0.
	 */
	public TmxMap map = null;
	/**
	 * This is the one-based id of the tile whose coordinates texCoordBuffer holds.
	 */
	private int lastTileIndex = 0;
	private ByteBuffer texCoordBuffer;
	private float texLeft;
	private float texBottom;
	private float texRight;
	private float texTop;
	private float tileTexWidth;
	private float tileTexHeight;
	private float uLeft;
	private float uRight;
	private float vBottom;
	private float vTop;
	private ByteBuffer vertexBuffer2;
	private int tilesetIndex;
	private int tileLocalIndex;
	private TmxTileset layer = null;
	private Tileset tileset;
	private float tileX;
	private float tileY;
	private int tileId;
	private float tileWidth;
	private float tileHeight;
	private int rowIndex;
	private int layerIndex;
	private float startX;
	private float startY;
	/**
	 * Half the surface size, set in update and read by isSegmentOutside.
	 */
	private float centerX, centerY;
	private float visibleRadius;
	private float rotationAngle;
	private float endX;
	private float endY;
	private float originX;
	private float originY;
	private double distance;
	private double angle;
	/**
	 * minRow..maxRow and minCol..maxCol are inclusive cell ranges that survive culling.
	 */
	private int colIndex,tileCol,tileRow,minRow,maxRow,minCol,maxCol;
	private float rowOffset,colOffset,tileWorldWidth,tileWorldHeight;
}
