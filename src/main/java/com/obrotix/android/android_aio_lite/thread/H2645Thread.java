/*
 * Decodes H.264 or H.265 frames onto a SurfaceView. Other threads hand packets to putData, which
 * puts them in a bounded queue of 30. run, on its own thread, takes each packet and decodes it
 * with a MediaCodec built lazily from that packet's size. It renders every output buffer to the
 * surface. Only run's thread touches the codec, since decode and releaseCodec are private and
 * called only from run. stopRun clears a volatile flag, and run then releases the codec and
 * empties the queue.
 */
package com.obrotix.android.android_aio_lite.thread;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceView;

import com.obrotix.android.android_aio_lite.model.H2645Packet;
import com.obrotix.android.android_aio_lite.utils.L;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * <p>描述：H.264/H.265 视频解码线程，解码到 SurfaceView 上</p>
 */
public class H2645Thread implements Runnable {
    private static final String TAG = "H2645Thread";
    private static final int VIDEO_BUFFER_SIZE = 30;
    /**
     * Wait of 10 ms for a free input buffer. If none frees up in time, the packet is skipped and
     * never decoded.
     */
    private static final long TIMEOUT_US = 10000L;
    private final SurfaceView mSurfaceView;
    /**
     * true decodes H.264 (video/avc), false H.265 (video/hevc).
     */
    private final boolean mIsH264;
    private final BlockingQueue<H2645Packet> mDataQueue = new ArrayBlockingQueue<>(VIDEO_BUFFER_SIZE);
    /**
     * volatile so that stopRun, called from another thread, is seen by the run loop and by
     * putData.
     */
    private volatile boolean mIsRunning = true;
    private MediaCodec mCodec;

    public H2645Thread(SurfaceView surfaceView, boolean isH264) {
        mSurfaceView = surfaceView;
        mIsH264 = isH264;
    }

    public void putData(H2645Packet packet) {
        // A full queue drops the new frame.
        if (mIsRunning && packet != null && !mDataQueue.offer(packet)) {
            L.e(TAG, "video buffer overflow, throw away!!!");
        }
    }

    @Override
    public void run() {
        while (mIsRunning) {
            try {
                // The 10 ms poll timeout lets the loop recheck mIsRunning about every 10 ms even
                // when no frames arrive, so stopRun takes effect without an interrupt.
                H2645Packet packet = mDataQueue.poll(10, TimeUnit.MILLISECONDS);
                if (packet != null && mIsRunning) {
                    decode(packet);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop, and the cleanup after it still runs.
                break;
            } catch (Exception e) {
                // E.g. the surface is not ready yet: the codec is built again on the next frame.
                L.e(TAG, "decode error: " + e);
                releaseCodec();
            }
        }
        releaseCodec();
        mDataQueue.clear();
        L.i(TAG, "h2645 thread stop!");
    }

    private void decode(H2645Packet packet) throws Exception {
        if (mCodec == null) {
            String mime = mIsH264 ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC;
            // The size is taken from the first packet after each rebuild. Later packets go to the
            // same configured codec whatever their size.
            MediaFormat format = MediaFormat.createVideoFormat(mime, packet.getWidth(), packet.getHeight());
            mCodec = MediaCodec.createDecoderByType(mime);
            mCodec.configure(format, mSurfaceView.getHolder().getSurface(), null, 0);
            mCodec.start();
        }
        int inIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
        if (inIndex >= 0) {
            ByteBuffer input = mCodec.getInputBuffer(inIndex);
            input.clear();
            // A packet larger than the buffer's capacity throws BufferOverflowException, which run
            // catches by releasing the codec.
            input.put(packet.getBuf());
            // The timestamp is the current time in microseconds; for example, 5,000,000,000 ns
            // gives 5,000,000 us.
            mCodec.queueInputBuffer(inIndex, 0, packet.getBuf().length, System.nanoTime() / 1000, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outIndex;
        // Drains with a zero timeout until nothing is ready. Negative indexes other than
        // INFO_TRY_AGAIN_LATER, such as a format change, are skipped and draining continues.
        while ((outIndex = mCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (outIndex >= 0) {
                // Rendered onto the surface.
                mCodec.releaseOutputBuffer(outIndex, true);
            }
        }
    }

    private void releaseCodec() {
        if (mCodec != null) {
            try {
                // stop can throw in an error state. It is caught so that release still runs and
                // the field is cleared.
                mCodec.stop();
            } catch (Exception e) {
                L.e(TAG, "codec stop error: " + e);
            }
            mCodec.release();
            mCodec = null;
        }
    }

    /**
     * Only signals the loop to stop. The codec is released at the end of run.
     */
    public void stopRun() {
        mIsRunning = false;
    }
}
