/*
 * A repeating timer that pulses a sprite: it grows the scale from its base size and fades the
 * green and blue tint, and restarts once endTime passes.
 */
package com.velritix.basiccore.effects;

import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.PhysicsSprite;
import com.velritix.basiccore.engine.Timer;

public final class PulseEffect extends Timer 
{
	private float currentScale;
	private float baseScale;
	
	public PulseEffect(float scale)
	{
		baseScale=scale;
		start();
	}
	
	@Override
	public final int getType()
	{
		return 1;
	}
	
	@Override
	public final void update(PhysicsSprite sprite, float factor)
	{
		if (Engine.getTime()>endTime)
		{
			start();
		} 
		else
		{
			sprite.tintG=getRemainingFraction();
			sprite.tintB=getRemainingFraction();
			// With base 1 and a remaining fraction of 0.25, the scale is 1 + 0.75 = 1.75.
			currentScale=baseScale + (1-getRemainingFraction()) * baseScale;
			sprite.setScale(currentScale, currentScale);
			super.update(sprite, factor);
		} 

	}
}
