/*
 * Tests LogUtil through Robolectric's ShadowLog. It checks the mapping between Android Log
 * priorities and WebView console MessageLevel in both directions, the priorities the app channel
 * and warnAcw write at, and that the general log overloads write only while logging is enabled.
 */
package com.evdavex.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;
import android.webkit.ConsoleMessage.MessageLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void priorityAndLevelMaps() {
        assertEquals(MessageLevel.LOG, LogUtil.priorityToLevel(Log.INFO));
        assertEquals(MessageLevel.WARNING, LogUtil.priorityToLevel(Log.WARN));
        assertEquals(MessageLevel.DEBUG, LogUtil.priorityToLevel(Log.DEBUG));
        assertEquals(MessageLevel.ERROR, LogUtil.priorityToLevel(Log.ERROR));
        // VERBOSE has no level of its own and maps to LOG, like INFO.
        assertEquals(MessageLevel.LOG, LogUtil.priorityToLevel(Log.VERBOSE));

        // TIP maps to DEBUG, so VERBOSE mapped to a level and back comes out as INFO, not VERBOSE.
        assertEquals(Log.DEBUG, LogUtil.levelToPriority(MessageLevel.TIP));
        assertEquals(Log.WARN, LogUtil.levelToPriority(MessageLevel.WARNING));
        assertEquals(Log.ERROR, LogUtil.levelToPriority(MessageLevel.ERROR));
        assertEquals(Log.DEBUG, LogUtil.levelToPriority(MessageLevel.DEBUG));
        assertEquals(Log.INFO, LogUtil.levelToPriority(MessageLevel.LOG));
    }

    @Test
    public void appChannelLogsAtThePriorityGiven() {
        LogUtil.logToAppChannel(Log.WARN, "w");
        LogUtil.logToAppChannel(Log.ERROR, "e");
        // The expected string shows ASSERT (7) written at priority 4, while WARN and ERROR keep 5
        // and 6.
        LogUtil.logToAppChannel(Log.ASSERT, "a");
        LogUtil.warnAcw("acw");
        StringBuilder seen = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // ShadowLog holds every log written in the test, so only these two tags are kept.
            if (item.tag.equals("app3c") || item.tag.equals("acw")) seen.append(item.tag).append(item.type).append(item.msg).append(' ');
        }
        assertEquals("app3c5w app3c6e app3c4a acw5acw ", seen.toString());
    }

    @Test
    public void logOverloadsWriteOnlyWhileEnabled() {
        // Nothing is written before setEnabled(true); "off" is absent from the expected string.
        LogUtil.logEvdavex("off");
        LogUtil.setEnabled(true);
        LogUtil.logEvdavex("on");
        // The evdavex tag is used at the given priority, 5, while logEvdavex writes at 3.
        LogUtil.log(Log.WARN, "warn");
        // Written at priority 3 with the throwable attached, shown as "!".
        LogUtil.logTaggedWithThrowable("net", "failed", new IllegalStateException("x"));
        LogUtil.setEnabled(false);
        LogUtil.log("off again");
        StringBuilder seen = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("evdavex") || item.tag.equals("net")) seen.append(item.tag).append(item.type).append(item.msg).append(item.throwable != null ? "!" : "").append(' ');
        }
        assertEquals("evdavex3on evdavex5warn net3failed! ", seen.toString());
    }
}
