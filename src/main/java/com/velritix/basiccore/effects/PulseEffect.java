package com.velritix.basiccore.effects;

import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.PhysicsSprite;

public final class PulseEffect extends TimedEffect 
{
	private float currentScale;
	private float baseScale;
	
	public PulseEffect(float scale)
	{
		baseScale=scale;
		// Called only for its side effects; the result is discarded.
		getProgress();
	}
	
	@Override
	public final int getType()
	{
		return 1;
	}
	
	@Override
	public final void advance(PhysicsSprite sprite, float factor)
	{
		// Once the current time passes startTime, only the progress is updated and the sprite is
		// left unchanged.
		if (Engine.getTime()>startTime)
		{
			getProgress();
		} 
		else
		{
			sprite.tintG=getFadeLevel();
			sprite.tintB=getFadeLevel();
			// The scale grows from baseScale toward twice baseScale as the fade level falls toward
			// 0.
			currentScale=baseScale + (1-getFadeLevel()) * baseScale;
			sprite.setScale(currentScale, currentScale);
			super.advance(sprite, factor);
		} 

	}
}
