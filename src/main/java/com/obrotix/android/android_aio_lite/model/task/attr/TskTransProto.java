/*
 * Single string value, set once in the constructor and written out as the element's text by the
 * annotated converter.
 */
package com.obrotix.android.android_aio_lite.model.task.attr;

import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

/**
 * tsk_trans_proto 的值, 写作元素文本
 */
@XStreamConverter(value = ToAttributedValueConverter.class, strings = {"value"})
public class TskTransProto {
    private String value;

    public TskTransProto(String value) {
        this.value = value;
    }
}
