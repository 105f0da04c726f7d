/*
 * Dialog that collects credentials for a Wi-Fi network set through setNetwork, which must be
 * called before the first show because onCreate reads the security type. onCreate shows or hides
 * the credential fields and the type view depending on that type. Both text watchers recompute
 * whether Save is enabled after every edit. The caller's listener receives both the Save and the
 * Cancel click and can read getSsid, getUsername and getPassword from the dialog.
 */
package com.obnebex.v360.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obnebex.v360.R;

public final class WifiPasswordDialog extends AlertDialog
    implements TextWatcher, View.OnClickListener 
{
    private View dialogView;
    private String ssid;
    private int securityType;
    private EditText passwordField;
    private TextView usernameField;
    private final DialogInterface.OnClickListener listener;

    public WifiPasswordDialog(Context context, DialogInterface.OnClickListener onclicklistener)
    {
        super(context, R.style.Theme_ObneBex_AlertDialogStyle);
        listener = onclicklistener;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        updateSaveButton();
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final String getPassword()
    {
        return passwordField.getText().toString();
    }

    public final String getSsid()
    {
        return ssid;
    }

    public final String getUsername()
    {
        return usernameField.getText().toString();
    }

    public final void setNetwork(String s, int i)
    {
        ssid = s;
        securityType = i;
    }

    @Override
    public final void onClick(View view)
    {
        // Text class with either the visible-password or the hidden-password variation
        boolean flag = ((CheckBox)view).isChecked();
        int i = 128;
        if (flag)
            i = 144;
        // For example, a checked box gives 144 | 1 = 145 and an unchecked box gives 128 | 1 = 129.
        passwordField.setInputType(i | 1);
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        dialogView = getLayoutInflater().inflate(R.layout.dialog_wifi_st, null);
        setView(dialogView);
        dialogView.findViewById(R.id.type).setVisibility(0);
        usernameField = (TextView)dialogView.findViewById(R.id.username);
        passwordField = (EditText)dialogView.findViewById(R.id.password);
        // -1 is the positive button and -2 is the negative button. Both use the same listener,
        // which tells them apart by its which argument.
        setButton(-1, getContext().getString(R.string.wifi_button_save), listener);
        setButton(-2, getContext().getString(R.string.wifi_button_cancel), listener);
        usernameField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        ((CheckBox)dialogView.findViewById(R.id.show_password)).setOnClickListener(this);
        // super.onCreate creates the buttons, so the visibility switch and updateSaveButton, which
        // calls getButton, must come after it.
        super.onCreate(bundle);
        switch (securityType)
        {
        // Type 1 and any value not listed, including 4 and 5, show both the fields and the type
        // view. Type 0 hides both, and types 2 and 3 show only the fields.
        case 1:
        default:
            dialogView.findViewById(R.id.fields).setVisibility(0);
            dialogView.findViewById(R.id.type).setVisibility(0);
            break;
        case 0:
            dialogView.findViewById(R.id.fields).setVisibility(View.GONE);
            dialogView.findViewById(R.id.type).setVisibility(View.GONE);
            break;
        case 2:
        case 3:
            dialogView.findViewById(R.id.fields).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.type).setVisibility(View.GONE);
            break;
        }
        updateSaveButton();
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void show()
    {
        getWindow().getAttributes().windowAnimations = R.style.Window_Animation_V360;
        super.show();
    }

    /**
     * Types 2 and 3 need a password of at least 8 characters, types 4 and 5 also need a non-empty
     * username, and any other type enables Save. For example, type 2 with 7 characters disables
     * Save and with 8 enables it.
     */
    private void updateSaveButton()
    {
        switch (securityType)
        {
        case 2:
        case 3:
            if (passwordField.length() < 8)
            {
                getButton(-1).setEnabled(false);
                return;
            }
            break;
        case 4:
        case 5:
            if (passwordField.length() >= 8 && (usernameField == null || usernameField.length() != 0))
                break;
            getButton(-1).setEnabled(false);
            return;
        default:
            getButton(-1).setEnabled(true);
            return;
        }
        getButton(-1).setEnabled(true);
    }
}
