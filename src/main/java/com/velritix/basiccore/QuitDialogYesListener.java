package com.velritix.basiccore;

import android.content.DialogInterface;

final class QuitDialogYesListener implements DialogInterface.OnClickListener {
    final Run owner;

    QuitDialogYesListener(final Run run) {
        super();
        this.owner = run;
    }

    /**
     * Opens the found file in the editor if there is one, otherwise goes back to includeDir; the
     * activity finishes either way.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        this.owner.showTextScreen();
        this.owner.stopProgram();
        if (Run.foundFile != null) {
            this.owner.openInEditor(Run.foundFile, Run.foundLineNumber);
            this.owner.finish();
        } else {
            this.owner.openInEditor(Run.basSourcePath, 0);
            this.owner.finish();
        }
    }
}
