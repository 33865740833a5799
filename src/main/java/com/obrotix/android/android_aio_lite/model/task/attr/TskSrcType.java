/*
 * One constructor-set string, written as element text; with no getter, only the serializer ever
 * reads it.
 */
package com.obrotix.android.android_aio_lite.model.task.attr;

import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

/**
 * tsk_src_type 的值, 写作元素文本
 */
@XStreamConverter(value = ToAttributedValueConverter.class, strings = {"value"})
public class TskSrcType {
    private String value;

    public TskSrcType(String value) {
        this.value = value;
    }
}
