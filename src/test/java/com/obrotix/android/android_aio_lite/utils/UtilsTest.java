/*
 * Checks several static helpers. These cover the LRC byte cache's one-mebibyte limit,
 * ParseUtils.parseInt's fallback, ListUtil's handling of null, L's chunked and debug-gated
 * logging, and LiteThreadPool's shared executor. Results are read from return values or from
 * Robolectric's ShadowLog.
 */
package com.obrotix.android.android_aio_lite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obrotix.android.android_aio_lite.pool.LiteThreadPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void lrcCacheKeepsOneMebibyte() {
        // The 1 MiB + 1 byte entry (1048577 bytes) cannot fit alone. Adding keys 1 and 2 at 600
        // KiB each (1228800 bytes together) exceeds the limit, so the older key 1 is evicted and 2
        // survives.
        LrcUtils.putCache(3L, new byte[1024 * 1024 + 1]);
        LrcUtils.putCache(1L, new byte[600 * 1024]);
        LrcUtils.putCache(2L, new byte[600 * 1024]);
        assertNull(LrcUtils.getCache(1L));
        assertNull(LrcUtils.getCache(3L));
        assertNotNull(LrcUtils.getCache(2L));
        LrcUtils.clearCache();
        assertNull(LrcUtils.getCache(2L));
    }

    @Test
    public void parseIntFallsBackToTheDefault() {
        assertEquals(-12, ParseUtils.parseInt("-12", 7));
        // The cases are null, empty, a trailing letter, a leading space and 2147483648, which is
        // one past Integer.MAX_VALUE; each must yield 7.
        for (String bad : Arrays.asList(null, "", "12a", " 5", "2147483648")) {
            assertEquals(7, ParseUtils.parseInt(bad, 7));
        }
    }

    @Test
    public void listUtilTakesNullAsEmpty() {
        assertTrue(ListUtil.isEmpty(null));
        assertTrue(ListUtil.isEmpty(new ArrayList<>()));
        assertEquals(false, ListUtil.isEmpty(Collections.singletonList(1)));
        // The raw List cast selects the List overload for the null argument.
        assertEquals(0, ListUtil.getLength((List) null));
        // A HashSet is accepted as well, so the count is not limited to lists.
        assertEquals(2, ListUtil.getLength(new HashSet<>(Arrays.asList(1, 2))));
    }

    private static List<Integer> logLengths(String tag) {
        List<Integer> lengths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lengths.add(item.msg.length());
        }
        return lengths;
    }

    @Test
    public void largeLogsAreChunkedAndDebugOffSilencesTheRest() {
        char[] text = new char[9500];
        Arrays.fill(text, 'x');
        L.showLargeLog("big", new String(text));
        L.showLargeLog("even", new String(text, 0, 8000));
        // 9500 characters split into 4000-character chunks give 4000, 4000 and a remainder of
        // 1500. 8000 divides evenly, giving two chunks and no empty third.
        assertEquals("[4000, 4000, 1500]", logLengths("big").toString());
        assertEquals("[4000, 4000]", logLengths("even").toString());

        L.i("on", "m");
        // Info lines carry the calling method and line number; the line may be negative, hence the
        // optional minus.
        assertTrue(ShadowLog.getLogsForTag("on").get(0).msg.matches("\\[method: .* - line: -?\\d+\\]: m"));
        L.setDebug(false);
        L.i("off", "m");
        L.e("m");
        // Debug is turned back on before the assertions so a failure does not leave logging off
        // for later tests.
        L.setDebug(true);
        assertTrue(ShadowLog.getLogsForTag("off").isEmpty());
        // The one-argument e is checked under tag "L", which stays empty while debug is off.
        assertTrue(ShadowLog.getLogsForTag("L").isEmpty());
    }

    @Test
    public void threadPoolIsSharedAndRunsTasks() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        assertSame(LiteThreadPool.getExecutor(), LiteThreadPool.getExecutor());
        LiteThreadPool.getExecutor().execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
