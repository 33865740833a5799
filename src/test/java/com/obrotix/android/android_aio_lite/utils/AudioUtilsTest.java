/*
 * Exercises AudioUtils' PCM thread counting and its microphone capture. The first test checks
 * several things: starting PCM threads for new guids raises music volume to maximum, and only the
 * stop that brings the count back to zero restores the saved volume and clears the broadcast
 * status. The capture tests feed AudioRecord from a fake source or a shadow, then read the
 * "ndk_wrapper" log to see which native sends happened. tearDown stops the PCM threads and the
 * capture so static state does not carry into the next test.
 */
package com.obrotix.android.android_aio_lite.utils;

import android.media.AudioManager;
import android.media.AudioRecord;

import com.obrotix.android.android_sta_jni_avsz.NdkHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {

    @After
    public void tearDown() {
        AudioUtils.removeAllPcmThread();
        AudioUtils.destroyAudioCapture();
    }

    @Test
    public void pcmThreadCountsNewGuidsAndRestoresVolumeAtZero() {
        AudioManager am = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Saved so the final stop can be compared against it; max is where the stream must sit
        // while counted threads run.
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        AudioUtils.stopPcmThread(); // a stop without a start leaves the count at 0, not -1
        NdkHelper.setBroadStatus(true);
        AudioUtils.startPcmThread(8000, 100, 0, "a", true, 0);
        AudioUtils.startPcmThread(8000, 100, 0, "a", true, 0); // a repeat does not count
        AudioUtils.startPcmThread(8000, 100, 0, "b", true, 0);
        // Two distinct guids were counted ("a" twice counts once), so one stop still leaves the
        // volume at max and the broadcast status on.
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        AudioUtils.stopPcmThread();
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(NdkHelper.isBroadStatus());
        AudioUtils.stopPcmThread();
        // The second stop brings the count to zero, which is when the saved volume and the
        // broadcast flag are reset.
        assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(NdkHelper.isBroadStatus());
    }

    private static boolean sent(String msg) {
        // Relies on each native call being logged under the "ndk_wrapper" tag, and matches whole
        // messages exactly.
        return ShadowLog.getLogsForTag("ndk_wrapper").stream().anyMatch(log -> log.msg.equals(msg));
    }

    @Test
    public void captureSendsEachFrameOnTheStreamSet() throws InterruptedException {
        Set<AudioRecord> records = ConcurrentHashMap.newKeySet();
        // Every AudioRecord built is collected, so the set's final size tells how many recorders
        // were created.
        ShadowAudioRecord.setSourceProvider(record -> {
            records.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    // Parking 5 ms per read paces the fake microphone instead of spinning, and
                    // returning size reports a full buffer.
                    LockSupport.parkNanos(5_000_000);
                    return size;
                }
            };
        });
        AudioUtils.setAudioStrm(7);
        assertTrue(AudioUtils.createAudioCapture(3));
        assertTrue(AudioUtils.createAudioCapture(4)); // the running capture is kept
        // Expects 320-byte frames sent on stream 7, the value given to setAudioStrm, not the 3 or
        // 4 passed to createAudioCapture.
        for (int i = 0; i < 500 && !sent("avsz_send_aud strm=7 len=320"); i++) Thread.sleep(10);
        assertTrue(sent("avsz_send_aud strm=7 len=320"));
        AudioUtils.destroyAudioCapture();
        // A single recorder shows that the second createAudioCapture reused the running capture.
        assertEquals(1, records.size());
    }

    /** A microphone that can't be started while busy is set. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        /**
         * Static because Robolectric creates the shadow instances itself, so the test changes this
         * flag between calls.
         */
        static boolean busy;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // A minimum buffer size of zero makes the start fail, while 640 lets it succeed.
            return busy ? 0 : 640;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
            LockSupport.parkNanos(5_000_000);
            return size;
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void captureStartsAgainAfterAFailedStart() {
        BusyMicrophone.busy = true;
        assertFalse(AudioUtils.createAudioCapture(3));
        // The test requires capture to start again after this destroy once the microphone is no
        // longer busy.
        AudioUtils.destroyAudioCapture();
        BusyMicrophone.busy = false;
        assertTrue(AudioUtils.createAudioCapture(3));
    }
}
