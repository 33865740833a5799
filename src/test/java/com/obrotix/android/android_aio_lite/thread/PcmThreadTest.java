/*
 * Drives the PCM playback thread through AudioUtils, using Robolectric's AudioTrack shadow to
 * record the first byte of each written buffer as the packet id. A semaphore blocks every write
 * until the test releases permits. Packets therefore pile up in the queue, and the test can see
 * which ones the queue keeps, drops or reports. Each test starts a thread with a broadcast flag
 * and a numeric type, feeds packets with put, and waits with awaitPlayed.
 */
package com.obrotix.android.android_aio_lite.thread;

import android.os.Looper;

import com.obrotix.android.android_aio_lite.model.AudioPacket;
import com.obrotix.android.android_aio_lite.utils.AudioUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PcmThreadTest {
    /**
     * Copy-on-write because the listener appends from the writer thread while the test thread
     * reads the size and contents.
     */
    private final List<Integer> played = new CopyOnWriteArrayList<>();
    // Each write waits for a permit, so the test decides when the queue drains.
    private final Semaphore gate = new Semaphore(0);

    @Before
    public void setUp() {
        // Runs inside each AudioTrack write. Taking a permit after recording means the writer
        // stalls while holding that packet until the test releases it.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played.add((int) data[0]);
            gate.acquireUninterruptibly();
        });
    }

    @After
    public void tearDown() {
        // Releasing a large batch of permits before stopping means no writer stays parked in the
        // listener after the test ends.
        gate.release(1000);
        AudioUtils.removeAllPcmThread();
    }

    private static void put(int id, int channel, int sync) {
        // Builds an 8000 Hz, 16-bit packet with a two-byte payload that starts with id; the
        // listener reads that byte back as the id.
        AudioUtils.putAudioData(new AudioPacket(8000, channel, 16, sync, new byte[]{(byte) id, 0}));
    }

    private void awaitPlayed(int count) throws InterruptedException {
        // Polls every 10 ms for up to 500 rounds, about five seconds, then asserts the exact
        // count, so an overshoot fails too.
        for (int i = 0; i < 500 && played.size() < count; i++) Thread.sleep(10);
        assertEquals(count, played.size());
    }

    @Test
    public void broadcastQueueRules() throws InterruptedException {
        AudioUtils.startPcmThread(8000, -1, 0, "g", true, 0);
        put(1, 1, 0);
        // The gate has no permits yet, so the writer is stuck on packet 1 and every later packet
        // stays queued.
        awaitPlayed(1); // the writer now holds packet 1 and the queue is empty
        put(2, 1, 0);
        put(3, 1, 0);
        put(99, 0, 0); // channel 0: reported, not played
        // The expected order traces as follows: 1 was already played, the sync packet drops 2 and
        // 3, and 99 is never played. After 4, fifty more packets push 4 out, which leaves 1 and 5
        // to 54, 51 ids in all.
        put(4, 1, 1); // sync: drops 2 and 3
        List<Integer> expected = new ArrayList<>(Arrays.asList(1));
        for (int i = 5; i <= 54; i++) {
            put(i, 1, 0); // the 50th packet after 4 drops 4, the oldest
            expected.add(i);
        }
        gate.release(1000);
        awaitPlayed(expected.size());
        assertEquals(expected, played);
        shadowOf(Looper.getMainLooper()).idle();
        // The channel-0 report appears as a toast posted to the main looper, so the looper is
        // idled before the toast is read.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("channel - 0"));
    }

    @Test
    public void firstNonBroadcastPacketOnlyStartsClock() throws InterruptedException {
        // Permits are given up front because this test checks timing, not queue drops.
        gate.release(1000);
        AudioUtils.startPcmThread(8000, -1, 0, "g", false, 1);
        put(1, 1, 0); // starts the clock
        put(2, 1, 0); // within the first second
        // The sleep moves past the first second counted from packet 1, so of the three packets
        // only 3 is played.
        Thread.sleep(1000);
        put(3, 1, 0);
        awaitPlayed(1);
        assertEquals(Arrays.asList(3), played);
    }

    @Test
    public void turningBroadcastOnRebuildsTheQueue() throws InterruptedException {
        AudioUtils.startPcmThread(8000, -1, 0, "g", false, 0);
        // A restart for the same guid with broadcast on must give a queue that holds all 21
        // packets while the writer is blocked, since all of them later play.
        AudioUtils.startPcmThread(8000, -1, 0, "g", true, 0); // broadcast type 0: 50 packets, no delay
        put(1, 1, 0);
        awaitPlayed(1);
        for (int i = 2; i <= 21; i++) {
            put(i, 1, 0);
        }
        gate.release(1000);
        awaitPlayed(21);
    }
}
