/*
 * One parsed tileset: its first gid, tile and image sizes, image source, the Tileset found by
 * name, and tile properties keyed by tile id.
 */
package com.velritix.basiccore.session;

import com.velritix.basiccore.engine.Tileset;

import java.util.HashMap;

final class TmxTileset {
	public String name;
	public int firstGid;
	public Tileset texture = null;
	public int tileWidth;
	public int tileHeight;
	public String source;
	public int imageWidth;
	public int imageHeight;
	public HashMap tileProperties;
}
