/*
 * Each SrcInfo in the list becomes a src_info element directly inside srcs; a null list writes
 * nothing.
 */
package com.obrotix.android.android_aio_lite.model.task;

import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * 音源列表
 */
public class Srcs {
    @XStreamImplicit(itemFieldName = "src_info")
    private List<SrcInfo> src_info;

    public void setSrc_info(List<SrcInfo> src_info) {
        this.src_info = src_info;
    }
}
