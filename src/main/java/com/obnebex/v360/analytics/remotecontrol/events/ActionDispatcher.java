package com.obnebex.v360.analytics.remotecontrol.events;

import com.obnebex.common.analytics.LogManager;

/**
 * Receives the capture actions (shutter, self-timer tick, record start/stop, surveillance on/off)
 * and finished-job notifications. The app ships no sounds or patterns for them, so each event is
 * only logged.
 */
public final class ActionDispatcher {

    private static final LogManager LOG = LogManager.getLogger(ActionDispatcher.class);
    private static ActionDispatcher instance;

    private ActionDispatcher() {
    }

    public static synchronized ActionDispatcher getInstance() {
        if (instance == null) {
            instance = new ActionDispatcher();
        }
        return instance;
    }

    public void dispatch(AnalyticsEvent event) {
        LOG.debug("Action " + event);
    }
}
