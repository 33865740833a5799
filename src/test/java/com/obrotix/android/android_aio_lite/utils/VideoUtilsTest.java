/*
 * Checks VideoUtils' per-sender decoding. Each guid passed to addCamThread gets a decoder running
 * on the shared LiteThreadPool, and putVideoData routes an H2645Packet to the thread for its guid.
 * removeAllCamThread must end every one of those threads. A fake AVC decoder from ShadowMediaCodec
 * records the first byte of each input buffer, which serves as the packet's id.
 */
package com.obrotix.android.android_aio_lite.utils;

import android.media.MediaFormat;
import android.view.SurfaceView;

import com.obrotix.android.android_aio_lite.model.H2645Packet;
import com.obrotix.android.android_aio_lite.pool.LiteThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for about five seconds, then checks once more so a timeout fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void decodesPerSenderAndRemoveAllStopsEveryThread() throws InterruptedException {
        List<Integer> decoded = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64,
                (in, out) -> decoded.add((int) in.get())));
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        // Baseline of busy pool threads. After removeAll the count must drop back to this number,
        // which shows the decode loops exited.
        int active = LiteThreadPool.getExecutor().getActiveCount();
        VideoUtils.addCamThread("a", view);
        VideoUtils.addCamThread("a", view); // ignored: a second thread would outlive removeAll
        VideoUtils.addCamThread("b", view);
        VideoUtils.putVideoData(new H2645Packet("c", 64, 64, new byte[]{3})); // no thread: dropped
        VideoUtils.putVideoData(new H2645Packet("a", 64, 64, new byte[]{1}));
        VideoUtils.putVideoData(new H2645Packet("b", 64, 64, new byte[]{2}));
        // Only packets 1 and 2 have a thread. The two threads finish in no fixed order, hence
        // containsAll.
        await(() -> decoded.size() == 2);
        assertTrue(decoded.containsAll(Arrays.asList(1, 2)));

        VideoUtils.removeAllCamThread();
        assertFalse(VideoUtils.hasCamThread("a") || VideoUtils.hasCamThread("b"));
        await(() -> LiteThreadPool.getExecutor().getActiveCount() == active);
    }
}
