/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed, and leaves
 * the program untouched.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final Run run;

	DismissDialogListener(Run run) {
		this.run = run;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
