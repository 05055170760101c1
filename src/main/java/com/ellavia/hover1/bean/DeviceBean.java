/*
 * Holds one device model string, which GridViewAdapter also accepts as JSON text.
 */
package com.ellavia.hover1.bean;

/**
 * 用户用过的设备型号
 */
public class DeviceBean {
    private String model;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
