/*
 * Gathers the call's details. Most fields are set through setters only, and just thatPin and type
 * can be read back. hangupCode and cancelWaiting are public and assigned directly.
 */
package com.jd.lib.avsdk.model;

/**
 * The end-of-call report given to ConnectionCallback.onHandle. The host sends it to Dart as JSON,
 * so the field names are the keys.
 */
public class RtcInfo {
    private String time;
    private String thatPin;
    private String thatAppId;
    private String vendorId;
    private int type;
    /**
     * Public, so callers set and read it without accessors.
     */
    public int hangupCode;
    public boolean cancelWaiting;

    public void setTime(String time) {
        this.time = time;
    }

    public String getThatPin() {
        return thatPin;
    }

    public void setThatPin(String thatPin) {
        this.thatPin = thatPin;
    }

    public void setThatAppId(String thatAppId) {
        this.thatAppId = thatAppId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
