/*
 * Holds the single ret element of a result; a reply without ret leaves it null.
 */
package com.obrotix.android.android_aio_lite.model.manual;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * exec_manual_tsk_ret: 手动任务的执行结果, ret为"ok"表示成功
 */
@XStreamAlias("root")
public class ExecManualTskRet {
    private String ret;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }
}
