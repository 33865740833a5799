/*
 * Serialized as root with ord and tsk children; only ord can be read back, while tsk is only set
 * and written out.
 */
package com.obrotix.android.android_aio_lite.model.task;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 发给调度服务器的任务, ord为命令(如exec_manual_tsk)
 */
@XStreamAlias("root")
public class TaskRoot {
    private String ord;
    private Tsk tsk;

    public String getOrd() {
        return ord;
    }

    public void setOrd(String ord) {
        this.ord = ord;
    }

    public void setTsk(Tsk tsk) {
        this.tsk = tsk;
    }
}
