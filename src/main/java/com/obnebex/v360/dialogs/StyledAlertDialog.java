/*
 * Alert dialog with the app's theme that adds a neutral OK button which just dismisses the dialog.
 * On devices below API 21 it colours the framework title divider yellow after showing.
 */
package com.obnebex.v360.dialogs;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.obnebex.v360.R;

public final class StyledAlertDialog extends AlertDialog
{

    public StyledAlertDialog(Context context)
    {
        super(context, R.style.Theme_ObneBex_AlertDialogStyle);
    }

    public final void setMessage(int i)
    {
        setMessage(getContext().getString(i));
    }

    public final void addOkButton(int i)
    {
        // -3 is the neutral button.
        setButton(-3, getContext().getString(R.string.button_ok), new DismissOnClickListener(this));
    }

    @Override
    public final void show()
    {
        // The divider is looked up only after super.show, because the decor view with the title is
        // created during show.
        super.show();
        if (Build.VERSION.SDK_INT < 21)
        {
            // getIdentifier returns 0 when the platform has no titleDivider id, and in that case
            // nothing is coloured.
            int i = getContext().getResources().getIdentifier("titleDivider", "id", "android");
            if (i != 0)
            {
                View view = getWindow().getDecorView().findViewById(i);
                if (view != null)
                    view.setBackgroundColor(getContext().getResources().getColor(R.color.v360_yellow));
            }
        }
    }
}
