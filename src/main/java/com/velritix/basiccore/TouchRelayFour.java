/*
 * Touch listener that forwards every event on its view to the owning Run.
 */
package com.velritix.basiccore;

import android.view.MotionEvent;
import android.view.View;

final class TouchRelayFour implements View.OnTouchListener {
    final Run owner;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Action 1 is ACTION_UP, so performClick fires the view's click handling. The result of
        // handleTouchEvent decides whether the event is consumed.
        if (1 == event.getAction()) {
            view.performClick();
        }
        return owner.handleTouchEvent(event);
    }

    TouchRelayFour(Run run) {
        owner = run;
    }
}
