package com.vallanix.common.bluetooth.bean;

import java.io.Serializable;

/**
 * Stand-in for the outside contact or call-log row: a contact has a name and number, a call-log row also its call type (5 missed, 6 received, 7 outgoing) and time.
 */
public class PeopleInfo implements Serializable {
    private long id;
    private String name;
    private String number;
    private int callType;
    private long callTime;
    private String firstLetter;
    private boolean favorite;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public String toString() {
        return name + " " + number;
    }
}
