package com.velritix.basiccore.engine;

/** A sprite built on Sprite2. */
public final class Sprite extends Sprite2 {

	public static int defaultWidth = 100;

	public static int defaultHeight = 15;

	EmptyHolder[] frames;

	boolean enabled;

	int x, y;

	float depth;

	Tileset animation;

	int flags;

	int frame;

	int state;

	TileTexCoords listener;

	Particle[] children;

	ViewParams tint;

	boolean visible;

	boolean visible2;

	float alpha, width2, height2;

	int layer;

	/** Default constructor; all bounds start at zero. */
	protected Sprite() {
		// Every bound passed to Sprite2 is zero.
		super(0,0,0,0);
	}
}
