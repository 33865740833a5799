/*
 * Read-only after XStream fills it. The int fields take their element text parsed as integers, so
 * non-numeric text fails the conversion, and a missing element leaves 0 or null. With no setters,
 * only reflection sets these fields.
 */
package com.obrotix.android.android_aio_lite.model.call;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * usr_call_req: 收到的呼叫请求
 */
@XStreamAlias("root")
public class CallRoot {
    private String caller_guid;
    private int ch;
    private int tp;
    private int ret;
    private int sess;
    private int strm;
    private int proto;
    private String tsk_guid;

    public String getCaller_guid() {
        return caller_guid;
    }

    public int getCh() {
        return ch;
    }

    public int getTp() {
        return tp;
    }

    public int getRet() {
        return ret;
    }

    public int getSess() {
        return sess;
    }

    public int getStrm() {
        return strm;
    }

    public int getProto() {
        return proto;
    }

    public String getTsk_guid() {
        return tsk_guid;
    }
}
