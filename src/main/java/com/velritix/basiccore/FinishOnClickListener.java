/*
 * Dialog button listener that finishes the owning Run activity, whichever button was pressed.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final Run owner;

    FinishOnClickListener(final Run run) {
        super();
        this.owner = run;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        this.owner.finish();
    }
}
