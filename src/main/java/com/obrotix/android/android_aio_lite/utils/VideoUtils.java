/*
 * Keeps one H2645Thread per sender id in a static map and hands each H2645Packet to the thread
 * registered for its sender. addCamThread must run for a sender before its packets are kept,
 * because putVideoData drops packets from senders with no entry. removeCamThread and
 * removeAllCamThread stop threads and drop their entries.
 */
package com.obrotix.android.android_aio_lite.utils;

import android.view.SurfaceView;

import com.obrotix.android.android_aio_lite.model.H2645Packet;
import com.obrotix.android.android_aio_lite.pool.LiteThreadPool;
import com.obrotix.android.android_aio_lite.thread.H2645Thread;

import org.apache.mina.util.CopyOnWriteMap;

public class VideoUtils {
    private static final String TAG = VideoUtils.class.getSimpleName();

    /**
     * Keyed by sender id; writes replace the whole backing map, so readers on other threads see
     * either the old or the new contents.
     */
    private static CopyOnWriteMap<String, H2645Thread> sVideoMap = new CopyOnWriteMap<>();

    public static void putVideoData(H2645Packet packet) {
        if (sVideoMap.containsKey(packet.getSender())) {
            H2645Thread thread = sVideoMap.get(packet.getSender());
            if (thread != null) {
                thread.putData(packet);
            }
        }
    }

    public static void addCamThread(String sender, SurfaceView surfaceview) {
        L.e(TAG, "add id: " + sender);
        if (!sVideoMap.containsKey(sender)) {
            // A second call for the same sender is ignored, so each sender keeps its first surface
            // view; the task is started on the pool before it is registered.
            H2645Thread task = new H2645Thread(surfaceview, true);
            LiteThreadPool.getExecutor().execute(task);
            sVideoMap.put(sender, task);
        }
    }

    public static void removeCamThread(String sender) {
        L.e(TAG, "remove id: " + sender);
        H2645Thread task = sVideoMap.remove(sender);
        if (task != null) {
            task.stopRun();
        }
    }

    public static void removeAllCamThread() {
        if (!sVideoMap.isEmpty()) {
            for (String id :
                    sVideoMap.keySet()) {
                H2645Thread thread = sVideoMap.get(id);
                // A sender removed meanwhile on another thread has no entry left.
                if (thread != null) {
                    thread.stopRun();
                }
            }
            sVideoMap.clear();
        }
    }

    public static boolean hasCamThread(String sender) {
        return sVideoMap.containsKey(sender);
    }
}
