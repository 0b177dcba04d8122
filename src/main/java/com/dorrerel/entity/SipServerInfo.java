/*
 * Holds one SIP server's address, port, type and VoIP flag as a Serializable value, filled either
 * by setters or by the four-argument constructor.
 */
package com.dorrerel.entity;

import java.io.Serializable;

/**
 * 描述:SipServerEntity sip信息
 */

public class SipServerInfo implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay readable while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String sipIp;//sip服务器ip
    /**
     * The port is kept as text and never parsed, so "5060" and non-numeric strings are stored
     * alike.
     */
    private String sipPort;//sip服务器port
    private String sipType;//sip类型
    private boolean isVoip;//是否启用voip

    /**
     * sip服务器ip
     *
     * @return
     */
    public String getSipIp() {
        return sipIp;
    }

    public void setSipIp(String sipIp) {
        this.sipIp = sipIp;
    }

    /**
     * sip服务器端口
     *
     * @return
     */
    public String getSipPort() {
        return sipPort;
    }

    public void setSipPort(String sipPort) {
        this.sipPort = sipPort;
    }

    /**
     * sip类型
     *
     * @return
     */
    public String getSipType() {
        return sipType;
    }

    public void setSipType(String sipType) {
        this.sipType = sipType;
    }

    /**
     * 是否启用voip
     *
     * @return
     */
    public boolean isVoip() {
        return isVoip;
    }

    public void setVoip(boolean isVoip) {
        this.isVoip = isVoip;
    }

    public SipServerInfo() {
        // Leaves all three strings null and isVoip false until the setters run.
        super();
    }

    public SipServerInfo(String sipIp, String sipPort, String sipType,
                         boolean isVoip) {
        super();
        this.sipIp = sipIp;
        this.sipPort = sipPort;
        this.sipType = sipType;
        this.isVoip = isVoip;
    }

    @Override
    public String toString() {
        // The label reads SipServerEntity, not the class name; unset strings print as "null".
        return "SipServerEntity [sipIp=" + sipIp + ", sipPort=" + sipPort
                + ", sipType=" + sipType + ", isVoip=" + isVoip + "]";
    }

}
