package com.obrotix.android.android_aio_lite.utils;

import java.util.List;
import java.util.Set;

/**
 * Null-tolerant helpers: a null collection counts as empty, with length 0.
 */
public class ListUtil {
    /**
     * 判断List是否为空
     *
     * @param list 列表
     * @return 是否为空
     */
    public static boolean isEmpty(List list) {
        // Returns true both for null and for a list with no elements.
        return (null == list || list.size() <= 0);
    }

    /**
     * 获取List的长度，如果为null，则返回0
     *
     * @param list 列表
     * @return 长度
     */
    public static int getLength(List list) {
        return null == list ? 0 : list.size();
    }

    /**
     * 获取Set的长度，如果为null，则返回0
     *
     * @param set 集合
     * @return 长度
     */
    public static int getLength(Set set) {
        return null == set ? 0 : set.size();
    }
}
