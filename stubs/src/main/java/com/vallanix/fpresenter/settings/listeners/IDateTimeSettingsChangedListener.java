package com.vallanix.fpresenter.settings.listeners;

import com.vallanix.common.settings.constant.EnumConstant;

/** Stand-in for the outside settings backend's listener for the date and time settings. */
public interface IDateTimeSettingsChangedListener {
    void updateIs24HourTimeFormat(boolean is24Hour);

    void updateSummerTimeSwitch(boolean state);

    void updateTimeZone(EnumConstant.TIME_ZONE zone);

    void updateDateType(EnumConstant.DATE_DISPLAY mode);

    void updateShutdownShow(boolean isOpen);

    void updateAutoTimeSwitch(boolean gpsAutoTimeState, boolean netAutoTimeState);

    void updateDateTime(int hour, int minute, int second, int year, int month, int day, EnumConstant.TIME_TYPE type);

    void updateDateTimeFail();
}
