/*
 * Button listener that dismisses the dialog, returns to the text screen, stops the program and
 * finishes the activity, whichever button was pressed.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;

final class QuitDialogNoListener implements DialogInterface.OnClickListener {
    final Run owner;

    QuitDialogNoListener(final Run run) {
        super();
        this.owner = run;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        this.owner.showTextScreen();
        this.owner.stopProgram();
        this.owner.finish();
    }
}
