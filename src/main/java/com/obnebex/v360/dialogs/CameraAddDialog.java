/*
 * Dialog that lets the user enter a camera host with a session port and a streaming port, then
 * checks both ports with two IpScanner probes before storing the camera. Pressing OK parses the
 * host, fills empty ports with 80 for streaming and 443 for session, starts both probes and posts
 * a five-second TimeoutRunnable. The probe callbacks, the timeout task and the dismiss task all
 * work through this object's package-visible fields. Each callback sets its own checked flag, and
 * the second one to succeed cancels the timeout, saves the device, sets saved and dismisses the
 * dialog. setEndpoint must run before the first show for the fields to be prefilled.
 */
package com.obnebex.v360.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.obnebex.v360.R;
import com.obnebex.v360.data.network.IpScanner;

import java.net.URI;
import java.net.URISyntaxException;

public final class CameraAddDialog extends AlertDialog
    implements TextWatcher, View.OnClickListener
{

    private Button okButton;
    private EditText ipInput;
    EditText sessionPortInput;
    EditText streamingPortInput;
    private ProgressBar progressBar;
    String ip;
    String streamingPort;
    String sessionPort;
    IpScanner streamingProbe;
    IpScanner sessionProbe;
    /**
     * Shared with both probe callbacks, so whichever one completes the check can cancel the
     * pending timeout.
     */
    Handler timeoutHandler;
    Runnable timeoutTask;
    /**
     * Each flag is set by the matching probe callback. The device is saved only when both are
     * true, and TimeoutRunnable flags any port whose flag stayed false.
     */
    boolean streamingChecked;
    boolean sessionChecked;
    /**
     * Set by a probe callback once the device has been stored; exposed through isSaved.
     */
    boolean saved;

    public CameraAddDialog(Context context)
    {
        super(context, R.style.Theme_ObneBex_AlertDialogStyle);
        timeoutHandler = new Handler();
        timeoutTask = new TimeoutRunnable(this);
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // Compares the hash codes of each field's text with the edited text to find which field
        // changed. An IP edit is validated again, while a port edit only clears that field's
        // error, such as the one the timeout sets.
        if (ipInput.getText().hashCode() == editable.hashCode())
            checkIpEntered();
        else
        if (sessionPortInput.getText().hashCode() == editable.hashCode())
        {
            sessionPortInput.setError(null);
            return;
        } else
        if (streamingPortInput.getText().hashCode() == editable.hashCode()) {
            streamingPortInput.setError(null);
            return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    /**
     * Used on cancel, on timeout and after a successful save. It stops any probes that exist,
     * hides the spinner (4 is INVISIBLE) and re-enables OK.
     */
    final void resetState()
    {
        if (streamingProbe != null)
            streamingProbe.stopScan();
        if (sessionProbe != null)
            sessionProbe.stopScan();
        progressBar.setVisibility(4);
        okButton.setEnabled(true);
    }

    public final boolean isSaved()
    {
        return saved;
    }

    /**
     * The values reach the fields only in onCreate, so this must be called before the dialog is
     * first shown.
     */
    public final void setEndpoint(String s, String s1, String s2)
    {
        ip = s;
        sessionPort = s1;
        streamingPort = s2;
    }

    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.btnCancel:
            resetState();
            dismiss();
            break;
        case R.id.btnOkay:
            // parseAddress runs before the port defaults are applied, so it combines the host with
            // whatever the session field holds, even an empty string.
            if (!parseAddress())
            {
                ipInput.setError(getContext().getString(R.string.dialog_camlist_add_invalid));
                break;
            }
            // The chosen port values, defaults included, are what the callbacks later store on the
            // device.
            streamingPort = streamingPortInput.getText().toString();
            if (TextUtils.isEmpty(streamingPort))
                streamingPort = "80";
            sessionPort = sessionPortInput.getText().toString();
            if (TextUtils.isEmpty(sessionPort))
                sessionPort = "443";
            if (checkIpEntered())
            {
                // Both flags are cleared so that results from an earlier attempt cannot count
                // toward this one.
                streamingChecked = false;
                sessionChecked = false;
                progressBar.setVisibility(0);
                streamingProbe = new IpScanner(new StreamingProbeCallback(this), getContext(), ip, streamingPort);
                sessionProbe = new IpScanner(new SessionProbeCallback(this), getContext(), ip, sessionPort);
                // OK stays disabled until resetState runs, so a second pair of probes cannot be
                // started while this pair is active.
                okButton.setEnabled(false);
                // Only the streaming probe is explicitly switched off HTTPS; the session probe
                // keeps the scanner's own setting.
                streamingProbe.setUseHttps(false);
                streamingProbe.startScan();
                sessionProbe.startScan();
                // If both callbacks have not succeeded within 5000 ms, timeoutTask resets the
                // dialog and marks the failing ports.
                timeoutHandler.postDelayed(timeoutTask, 5000L);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        View view = getLayoutInflater().inflate(R.layout.dialog_camlist_add, null);
        // The view is set before super.onCreate because AlertDialog builds its content from it
        // there.
        setView(view);
        ((Button)view.findViewById(R.id.btnCancel)).setOnClickListener(this);
        okButton = (Button)view.findViewById(R.id.btnOkay);
        okButton.setOnClickListener(this);
        ipInput = (EditText)view.findViewById(R.id.etIP);
        sessionPortInput = (EditText)view.findViewById(R.id.etSessionPort);
        streamingPortInput = (EditText)view.findViewById(R.id.etStreamingPort);
        progressBar = (ProgressBar)view.findViewById(R.id.pbSpinner);
        ipInput.addTextChangedListener(this);
        sessionPortInput.addTextChangedListener(this);
        streamingPortInput.addTextChangedListener(this);
        // Prefills the fields from setEndpoint. A preset ip also switches the OK label to the
        // update text.
        if (!TextUtils.isEmpty(ip))
        {
            ipInput.setText(ip);
            okButton.setText(getContext().getString(R.string.dialog_camlist_update_ok));
        }
        if (!TextUtils.isEmpty(sessionPort))
            sessionPortInput.setText(sessionPort);
        if (!TextUtils.isEmpty(streamingPort))
            streamingPortInput.setText(streamingPort);
        super.onCreate(bundle);
    }

    @Override
    public final void onDetachedFromWindow()
    {
        // Stops any probes still running when the dialog window is removed, however it was closed.
        if (streamingProbe != null)
            streamingProbe.stopScan();
        if (sessionProbe != null)
            sessionProbe.stopScan();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void show()
    {
        // The animation style is set on the window attributes before super.show so that it applies
        // when the window opens.
        getWindow().getAttributes().windowAnimations = R.style.Window_Animation_V360;
        super.show();
    }

    private boolean checkIpEntered()
    {
        // Shows the empty-field error and returns false when the IP field is empty; otherwise
        // clears the IP error and returns true.
        boolean flag = true;
        if (ipInput.getText().length() == 0)
        {
            ipInput.setError(getContext().getString(R.string.android_dialog_ap_validate_emptyerror));
            flag = false;
        } else
        {
            ipInput.setError(null);
        }
        return flag;
    }

    // Parses the entered address together with the session port and stores the host part in ip.
    private boolean parseAddress()
    {
        boolean flag = false;
        try
        {
            String s = ipInput.getText().toString();
            String s1 = sessionPortInput.getText().toString();
            if (s != null && s.startsWith("http://"))
                s = s.replace("http://", "");
            URI uri = new URI((new StringBuilder("my://")).append(s).append(":").append(s1).toString());
            // ip is assigned before the check, so a parse that finds no host leaves ip null.
            ip = uri.getHost();
            if (uri.getHost() != null)
                flag = true;
        }
        catch (URISyntaxException exception)
        {
        }
        return flag;
    }

}
