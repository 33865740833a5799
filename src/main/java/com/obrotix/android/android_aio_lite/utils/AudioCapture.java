/*
 * Captures microphone audio as 8 kHz mono 16-bit PCM. startCapture builds and starts an
 * AudioRecord and launches a thread running captureLoop. That loop reads fixed-size frames and
 * passes each one to the current listener. stopCapture clears the shared volatile flag, waits for
 * the thread, then stops and releases the recorder and drops the listener. Only one capture runs
 * at a time: startCapture returns false while one is active.
 */
package com.obrotix.android.android_aio_lite.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * <p>描述：麦克风采集，8 kHz 单声道 16 bit，在自己的线程里逐帧读出</p>
 */
public class AudioCapture {
    private static final String TAG = AudioCapture.class.getSimpleName();
    private static final int SAMPLE_RATE = 8000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * 20 ms of 16 bit mono samples.
     */
    private static final int FRAME_SIZE = SAMPLE_RATE / 50 * 2;

    private AudioRecord mAudioRecord;
    private Thread mCaptureThread;
    private volatile boolean mIsCaptureStarted;
    private volatile OnAudioFrameCapturedListener mListener;

    public interface OnAudioFrameCapturedListener {
        void onAudioFrameCaptured(byte[] audioData, int length);
    }

    public void setOnAudioFrameCapturedListener(OnAudioFrameCapturedListener listener) {
        mListener = listener;
    }

    public boolean isCaptureStarted() {
        return mIsCaptureStarted;
    }

    /**
     * @param strm the stream the frames are captured for; it names the capture thread
     */
    public boolean startCapture(int strm) {
        if (mIsCaptureStarted) {
            return false;
        }
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        if (minBufferSize <= 0) {
            L.e(TAG, "invalid min buffer size: " + minBufferSize);
            return false;
        }
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG,
                AUDIO_FORMAT, Math.max(minBufferSize, FRAME_SIZE * 2));
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            L.e(TAG, "audio record init failed!");
            mAudioRecord.release();
            mAudioRecord = null;
            return false;
        }
        mAudioRecord.startRecording();
        // The flag is set before the thread starts, so the loop's first check sees true.
        mIsCaptureStarted = true;
        mCaptureThread = new Thread(this::captureLoop, TAG + "-" + strm);
        mCaptureThread.start();
        L.i(TAG, "start capture, strm: " + strm);
        return true;
    }

    public void stopCapture() {
        if (!mIsCaptureStarted) {
            return;
        }
        mIsCaptureStarted = false;
        try {
            // read blocks, so the loop sees the cleared flag only after its current read returns.
            // The wait is capped at 1 s.
            mCaptureThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.stop();
        }
        mAudioRecord.release();
        mAudioRecord = null;
        // Cleared on every stop, so a listener must be set again before the next capture delivers
        // frames.
        mListener = null;
        L.i(TAG, "stop capture!");
    }

    private void captureLoop() {
        byte[] buffer = new byte[FRAME_SIZE];
        while (mIsCaptureStarted) {
            int ret = mAudioRecord.read(buffer, 0, FRAME_SIZE);
            if (ret > 0) {
                // The volatile field is read once, so the null check and the call use the same
                // listener.
                OnAudioFrameCapturedListener listener = mListener;
                if (listener != null) {
                    // The same buffer is reused for every frame, so a listener must copy any bytes
                    // it keeps beyond the call.
                    listener.onAudioFrameCaptured(buffer, ret);
                }
            } else if (ret < 0) {
                L.e(TAG, "audio record read error: " + ret);
                // A read error ends the loop but leaves mIsCaptureStarted true, so stopCapture is
                // still needed to release the recorder.
                break;
            }
        }
    }
}
