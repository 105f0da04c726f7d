/*
 * Checks LogManager under Robolectric through ShadowLog. The tests cover level filtering and the
 * forwarding of messages to the CrashReporter tag after init.
 */
package com.obnebex.common.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    @Before
    public void clearLog() {
        // Each test starts with an empty shadow log, so messages from an earlier test cannot
        // satisfy its checks.
        ShadowLog.clear();
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Entries with a null message are skipped, and a substring match is enough.
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void levelsOutsideDebugToErrorFallBackToWarn() {
        LogManager logger = LogManager.getLogger("LevelTest");
        // VERBOSE lies outside DEBUG to ERROR, so the level falls back to WARN: the info message
        // is dropped and the warning is kept.
        logger.setLevel(Log.VERBOSE);
        logger.info("dropped-info");
        logger.warn("kept-warn");
        assertFalse(logged("dropped-info"));
        assertTrue(logged("kept-warn"));

        logger.setLevel(Log.DEBUG);
        logger.debug("kept-debug");
        assertTrue(logged("kept-debug"));
    }

    @Test
    public void afterInitMessagesReachTheCrashReporter() {
        LogManager.init(RuntimeEnvironment.getApplication());
        LogManager logger = LogManager.getLogger(LogManagerTest.class);
        logger.info("to-reporter");
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReporter")) {
            // A forwarded line is the logger's simple class name, a colon and the message.
            reported |= item.msg.equals("LogManagerTest: to-reporter");
        }
        assertTrue(reported);
    }
}
