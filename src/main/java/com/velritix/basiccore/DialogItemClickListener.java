/*
 * Acts on a choice from Run's dialog 4 list after removing the dialog: item 0 stops the program,
 * opens basSourcePath in the editor and finishes; item 1 stops, marks the run aborted and resets
 * state; item 2 stops and finishes.
 */
package com.velritix.basiccore;

import android.view.View;
import android.widget.AdapterView;

final class DialogItemClickListener implements AdapterView.OnItemClickListener {
	final Run run;

	DialogItemClickListener(Run run) {
		this.run = run;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		this.run.removeDialog(4);
		switch (position) {
			case 0:
				this.run.stopProgram();
				this.run.openInEditor(Run.basSourcePath, 0);
				this.run.finish();
				break;
			case 1:
				this.run.stopProgram();
				Run.setAborted();
				this.run.resetState();
				break;
			case 2:
				this.run.stopProgram();
				this.run.finish();
				break;
			default:
				break;
		}
	}
}
