/*
 * Moves a text label on a circle at a fixed angle around a target sprite for a limited time, then
 * hides and disposes of it. As getProgress() rises, the label fades in, its text shrinks and the
 * circle tightens onto the target.
 */
package com.velritix.basiccore.effects;

import com.velritix.basiccore.engine.Engine;
import com.velritix.basiccore.engine.PhysicsSprite;
import com.velritix.basiccore.engine.TextLabel;

public final class HomingEffect extends TimedEffect
{
	private PhysicsSprite target;
	private float angle;
	private float orbitRadius;

	public HomingEffect(PhysicsSprite target,float angle)
	{
		this.target=target;
		this.angle=angle;

		this.duration = 3000L;
		// startTime holds the deadline, now plus duration, and update ends the effect once the
		// engine time passes it.
		this.startTime=Engine.getTime()+duration;
	}
	
	@Override
	public final int getKind()
	{
		return 2;
	}
	
	@Override
	public final void update(TextLabel sprite, float factor)
	{
		if (!sprite.isActive()||(Engine.getTime()>startTime)) 
		{
			sprite.setVisible(false);
			sprite.disposed=true;
			this.active=true;
			return;
		} 
		// The radius is half the target's scaled width plus up to 100; for example, width 40 and
		// progress 0.25 give 20 + 75 = 95.
		orbitRadius=(target.getScaledWidth()*0.5f)+((1f-getProgress())*100f);
		// Place the sprite on a circle around the target's centre
		float radians=(float)Math.toRadians(angle);
		sprite.setPosition(target.getCenterX()+(float)Math.cos(radians)*orbitRadius, target.getCenterY()+(float)Math.sin(radians)*orbitRadius);
		sprite.setAlpha(getProgress());
		// The text scale is 2 - progress, so it falls from 2 toward 1.
		sprite.setTextScale(1f-getProgress()+1f);
		super.update(sprite, factor);
	}
}
