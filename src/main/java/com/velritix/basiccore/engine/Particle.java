/*
 * A Sprite2 created with zero size, an opaque white colour, a dead flag and an expiry time of 0;
 * EffectManager spawns it into an emitter's children, times it out, updates it and draws it.
 */
package com.velritix.basiccore.engine;

public final class Particle extends Sprite2 {
	private Sprite emitter;
	private Object[] objectParams;
	private int[] intParams;
	public boolean dead;
	public float red;
	public float green;
	public float blue;
	public float alpha;
	private long birthTime;
	long expiryTime;

	public Particle(Sprite sprite, float x, float y) {
		super(x, y, 0.0f, 0.0f);
		this.dead = false;
		this.emitter = sprite;
		this.alpha = 1.0f;
		this.red = 1.0f;
		this.green = 1.0f;
		this.blue = 1.0f;
		this.birthTime = Engine.getTime();
		this.intParams = new int[20];
		this.objectParams = new Object[20];
	}
}
