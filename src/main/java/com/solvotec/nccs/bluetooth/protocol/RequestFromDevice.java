/*
 * Plain holder for the dtuId, rtuId and rtuName strings of a request coming from a device; each
 * field stays null until its setter runs, and toString prints all three.
 */
package com.solvotec.nccs.bluetooth.protocol;

/**
 * 来自设备的请求
 */
public class RequestFromDevice {

    private String dtuId;
    private String rtuId;
    private String rtuName;

    public String getDtuId() {
        return dtuId;
    }

    public void setDtuId(String dtuId) {
        this.dtuId = dtuId;
    }

    public String getRtuId() {
        return rtuId;
    }

    public void setRtuId(String rtuId) {
        this.rtuId = rtuId;
    }

    public String getRtuName() {
        return rtuName;
    }

    public void setRtuName(String rtuName) {
        this.rtuName = rtuName;
    }

    @Override
    public String toString() {
        return "RequestFromDevice [dtuId=" + dtuId + ", rtuId=" + rtuId + ", rtuName=" + rtuName + "]";
    }
}
