/*
 * Static helpers that share one pcm playback thread among callers told apart by guid. They also
 * run one microphone capture whose frames go to the native sender, and read or set the
 * music-stream volume through the system AudioManager. startPcmThread creates the thread and hands
 * it to the pool on first use, and only resets its parameters on later calls. putAudioData and
 * setVisualizerView forward to the thread only while it exists. stopPcmThread drops one user and
 * ends the thread when the count reaches zero, and removeAllPcmThread forces that end.
 */
package com.obrotix.android.android_aio_lite.utils;

import android.content.Context;
import android.media.AudioManager;

import com.obrotix.android.android_aio_lite.app.LiteApplication;
import com.obrotix.android.android_aio_lite.model.AudioPacket;
import com.obrotix.android.android_aio_lite.pool.LiteThreadPool;
import com.obrotix.android.android_aio_lite.thread.PcmThread;
import com.obrotix.android.android_sta_jni_avsz.NdkHelper;
import com.obrotix.android.android_sta_jni_avsz.ndk_wrapper;

import java.util.concurrent.atomic.AtomicInteger;

import me.xiaopan.java.lang.StringUtils;
import talvovio.view.VisualizerView;

public class AudioUtils {
    private static final String TAG = AudioUtils.class.getSimpleName();
    /**
     * Null while no playback runs; volatile so callers on other threads see it created or cleared.
     */
    private static volatile PcmThread sPcmThread = null;
    private static volatile AudioCapture sAudioCapture = null;
    /**
     * Read inside the capture listener for every frame, so a later setAudioStrm changes the stream
     * of frames already flowing.
     */
    private static volatile int sStrm = 0;
    /**
     * Counted starts not yet matched by a stop.
     */
    private static volatile AtomicInteger sCount = new AtomicInteger(0);
    private static volatile String sGuid = "";

    /**
     * Packets that arrive while no thread is running are dropped silently.
     */
    public static void putAudioData(AudioPacket packet) {
        if (sPcmThread != null) {
            sPcmThread.putData(packet);
        }
    }

    public static void startPcmThread(int sampleRate, int volumePercent,
                                      int sync, String guid, boolean isBroad,
                                      int type) {
        // A null or empty guid neither counts as a user nor starts or resets the thread.
        if (StringUtils.isEmpty(guid)) return;

        // Only a new guid counts as an additional user of the pcm thread
        if (!sGuid.equalsIgnoreCase(guid)) {
            // Only the last guid is remembered, so the same guid twice in a row counts once, but A,
            // B, A counts three.
            sCount.incrementAndGet();
            sGuid = guid;
        }
        L.e(TAG, "start count: " + sCount + ", guid: " + sGuid);

        // Later starts reuse the running thread with the new parameters rather than starting a
        // second one.
        if (sPcmThread == null) {
            sPcmThread = new PcmThread(sampleRate, volumePercent, sync, isBroad, type);
            LiteThreadPool.getExecutor().execute(sPcmThread);
        } else {
            sPcmThread.resetParameter(sampleRate, volumePercent, sync, isBroad, type);
        }
    }

    public static void stopPcmThread() {
        // The logged count is the value this stop leaves behind.
        L.e(TAG, "stop count: " + (sCount.get() - 1) + ", guid: " + sGuid);
        // Reaching zero or below ends playback; a stop with no counted start (0 becomes -1) ends
        // it too, and the count is put back to 0.
        if (sCount.decrementAndGet() <= 0) {
            if (NdkHelper.isBroadStatus()) {
                NdkHelper.setBroadStatus(false);
            }
            sCount.set(0);
            sGuid = "";
            if (sPcmThread != null) {
                // stopRun asks the loop to end, and interrupt also breaks the thread out of any
                // interruptible wait.
                sPcmThread.stopRun();
                sPcmThread.interrupt();
                sPcmThread = null;
            }
        }
    }

    public static void removeAllPcmThread() {
        if (sCount.get() > 0) {
            // Setting the count to 1 makes the following stop reach zero however many users were
            // counted, e.g. 3 becomes 1, then 0.
            sCount.set(1);
            stopPcmThread();
        }
    }

    public static void setAudioStrm(int strm) {
        // Negative values are ignored and the previous stream is kept.
        if (strm >= 0) {
            sStrm = strm;
        }
    }

    public static void setVisualizerView(VisualizerView visualizerView) {
        if (sPcmThread != null) {
            sPcmThread.setVisualizerView(visualizerView);
        }
    }

    public static int getCurrentAudioVolume() {
        int result = 0;
        Context context = LiteApplication.getContext();
        AudioManager audioManager = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            result = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return result;
    }

    public static void setCurrentAudioVolume(int volume) {
        Context context = LiteApplication.getContext();
        AudioManager audioManager = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            // If the quiet set did not reach the requested level, the volume is set again with the
            // system volume panel shown.
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (curVolume < volume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                        AudioManager.FLAG_SHOW_UI);
            }
        }
    }

    public static int getCurrentMaxAudioVolume() {
        int result = 0;
        Context context = LiteApplication.getContext();
        AudioManager audioManager = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            result = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return result;
    }

    public static boolean createAudioCapture(int strm) {
        // While a capture exists, later calls only report its state and their strm is not used.
        if (sAudioCapture == null) {
            setMicMute();
            sAudioCapture = new AudioCapture();
            sAudioCapture.setOnAudioFrameCapturedListener((audioData, length) -> ndk_wrapper.instance()
                    .avsz_send_aud(0,
                            sStrm, audioData, 1, 16, length));
            sAudioCapture.startCapture(strm);
        }
        // A failed start leaves the instance in place, so later calls return false without
        // retrying until destroyAudioCapture clears it.
        return sAudioCapture.isCaptureStarted();
    }

    public static void destroyAudioCapture() {
        // A capture that failed to start is cleared too, so the next createAudioCapture tries
        // again; stopCapture has nothing to stop for it.
        if (sAudioCapture != null) {
            sAudioCapture.stopCapture();
            sAudioCapture = null;
        }
    }

    private static void setMicMute() {
        AudioManager audioManager = (AudioManager)
                LiteApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Only clears an existing mute and never mutes.
            if (audioManager.isMicrophoneMute()) {
                audioManager.setMicrophoneMute(false);
            }
        }
    }
}
