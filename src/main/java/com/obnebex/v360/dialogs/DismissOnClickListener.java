/*
 * Button listener that dismisses whichever dialog was clicked; the StyledAlertDialog passed to the
 * constructor is not stored.
 */
package com.obnebex.v360.dialogs;

import android.content.DialogInterface;

final class DismissOnClickListener
    implements DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }

    DismissOnClickListener(StyledAlertDialog styledalertdialog)
    {
    }
}
