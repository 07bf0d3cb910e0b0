/*
 * Actor subclass that forwards engine callbacks to Run: touches the engine has not handled go to
 * handleTouchEvent, and each sprite or label callback passes its arguments, together with the Run
 * instance, to the matching static Run post method.
 */
package com.velritix.basiccore;

import android.view.MotionEvent;

import com.velritix.basiccore.engine.PhysicsSprite;
import com.velritix.basiccore.engine.TextLabel;
import com.velritix.basiccore.actors.Actor;
import com.velritix.basiccore.session.Sprite;

/** Touch / sprite callback routing for {@link Run}. */
final class RunEventHandler extends Actor {
	final Run run;
	RunEventHandler(Run run) {
		this.run = run;
	}
	/**
	 * Here getType only reports the out-of-memory string resource through Run.executeCommand.
	 */
	@Override public final void getType() {
		Run.executeCommand(R.string.ERR_OUTOFMEMORY);
	}
	@Override public final void onTouch(MotionEvent event, boolean handled) {
		// A touch the engine has already handled is not passed on.
		if (!handled) { run.handleTouchEvent(event); }
	}
	@Override public final void onHit(Sprite sprite, ArrayRef target, int value) {
		Run.postCustomWidgetTask(run, sprite, target, value);
	}
	@Override public final void onDrag(PhysicsSprite sprite, double x, double y, MotionEvent event) {
		// The low byte of the action is the action code and the next byte is the pointer index;
		// for 0x0105 this gives action 5 and pointer index 1.
		int action = event.getAction() & 255;
		int pointerIndex = (event.getAction() & '\uff00') >> 8;
		Run.postWidgetGeometry(run, sprite, action, pointerIndex, x, y);
	}
	@Override public final void onBump(PhysicsSprite sprite, PhysicsSprite other, ArrayRef target) {
		Run.postWidgetLink(run, sprite, other, target);
	}
	@Override public final void onEnter(PhysicsSprite sprite, ArrayRef target) {
		Run.postWidgetRefresh(run, sprite, target);
	}
	@Override public final void onStep(PhysicsSprite sprite, ArrayRef target, int value) {
		Run.postWidgetEvent(run, sprite, target, value);
	}
	@Override public final void onEvent(TextLabel label, ArrayRef target, int value) {
		Run.postCompoundWidgetTask(run, label, target, value);
	}
	@Override public final void onExit(PhysicsSprite sprite, ArrayRef target) {
		Run.postWidgetContent(run, sprite, target);
	}
	@Override public final void onLeave(PhysicsSprite sprite, ArrayRef target, int value) {
		Run.postWidgetProperty(run, sprite, target, value);
	}
	@Override public final void onStay(PhysicsSprite sprite, ArrayRef target, int value) {
		// postWidgetIndex takes the value before the target, unlike the other post methods.
		Run.postWidgetIndex(run, sprite, value, target);
	}
	@Override public final void onFinish(PhysicsSprite sprite, ArrayRef target, int value) {
		Run.postWidgetStyle(run, sprite, target, value);
	}
}
