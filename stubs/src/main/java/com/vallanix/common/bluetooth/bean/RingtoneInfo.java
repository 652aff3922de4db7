package com.vallanix.common.bluetooth.bean;

import java.io.Serializable;

/**
 * Stand-in for the outside ringtone entry.
 */
public class RingtoneInfo implements Serializable {
    private int position;
    private String ringName;
    private String ringPath;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public String getRingPath() {
        return ringPath;
    }

    public void setRingPath(String ringPath) {
        this.ringPath = ringPath;
    }

    @Override
    public String toString() {
        return ringName;
    }
}
