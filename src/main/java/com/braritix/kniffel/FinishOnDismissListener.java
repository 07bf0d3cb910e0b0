package com.braritix.kniffel;

import android.content.DialogInterface;

/**
 * Button listener for the storage error dialog that dismisses the dialog and then finishes the
 * owning activity.
 */
final class FinishOnDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    final AutoRun activity;

    FinishOnDismissListener(AutoRun autorun)
    {
        activity = autorun;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        activity.finish();
    }
}
