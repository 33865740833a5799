/*
 * The converter writes value as element text, so new SrcInfo("g1") inside Srcs gives
 * <src_info>g1</src_info>.
 */
package com.obrotix.android.android_aio_lite.model.task;

import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

/**
 * 音源(用户guid), 写作元素文本
 */
@XStreamConverter(value = ToAttributedValueConverter.class, strings = {"value"})
public class SrcInfo {
    private String value;

    public SrcInfo(String value) {
        this.value = value;
    }
}
