package com.vallanix.common.bluetooth.bean;

import java.io.Serializable;

/**
 * Stand-in for the outside Bluetooth device entry shown in the found and paired lists.
 */
public class BluetoothDevice implements Serializable {
    private String address;
    private String remoteDevName;
    private int category;
    private boolean paired;
    private boolean hfpConnected;
    private boolean a2dpConnected;
    private boolean mapConnected;
    private boolean master;
    private boolean iPhoneDevice;
    private boolean appleDevice;
    private int orderNum;
    private int connType;
    private int state;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemoteDevName() {
        return remoteDevName;
    }

    public void setRemoteDevName(String remoteDevName) {
        this.remoteDevName = remoteDevName;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isPaired() {
        return paired;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public boolean isHfpConnected() {
        return hfpConnected;
    }

    public void setHfpConnected(boolean hfpConnected) {
        this.hfpConnected = hfpConnected;
    }

    public boolean isA2dpConnected() {
        return a2dpConnected;
    }

    public void setA2dpConnected(boolean a2dpConnected) {
        this.a2dpConnected = a2dpConnected;
    }

    public boolean isMapConnected() {
        return mapConnected;
    }

    public void setMapConnected(boolean mapConnected) {
        this.mapConnected = mapConnected;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public boolean isIPhoneDevice() {
        return iPhoneDevice;
    }

    public void setIPhoneDevice(boolean iPhoneDevice) {
        this.iPhoneDevice = iPhoneDevice;
    }

    public boolean isAppleDevice() {
        return appleDevice;
    }

    public void setAppleDevice(boolean appleDevice) {
        this.appleDevice = appleDevice;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getConnType() {
        return connType;
    }

    public void setConnType(int connType) {
        this.connType = connType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return remoteDevName + "(" + address + ")";
    }
}
