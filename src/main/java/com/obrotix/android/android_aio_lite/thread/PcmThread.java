/*
 * Plays 16-bit mono PCM packets through a streaming AudioTrack on its own thread. Producers call
 * putData, which filters, trims and delays packets before offering them to a blocking queue; run
 * polls that queue and writes each buffer to the track until stopRun clears mIsRunning, then
 * releases the track and queue itself. setQueue picks the queue's capacity from the broadcast
 * flag, sync mode and type, and resetParameter rebuilds the track or queue when these values or
 * the sample rate change. In broadcast mode the stream volume is changed to a percentage and
 * restored by stopRun. A Visualizer bound to the track's session feeds waveform bytes to the
 * attached view.
 */
package com.obrotix.android.android_aio_lite.thread;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.Visualizer;
import android.os.Process;
import android.widget.Toast;

import com.obrotix.android.android_aio_lite.app.LiteApplication;
import com.obrotix.android.android_aio_lite.model.AudioPacket;
import com.obrotix.android.android_aio_lite.utils.AudioUtils;
import com.obrotix.android.android_aio_lite.utils.L;
import com.obrotix.android.android_aio_lite.utils.UiUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import talvovio.view.VisualizerView;

/**
 * <p>描述：PCM音频播放线程</p>
 */
public class PcmThread extends Thread {
    private static final String TAG = "PcmThread";
    private static final int AUDIO_BROAD_BUFFER_SIZE = 50;
    private static final int AUDIO_SPEAK_BUFFER_SIZE = 3;
    private static final int AUDIO_DEFAULT_BUFFER_SIZE = 10;
    /**
     * A value of -1 pairs with the unbounded deque used for sync mode 2; putData only checks the
     * limit when mSync is 0.
     */
    private static final int AUDIO_SYNC_BUFFER_SIZE = -1;
    private AudioTrack mAudioTrack;
    // 波形图
    private Visualizer mVisualizer;
    private VisualizerView mView;
    private volatile boolean mIsRunning;
    private BlockingQueue<AudioPacket> mDataQueue;
    private int mSync;
    private int mType;
    private int mCurrentBufferSize = AUDIO_DEFAULT_BUFFER_SIZE;
    /**
     * Stream volume read before any change, kept at -1 until setVolume runs in broadcast mode;
     * stopRun writes it back.
     */
    private int mVolume = -1;
    private int mSample;
    private volatile boolean mIsBroad;
    private Toast mToast;
    /**
     * Zero means the one-second start delay in putData has not begun.
     */
    private long mStartTime = 0L;
    private volatile boolean mIsVolChange;

    /**
     * The queue is built before the track, and mAudioTrack is always null here, so a track is
     * always created. mView is still null, so no visualizer is attached until setVisualizerView is
     * called.
     */
    public PcmThread(int sample, int volumePercent, int sync, boolean isBroad, int type) {
        L.i(TAG, "sample: " + sample + ", type: " + type);
        mIsBroad = isBroad;
        mSync = sync;
        mType = type;
        setQueue();
        if (mAudioTrack == null) {
            createAudioTrack(sample);
        }
        setVolume(volumePercent);
        mIsRunning = true;
    }

    // volumePercent 音量百分比，小于0时保持当前音量
    private void setVolume(int volumePercent) {
        // Only broadcast mode touches the stream volume.
        if (mIsBroad) {
            // float类型
            float streamMaxVolume = AudioUtils.getCurrentMaxAudioVolume();
            mVolume = AudioUtils.getCurrentAudioVolume();
            int targetVolume = mVolume;
            if (volumePercent >= 0) {
                // Example: max 15 and percent 50 give round(7.5) = 8. A negative percent keeps the
                // current volume.
                targetVolume = Math.round(volumePercent * streamMaxVolume / 100);
            }
            // A result of 0 becomes 1, so the stream is never set to mute; this also applies when
            // the current volume is already 0.
            if (targetVolume == 0) {
                targetVolume = 1;
            }
            L.i(TAG, "current volume: " + mVolume + ", maxVolume: " + streamMaxVolume + ", want to set vol: " + targetVolume);
            if (mVolume != targetVolume) {
                mIsVolChange = true;
                L.i(TAG, "set volume: " + mVolume + " to vol: " + targetVolume);
                AudioUtils.setCurrentAudioVolume(targetVolume);
            }
        }
    }

    public void resetParameter(int sample, int volumePercent, int sync, boolean isBroad, int type) {
        // The queue depends on the broadcast flag too.
        boolean broadChanged = isBroad != mIsBroad;
        // Volume is only reapplied when the broadcast flag flips, so a new volumePercent alone has
        // no effect.
        if (broadChanged) {
            mIsBroad = isBroad;
            setVolume(volumePercent);
        }

        // A new sample rate needs a new track. createAudioTrack reattaches the visualizer only if
        // a view is set.
        if (mSample != sample) {
            destroyAudioTrack();
            createAudioTrack(sample);
        }

        if (broadChanged || sync != mSync || mType != type) {
            mSync = sync;
            mType = type;
            setQueue();
        }
        // Resetting the start time makes putData hold back packets for another second.
        mStartTime = 0L;
    }

    private void destroyAudioTrack() {
        try {
            // The visualizer is bound to the track's audio session, so it is detached and released
            // before the track. Exceptions are printed, not rethrown.
            if (mVisualizer != null) {
                mVisualizer.setDataCaptureListener(null, 0, false, false);
                mVisualizer.setEnabled(false);
                mVisualizer.release();
                mVisualizer = null;
                L.d(TAG, "destroy visualizer!!!");
            }
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setQueue() {
        // Packets still pending in the old queue are discarded.
        if (mDataQueue != null) {
            mDataQueue.clear();
            mDataQueue = null;
        }
        if (mIsBroad) {
            // Broadcast with sync 2 uses an unbounded deque. Other broadcast modes hold 50 packets
            // for type 0 and 3 otherwise. Non-broadcast mode holds 10.
            if (mSync == 2) {
                mDataQueue = new LinkedBlockingDeque<>();
                mCurrentBufferSize = AUDIO_SYNC_BUFFER_SIZE;
                L.d(TAG, "set queue type: buffer, size: " + AUDIO_SYNC_BUFFER_SIZE + "!");
            } else {
                mDataQueue = new ArrayBlockingQueue<>(mType == 0 ? AUDIO_BROAD_BUFFER_SIZE : AUDIO_SPEAK_BUFFER_SIZE);
                mCurrentBufferSize = mType == 0 ? AUDIO_BROAD_BUFFER_SIZE : AUDIO_SPEAK_BUFFER_SIZE;
                L.d(TAG, "set queue type: broad, size: " + (mType == 0 ? AUDIO_BROAD_BUFFER_SIZE : AUDIO_SPEAK_BUFFER_SIZE) + "!");
            }
        } else {
            mDataQueue = new ArrayBlockingQueue<>(AUDIO_DEFAULT_BUFFER_SIZE);
            mCurrentBufferSize = AUDIO_DEFAULT_BUFFER_SIZE;
            L.d(TAG, "set queue type: default, size: " + AUDIO_DEFAULT_BUFFER_SIZE + "!");
        }
    }

    public void putData(AudioPacket packet) {
        if (mIsRunning && packet != null) {
            // A channel of 0 is treated as a decode error: the packet is dropped and a toast shows
            // its parameters.
            if (packet.getChannel() == 0 || mDataQueue == null) {
                // 是否发生错误
                L.e(TAG, "channel: " + packet.getChannel()
                        + ", queue is empty ? " + (mDataQueue == null));
                String msg = "Audio data decoded error: sample - " + packet.getSample()
                        + ", channel - " + packet.getChannel() + ", bitrate - " + packet.getBitrate();
                L.e(TAG, "only get audio params data!!!\n" + msg);
                showErrorMsg(msg);
            } else {
                // A sync-flagged packet empties the queue so playback jumps to the newest audio.
                if (packet.getFlag_sync() == 1 && mDataQueue.size() > 0) {
                    mDataQueue.clear();
                }
                // In sync mode 0 the oldest packet is dropped to make room; for example, with
                // capacity 3 and 3 queued, one is polled first. In other modes offer on a full
                // ArrayBlockingQueue returns false and the new packet is lost instead.
                if (mSync == 0 && mDataQueue.size() >= mCurrentBufferSize) {
                    mDataQueue.poll();
                    L.e(TAG, "is broadcast: " + mIsBroad + ", buffer overflow, throw away!!!");
                }
                // 加判空，如果这里音频卡的时候进行了音频切换，会出现NPE
                if (mDataQueue != null && mAudioTrack != null) {
                    // 延迟播放，解决多路淡入淡出，音频最佳延迟时间也可能与线程的唤醒时长有关
                    if (mIsBroad && mType == 0) {
                        mDataQueue.offer(packet);
                    } else {
                        // The first packet after start or reset only stamps the time and is
                        // dropped, as are all packets within the next 1000 ms; later packets are
                        // queued.
                        if (mStartTime == 0L) {
                            mStartTime = System.currentTimeMillis();
                            return;
                        } else if (System.currentTimeMillis() - mStartTime >= 1000L) {
                            mDataQueue.offer(packet);
                        }
                    }
                }
            }
        }
    }

    private void showErrorMsg(final String msg) {
        // Toasts must be shown on the UI thread; one Toast is reused so repeated errors replace
        // its text.
        UiUtils.runOnUiThread(() -> {
            if (mToast == null) {
                mToast = Toast.makeText(LiteApplication.getContext(), msg, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(msg);
            }
            mToast.show();
        });
    }

    private void createAudioTrack(int sample) {
        // Minimum buffer for mono 16-bit at this rate. The track starts playing at once, so
        // buffers written in run are heard directly.
        int bufferSize = AudioTrack.getMinBufferSize(sample, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        L.d(TAG, "getMinBufferSize: " + bufferSize + " bytes!");
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sample, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
        if (mView != null) {
            setVisualizer();
        }
        // Recorded after creation so resetParameter can detect a rate change.
        mSample = sample;
    }

    private void setVisualizer() {
        // Does nothing if a visualizer already exists.
        if (mVisualizer == null) {
            mVisualizer = new Visualizer(mAudioTrack.getAudioSessionId());
            // Uses the smallest capture size and half the maximum capture rate, and requests
            // waveform data only, not FFT.
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    if (mView != null) {
                        mView.updateVisualizer(bytes);
                    }
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            mVisualizer.setEnabled(true);
            L.d(TAG, "create visualizer!!!");
        }
    }

    public int getSample() {
        return mSample;
    }

    public boolean isBroad() {
        return mIsBroad;
    }

    @Override
    public void run() {
        super.run();
        // Raised priority helps keep the audio buffer from running dry.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);  // 提高audiotrack线程优先级
        while (mIsRunning) {
            try {
                if (mDataQueue != null) {
                    // poll does not block; an empty queue leads to a 5 ms sleep, and a missing
                    // queue to a 10 ms sleep.
                    AudioPacket audioPacket = mDataQueue.poll();
                    if (audioPacket != null) {
                        if (mAudioTrack != null && mIsRunning) {
                            // In stream mode write blocks until the data is taken by the track,
                            // which paces the loop. Error codes are only logged, and the packet is
                            // not retried.
                            int result = mAudioTrack.write(audioPacket.getBuf(), 0, audioPacket.getBuf().length);
                            if (result == AudioTrack.ERROR_INVALID_OPERATION || result == AudioTrack.ERROR_BAD_VALUE
                                    || result == AudioTrack.ERROR_DEAD_OBJECT || result == AudioTrack.ERROR) {
                                L.e(TAG, "audio track write error result: " + result);
                            }
                        }
                    } else {
                        Thread.sleep(5);
                        if (!mIsRunning) {
                            break;
                        }
                    }
                } else {
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Teardown runs on this thread after the loop ends, not in stopRun.
        destroyAudioTrack();

        if (mDataQueue != null) {
            mDataQueue.clear();
            mDataQueue = null;
        }
        L.i(TAG, "pcm thread stop!");
    }

    public void stopRun() {
        // Only signals the loop; the track is released later when run exits.
        mIsRunning = false;
        mView = null;
        // The saved volume is restored only if setVolume actually changed it.
        if (mIsBroad && mIsVolChange && mVolume != -1) {
            L.i(TAG, "reset volume: " + mVolume);
            AudioUtils.setCurrentAudioVolume(mVolume);
        }
    }

    public void setVisualizerView(VisualizerView view) {
        mView = view;
        // This creates the visualizer right away if none exists, using the current track's
        // session.
        setVisualizer();
    }
}
