/*
 * Fixed once built: the constructor sets type, key and value, and with only getters no field
 * changes afterwards.
 */
package com.obrotix.android.android_aio_lite.model;

/**
 * 底层回调事件: type为消息类型, key为会话, value为消息内容(xml)
 */
public class NdkCallBack {
    private String type;
    private String key;
    private String value;

    public NdkCallBack(String type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
