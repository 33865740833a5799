/*
 * Keeps byte arrays in a process-wide LruCache keyed by a Long id. Each entry is sized by its
 * array length, so the 1024 * 1024 cap is a total byte budget, with least-recently-used entries
 * dropped first. The cache is created by the first putCache, so before that getCache returns null
 * and clearCache does nothing.
 */
package com.obrotix.android.android_aio_lite.utils;

import android.support.v4.util.LruCache;

public class LrcUtils {
    private static final String TAG = LrcUtils.class.getSimpleName();
    /**
     * 缓存单首歌词内容
     */
    private static LruCache<Long, byte[]> sByteCache;

    /**
     * 缓存数据，首次调用时初始化LruCache
     *
     * @param id   内容id
     * @param data 内容数据，一般用byte[]类型
     */
    public static void putCache(Long id, byte[] data) {
        if (sByteCache == null) {
            sByteCache = new LruCache<Long, byte[]>(1024 * 1024) {
                @Override
                protected int sizeOf(Long key, byte[] bytes) {
                    return bytes.length;
                }
            };
        }

        //缓存数据
        sByteCache.put(id, data);
    }

    /**
     * 获取缓存的数据
     *
     * @param id 内容id
     * @return 返回缓存的内容
     */
    public static byte[] getCache(Long id) {
        if (null != sByteCache) {
            // Returns null for an id that was never cached or has since been evicted.
            return sByteCache.get(id);
        }
        return null;
    }

    /**
     * 清除所有缓存内容
     */
    public static void clearCache() {
        if (null != sByteCache) {
            sByteCache.evictAll();
        }
    }
}
