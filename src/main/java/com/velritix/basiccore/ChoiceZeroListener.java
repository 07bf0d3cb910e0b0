/*
 * Removes dialog 2 and delivers choice 0 to the choiceResultVar callback, as 0.0 when that
 * variable is numeric or else as label 0 of buttonLabels. With no choiceResultVar nothing is
 * delivered, and the text screen returns either way.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;

final class ChoiceZeroListener implements DialogInterface.OnClickListener {
    final Run owner;

    ChoiceZeroListener(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.removeDialog(2);
        if (Run.choiceResultVar != null) {
            if (Run.choiceResultVar.isNumeric()) Run.runNumberCallback(0.0);
            else if (Run.buttonLabels != null) Run.runStringCallback(Run.buttonLabels.getStringAt(0));
        }
        owner.showTextScreen();
        if (Run.running) owner.runLoop();
    }
}
