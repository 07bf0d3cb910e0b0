/*
 * Handles keys on Run's dialog. Back and menu are consumed by returning true, and every other key
 * returns false so it passes on.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final Run owner;

    BackKeyListener(Run owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With executableExtras set, back means exit. A running program is asked to confirm,
            // while a stopped one is stopped and the activity finished at once.
            if (Run.executableExtras != null) {
                if (Run.running) owner.confirmExit();
                else {
                    owner.stopProgram();
                    owner.finish();
                }
            } else {
                // Without executableExtras, back and menu both open dialog 4.
                owner.showDialog(4);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && Run.executableExtras == null) {
            owner.showDialog(4);
            return true;
        }
        return false;
    }
}
