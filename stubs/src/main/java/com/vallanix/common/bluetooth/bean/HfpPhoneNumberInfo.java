package com.vallanix.common.bluetooth.bean;

import java.io.Serializable;

/**
 * Stand-in for the outside call entry of a phone: a number and its call state.
 */
public class HfpPhoneNumberInfo implements Serializable {
    private String number;
    private int status;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public HfpPhoneNumberInfo() {
    }

    public HfpPhoneNumberInfo(String number, int status) {
        this.number = number;
        this.status = status;
    }
}
