/*
 * Spinner for the selection mode's single "Select all" entry, which must work every time it is
 * picked. setAdapter wraps the adapter in a proxy that draws a view when nothing is selected. It
 * then clears the spinner's starting selection, and setSelection(-1) clears later ones. Both use
 * reflection on the platform AdapterView's position setters. onLayout reports the entry to the
 * listener again when it is picked a second time.
 */
package com.obnebex.v360.fragments.mediabrowser;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class SelectAllSpinner extends Spinner {

    /**
     * Proxy built by setAdapter around the caller's adapter; this is what the superclass actually
     * uses.
     */
    private SpinnerAdapter proxyAdapter;
    private MediaBrowserFragment owner;
    /**
     * Position seen at the last layout whose changed flag was false; it starts at 0.
     */
    private int previousPosition = 0;

    public SelectAllSpinner(MediaBrowserFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    // Notifies the listener again when the same entry is picked a second time
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A listener is called only when the position now selected equals the one saved from an
        // earlier unchanged layout.
        if(this.previousPosition == this.getSelectedItemPosition() && this.getOnItemSelectedListener() != null) {
            this.getOnItemSelectedListener().onItemSelected(this, this.getSelectedView(), this.getSelectedItemPosition(), this.getSelectedItemId());
        }

        if(!changed) {
            this.previousPosition = this.getSelectedItemPosition();
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    // Wraps the adapter and clears the initial selection through reflection
    @Override
    public final void setAdapter(SpinnerAdapter adapter) {
        // With no selection the spinner asks for position -1, and SpinnerAdapterHandler answers
        // with the view for position 0.
        this.proxyAdapter = (SpinnerAdapter)Proxy.newProxyInstance(adapter.getClass().getClassLoader(), new Class[]{SpinnerAdapter.class}, new SpinnerAdapterHandler(this.owner, adapter));
        super.setAdapter(this.proxyAdapter);

        try {
            // The selection the superclass set while attaching the adapter is replaced by -1; a
            // failed lookup or call surfaces as a RuntimeException.
            Method setNextSelected = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", new Class[]{Integer.TYPE});
            setNextSelected.setAccessible(true);
            setNextSelected.invoke(this, new Object[]{-1});
            Method setSelected = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", new Class[]{Integer.TYPE});
            setSelected.setAccessible(true);
            setSelected.invoke(this, new Object[]{-1});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // A position of -1 clears the selection through reflection
    @Override
    public final void setSelection(int position) {
        if(position == -1) {
            try {
                Method setNextSelected = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", new Class[]{Integer.TYPE});
                setNextSelected.setAccessible(true);
                setNextSelected.invoke(this, new Object[]{position});
                Method setSelected = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", new Class[]{Integer.TYPE});
                setSelected.setAccessible(true);
                setSelected.invoke(this, new Object[]{position});
                return;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Any other position, including 0, takes the usual Spinner path.
        super.setSelection(position);
    }
}
