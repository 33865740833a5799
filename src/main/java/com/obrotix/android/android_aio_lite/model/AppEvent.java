/*
 * Event holder: only type has a getter; obj and extra are set once by the constructor and not read
 * here.
 */
package com.obrotix.android.android_aio_lite.model;

/**
 * 应用内事件, type区分事件, 另带两个附加对象
 */
public class AppEvent {
    private String type;
    private Object obj;
    private Object extra;

    public AppEvent(String type, Object obj, Object extra) {
        this.type = type;
        this.obj = obj;
        this.extra = extra;
    }

    public String getType() {
        return type;
    }
}
