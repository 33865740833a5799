package com.obrotix.android.android_aio_lite.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obrotix.android.android_aio_lite.LiteService;
import com.velmetia.EventBusIndex;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import talvovio.utils.Utils;

/**
 * 应用入口: 保存全局Context, 安装EventBus索引, 启动LiteService
 */
public class LiteApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        Utils.appContext = sContext;
        try {
            EventBus.builder().addIndex(new EventBusIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            // The default EventBus can be installed once per process; a host that creates the
            // Application again in the same process keeps the one already installed.
        }
        startService(new Intent(this, LiteService.class));
    }
}
