/*
 * Handles key presses in the Run activity's dialog: back (key code 4) and menu (key code 82) are
 * acted on, and every other key returns false so the dialog treats it as usual.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener2 implements DialogInterface.OnKeyListener {
    final Run owner;

    BackKeyListener2(final Run run) {
        super();
        this.owner = run;
    }

    public final boolean onKey(final DialogInterface dialog, final int keyCode,
                               final KeyEvent event) {
        boolean handled = true;
        // When executable extras are present, back asks to confirm exit while a program runs, and
        // otherwise stops and finishes; without extras it shows dialog 4 unless browser mode is
        // on.
        if (keyCode == 4) {
            if (Run.executableExtras != null) {
                if (Run.running) {
                    this.owner.confirmExit();
                } else {
                    this.owner.stopProgram();
                    this.owner.finish();
                }
            } else if (!Run.browserMode) {
                this.owner.showDialog(4);
            }
        } else {
            // Menu opens dialog 4 only when there are no executable extras; with extras it is
            // reported as unhandled.
            if (keyCode != 82 || Run.executableExtras != null) {
                handled = false;
            } else {
                this.owner.showDialog(4);
            }
        }

        return handled;
    }
}
