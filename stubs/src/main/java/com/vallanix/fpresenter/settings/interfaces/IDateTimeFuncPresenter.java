package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.listeners.IDateTimeSettingsChangedListener;

/** Stand-in for the outside settings backend of date and time. */
public interface IDateTimeFuncPresenter {
    void registerChangedListener(IDateTimeSettingsChangedListener listener);

    void unregisterChangedListener(IDateTimeSettingsChangedListener listener);

    void setDateTime(int year, int month, int day, int hour24, int minute, int second);

    void setDate(int year, int month, int day);

    void setTime(int hour, int minute, int second, EnumConstant.TIME_TYPE type);

    void requestUpdateDateTime();

    boolean is24HourTimeFormat();

    void setTimeType(boolean is24Hour);

    boolean getSummerTimeSwitch();

    void setSummerTimeSwitch(boolean value);

    EnumConstant.DATE_DISPLAY getDateType();

    void setDateType(EnumConstant.DATE_DISPLAY value);

    EnumConstant.TIME_ZONE getTimeZone();

    void setTimeZone(EnumConstant.TIME_ZONE value);

    boolean getShutdownShow();

    void setShutdownShow(boolean value);

    void setAutoTimeType(EnumConstant.AUTO_TIME_TYPE type, boolean on);

    boolean getGpsAutoTimeState();

    boolean getNetAutoTimeState();

    void startUpdateDateTimeEachMinute();

    void startUpdateDateTimeEachSecond();

    void cancelUpdateDateTimeAction();
}
