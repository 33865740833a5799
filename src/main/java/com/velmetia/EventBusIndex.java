/*
 * Supplies greenrobot EventBus with a prebuilt table of subscriber methods, so registering these
 * classes needs no reflective scan. The static block fills a map keyed by subscriber class, and
 * getSubscriberInfo looks classes up in that map.
 */
package com.velmetia;

import com.obrotix.android.BroadCast;
import com.obrotix.android.android_aio_lite.LiteService;
import com.obrotix.android.android_aio_lite.model.AppEvent;
import com.obrotix.android.android_aio_lite.model.NdkCallBack;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<>();

        // The true flag tells EventBus to also check superclasses. receiveNdkResult runs on the
        // main thread here, whereas LiteService receives the same NdkCallBack event on a
        // background thread.
        putIndex(new SimpleSubscriberInfo(BroadCast.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("receiveNdkResult", NdkCallBack.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LiteService.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("receiveEvent", AppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("receiveNdkResult", NdkCallBack.class, ThreadMode.BACKGROUND),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Classes absent from the map yield null, which leaves EventBus to find their methods
            // another way.
            return null;
        }
    }
}
