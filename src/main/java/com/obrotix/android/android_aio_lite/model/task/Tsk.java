/*
 * Setter-only, so it is built and then serialized; row, srcs and dsts each become a child element,
 * skipped while null.
 */
package com.obrotix.android.android_aio_lite.model.task;

/**
 * 任务内容: 任务属性, 音源与目标用户
 */
public class Tsk {
    private Row row;
    private Srcs srcs;
    private Dsts dsts;

    public void setRow(Row row) {
        this.row = row;
    }

    public void setSrcs(Srcs srcs) {
        this.srcs = srcs;
    }

    public void setDsts(Dsts dsts) {
        this.dsts = dsts;
    }
}
