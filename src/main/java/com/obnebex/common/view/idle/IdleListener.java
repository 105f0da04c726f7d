/*
 * Receives changes between active and idle states, plus a separate idle notification.
 */
package com.obnebex.common.view.idle;

public interface IdleListener
{

    public void onIdleChanged(boolean inUse);

    public void onIdle();

}
