/*
 * Sends every touch event to owner.handleTouchEvent, whose result decides whether the event is
 * consumed. Before that, press and release give the view focus if it lacks it, and a release also
 * reports a click.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
    final Run owner;

    TouchListener(Run owner) {
        this.owner = owner;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // performClick runs the view's click listener and its accessibility event for this
                // touch.
                v.performClick();
                // falls through: a release also takes focus
            case MotionEvent.ACTION_DOWN:
                if (!v.hasFocus()) v.requestFocus();
                break;
            default:
                break;
        }
        return owner.handleTouchEvent(event);
    }
}
