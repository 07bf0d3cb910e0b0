/*
 * Removes dialog 2 and delivers choice 2 to the choiceResultVar callback, as 2.0 when that
 * variable is numeric or else as label 2 of buttonLabels. With no choiceResultVar nothing is
 * delivered, and the text screen returns either way.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;

final class ChoiceTwoListener implements DialogInterface.OnClickListener {
    final Run owner;

    ChoiceTwoListener(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.removeDialog(2);
        if (Run.choiceResultVar != null) {
            if (Run.choiceResultVar.isNumeric()) Run.runNumberCallback(2.0);
            else if (Run.buttonLabels != null) Run.runStringCallback(Run.buttonLabels.getStringAt(2));
        }
        owner.showTextScreen();
        if (Run.running) owner.runLoop();
    }
}
