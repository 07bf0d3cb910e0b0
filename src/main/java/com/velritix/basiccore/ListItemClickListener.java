/*
 * Handles a pick in list dialog 3: it closes the dialog, passes the position to the numeric
 * callback, or the matching button label to the string callback when the result variable is not
 * numeric, and resumes runLoop if a program is still running.
 */
package com.velritix.basiccore;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final Run owner;

    ListItemClickListener(final Run run) {
        super();
        this.owner = run;
    }

    public final void onItemClick(final AdapterView parent, final View view,
                                  final int position, final long id) {
        this.owner.removeDialog(3);
        if (Run.choiceResultVar != null) {
            if (Run.choiceResultVar.isNumeric()) {
                Run.runNumberCallback(position);
            } else {
                if (Run.buttonLabels != null) {
                    Run.runStringCallback(Run.buttonLabels.getStringAt(position));
                }
            }
        }

        if (Run.running) {
            this.owner.runLoop();
        }
    }
}
