/*
 * Holds the values of an XML document whose root element is root, with the element-to-class
 * mapping given by the XStream alias. The class offers setters but no getters. Strings are null
 * and ints 0 until set.
 */
package com.obrotix.android.android_aio_lite.model.tsk;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * tk_tsk_status: 对讲任务状态
 */
@XStreamAlias("root")
public class TskRoot {
    private String ord;
    private String wnd;
    private String status;
    /**
     * ch, tp, ret, sess, strm and proto stay 0 when never set, so an unset value cannot be told
     * apart from an explicit 0.
     */
    private int ch;
    private int tp;
    private int ret;
    private int sess;
    private int strm;
    private int proto;
    private String tsk_guid;
    private String callee_guid;

    public void setOrd(String ord) {
        this.ord = ord;
    }

    public void setWnd(String wnd) {
        this.wnd = wnd;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setSess(int sess) {
        this.sess = sess;
    }

    public void setStrm(int strm) {
        this.strm = strm;
    }

    public void setProto(int proto) {
        this.proto = proto;
    }

    public void setTsk_guid(String tsk_guid) {
        this.tsk_guid = tsk_guid;
    }

    public void setCallee_guid(String callee_guid) {
        this.callee_guid = callee_guid;
    }
}
