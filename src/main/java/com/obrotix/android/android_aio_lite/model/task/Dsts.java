/*
 * The implicit list writes each UsrGuid as its own usr_guid element directly inside dsts, with no
 * wrapping list element.
 */
package com.obrotix.android.android_aio_lite.model.task;

import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * 目标用户列表
 */
public class Dsts {
    @XStreamImplicit(itemFieldName = "usr_guid")
    private List<UsrGuid> usr_guid;

    public void setUsr_guid(List<UsrGuid> usr_guid) {
        this.usr_guid = usr_guid;
    }
}
