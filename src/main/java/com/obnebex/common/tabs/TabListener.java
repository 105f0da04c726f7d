package com.obnebex.common.tabs;

/**
 * Sees tab clicks before the tab is switched.
 */
public interface TabListener {

    /**
     * @return true if the click is consumed, and the tab is then not switched
     */
    boolean onTabClicked(int position);
}
