/*
 * XStream fills status and tsk_guid from the child elements of the same names under root; a
 * missing element leaves its field null.
 */
package com.obrotix.android.android_aio_lite.model.bcusr;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * bc_usr_tsk_status: 广播任务状态, status "2"开始, "0"结束
 */
@XStreamAlias("root")
public class BcUsrTskRoot {
    private String status;
    private String tsk_guid;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTsk_guid() {
        return tsk_guid;
    }

    public void setTsk_guid(String tsk_guid) {
        this.tsk_guid = tsk_guid;
    }
}
