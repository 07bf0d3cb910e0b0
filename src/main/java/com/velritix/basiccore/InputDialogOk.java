/*
 * OK-button listener for the input dialog. It copies the text from Run.inputField into
 * Run.inputTargetVar according to the variable's type, clears the pending input state, closes
 * dialog 1 and resumes the program loop.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;

final class InputDialogOk implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String userInput = Run.inputField.getText().toString();
        // Types 1002 and 1005 store the raw text; 1003 and 1004 store the trimmed text read as a
        // number; any other type stores nothing.
        switch (Run.inputTargetVar.value.type) {
            default:
                break;
            case 1002:
            case 1005:
                Run.inputTargetVar.setString(userInput);
                break;
            case 1003:
            case 1004:
                Run.inputTargetVar
                        .setDouble(Run.parseNumber(userInput.trim()));
                break;
        }
        // These steps run for every type, so the dialog closes and the program resumes even when
        // nothing was stored.
        Run.applyPendingInput();
        Run.clearPendingText();
        Run.refreshInputState();
        Run.resetDialogState();
        Run.updateDisplay();
        owner.removeDialog(1);
        owner.runLoop();
    }

    final Run owner;

    InputDialogOk(Run run) {
        super();
        owner = run;
    }
}
