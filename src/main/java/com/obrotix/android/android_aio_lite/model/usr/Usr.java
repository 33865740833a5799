/*
 * Plain value holder for one user: three string fields, id, tp and has_vid, plus an int
 * callStatus. The constructors either leave everything unset or fill the three strings.
 */
package com.obrotix.android.android_aio_lite.model.usr;

/**
 * 用户, 保存在用户表中(UsrDao); id为用户guid, callStatus只在内存中
 */
public class Usr {
    private String id;
    private String tp;
    /**
     * Kept as a String like the others, so a null or empty value passes through unchanged.
     */
    private String has_vid;
    /**
     * Starts at 0 for every new Usr, including one built by the three-argument constructor.
     */
    private int callStatus;

    public Usr() {
    }

    public Usr(String id, String tp, String has_vid) {
        this.id = id;
        this.tp = tp;
        this.has_vid = has_vid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public String getHas_vid() {
        return has_vid;
    }

    public void setHas_vid(String has_vid) {
        this.has_vid = has_vid;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }
}
