/*
 * Invocation handler behind the proxy SpinnerAdapter that SelectAllSpinner installs. It passes
 * each call on to the wrapped adapter, except getView with a negative position. It finds getView
 * once, in the constructor, and compares each call's method to it.
 */
package com.obnebex.v360.fragments.mediabrowser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SpinnerAdapterHandler implements InvocationHandler {

    private SpinnerAdapter adapter;
    private Method getViewMethod;

    /**
     * The fragment argument is not stored; a failed lookup of getView is thrown as a
     * RuntimeException.
     */
    protected SpinnerAdapterHandler(MediaBrowserFragment fragment, SpinnerAdapter adapter) {
        this.adapter = adapter;

        try {
            this.getViewMethod = SpinnerAdapter.class.getMethod("getView", Integer.TYPE, View.class, ViewGroup.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Forwards every call to the wrapped adapter; getView with a negative position uses position 0
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        try {
            // For example, getView(-1, convertView, parent) becomes getView(0, convertView,
            // parent) on the wrapped adapter.
            if(method.equals(this.getViewMethod) && ((Integer)args[0]).intValue() < 0) {
                int position = ((Integer)args[0]).intValue();
                View convertView = (View)args[1];
                ViewGroup parent = (ViewGroup)args[2];
                result = this.adapter.getView(position < 0?0:position, convertView, parent);
            } else {
                result = method.invoke(this.adapter, args);
            }
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the wrapped adapter are rethrown unwrapped, so callers see the
            // adapter's own exception.
            throw e.getTargetException();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return result;
    }
}
