/*
 * Mutable bean with a no-arg constructor and a getter and setter per field, the shape a JSON
 * mapper needs to write the object and read it back.
 */
package com.obrotix.android.android_aio_lite.model;

/**
 * 本地缓存的登录信息, 以json保存
 */
public class LocalUsrInfo {
    private String svrIp;
    private String usr;
    private String pwd;
    /**
     * Stays 0 when the no-arg constructor is used and setPort is never called.
     */
    private int port;

    public LocalUsrInfo() {
    }

    public LocalUsrInfo(String svrIp, String usr, String pwd, int port) {
        this.svrIp = svrIp;
        this.usr = usr;
        this.pwd = pwd;
        this.port = port;
    }

    public String getSvrIp() {
        return svrIp;
    }

    public void setSvrIp(String svrIp) {
        this.svrIp = svrIp;
    }

    public String getUsr() {
        return usr;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
