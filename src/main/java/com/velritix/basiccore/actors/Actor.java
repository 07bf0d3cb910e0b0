/*
 * Base class for actors whose callback methods all have empty bodies, so a subclass overrides only
 * the events it handles. The events cover touch, a sprite's enter, step, stay, leave and exit, a
 * bump between two sprites, hit, drag, finish, and text-label events.
 */
package com.velritix.basiccore.actors;

import android.view.MotionEvent;

import com.velritix.basiccore.ArrayRef;
import com.velritix.basiccore.engine.PhysicsSprite;
import com.velritix.basiccore.engine.TextLabel;
import com.velritix.basiccore.session.Sprite;

public class Actor {

	public void getType(){};
	public void onTouch(MotionEvent event, boolean onWidget){}
	public void onEnter(PhysicsSprite sprite,ArrayRef args) {}
	public void onStep(PhysicsSprite sprite, ArrayRef args, int data) {};
	public void onStay(PhysicsSprite sprite, ArrayRef args, int data) {};
	public void onLeave(PhysicsSprite sprite, ArrayRef args, int data) {};
	public void onExit(PhysicsSprite sprite, ArrayRef args) {}
	public void onBump(PhysicsSprite spriteA, PhysicsSprite spriteB,ArrayRef args) {}
	public void onHit(Sprite sprite, ArrayRef args, int data) {};
	public void onDrag(PhysicsSprite sprite,double x,double y,MotionEvent event) {}
	public void onFinish(PhysicsSprite sprite, ArrayRef args, int data) {};
	public void onEvent(TextLabel sprite, ArrayRef args, int data) {};
}
