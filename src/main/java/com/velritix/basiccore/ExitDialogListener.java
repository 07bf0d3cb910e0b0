/*
 * Dialog button handler that dismisses the dialog, stops the running program and finishes Run,
 * whichever button was pressed.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final Run run;

	ExitDialogListener(Run run) {
		this.run = run;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.run.stopProgram();
		this.run.finish();
	}
}
