package com.vallanix.fpresenter.settings.impl;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.interfaces.IDateTimeFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IDateTimeSettingsChangedListener;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Stand-in for the car's date and time backend. The 12/24-hour format is Settings.System
 * TIME_12_24 and network time Settings.Global AUTO_TIME; the clock is set through AlarmManager where
 * allowed and kept as an offset so that the value set reads back; the rest is in preferences. Months
 * are 1-based.
 */
public class DateTimeFuncPresenter extends BaseFuncPresenter<IDateTimeSettingsChangedListener> implements IDateTimeFuncPresenter {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mTickInterval;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            requestUpdateDateTime();
            mHandler.postDelayed(this, mTickInterval);
        }
    };

    public DateTimeFuncPresenter(Context context) {
        super(context);
    }

    private TimeZone zone() {
        return TimeZone.getTimeZone(getTimeZone().getId());
    }

    private Calendar now() {
        Calendar c = new GregorianCalendar(zone());
        c.setTimeInMillis(System.currentTimeMillis() + mPrefs.getLong("clock_offset", 0));
        return c;
    }

    private void setClock(int year, int month, int day, int hour24, int minute, int second) {
        Calendar c = new GregorianCalendar(zone());
        c.setLenient(false);
        c.clear();
        c.set(year, month - 1, day, hour24, minute, second);
        long time;
        try {
            time = c.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            fire(IDateTimeSettingsChangedListener::updateDateTimeFail);
            return;
        }
        mPrefs.edit().putLong("clock_offset", time - System.currentTimeMillis()).apply();
        try {
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).setTime(time);
        } catch (SecurityException e) {
            // Only the system may set the clock; the offset keeps the value.
        }
        requestUpdateDateTime();
    }

    @Override
    public void setDateTime(int year, int month, int day, int hour24, int minute, int second) {
        setClock(year, month, day, hour24, minute, second);
    }

    @Override
    public void setDate(int year, int month, int day) {
        Calendar c = now();
        setClock(year, month, day, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    @Override
    public void setTime(int hour, int minute, int second, EnumConstant.TIME_TYPE type) {
        if (type == EnumConstant.TIME_TYPE.FORMAT_AM && hour == 12) {
            hour = 0;
        }
        Calendar c = now();
        setClock(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), hour, minute, second);
    }

    @Override
    public void requestUpdateDateTime() {
        Calendar c = now();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        EnumConstant.TIME_TYPE type = EnumConstant.TIME_TYPE.FORMAT_24;
        if (!is24HourTimeFormat()) {
            type = hour < 12 ? EnumConstant.TIME_TYPE.FORMAT_AM : EnumConstant.TIME_TYPE.FORMAT_PM;
            hour = hour % 12 == 0 ? 12 : hour % 12;
        }
        int h = hour;
        EnumConstant.TIME_TYPE t = type;
        fire(l -> l.updateDateTime(h, c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), t));
    }

    @Override
    public boolean is24HourTimeFormat() {
        return DateFormat.is24HourFormat(mContext);
    }

    @Override
    public void setTimeType(boolean is24Hour) {
        Settings.System.putString(mContext.getContentResolver(), Settings.System.TIME_12_24, is24Hour ? "24" : "12");
        fire(l -> l.updateIs24HourTimeFormat(is24Hour));
    }

    @Override
    public boolean getSummerTimeSwitch() {
        return bool("summer_time", false);
    }

    @Override
    public void setSummerTimeSwitch(boolean value) {
        putBool("summer_time", value);
        fire(l -> l.updateSummerTimeSwitch(value));
    }

    @Override
    public EnumConstant.DATE_DISPLAY getDateType() {
        return enumValue("date_type", EnumConstant.DATE_DISPLAY.YYYY_MM_DD);
    }

    @Override
    public void setDateType(EnumConstant.DATE_DISPLAY value) {
        putEnum("date_type", value);
        fire(l -> l.updateDateType(value));
    }

    @Override
    public EnumConstant.TIME_ZONE getTimeZone() {
        String id = TimeZone.getDefault().getID();
        EnumConstant.TIME_ZONE def = EnumConstant.TIME_ZONE.GMT;
        for (EnumConstant.TIME_ZONE z : EnumConstant.TIME_ZONE.values()) {
            if (z.getId().equals(id)) def = z;
        }
        return enumValue("time_zone", def);
    }

    @Override
    public void setTimeZone(EnumConstant.TIME_ZONE value) {
        putEnum("time_zone", value);
        try {
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).setTimeZone(value.getId());
        } catch (SecurityException e) {
            // Only the system may set the zone; the preference keeps it.
        }
        fire(l -> l.updateTimeZone(value));
    }

    @Override
    public boolean getShutdownShow() {
        return bool("shutdown_show", false);
    }

    @Override
    public void setShutdownShow(boolean value) {
        putBool("shutdown_show", value);
        fire(l -> l.updateShutdownShow(value));
    }

    @Override
    public void setAutoTimeType(EnumConstant.AUTO_TIME_TYPE type, boolean on) {
        if (type == EnumConstant.AUTO_TIME_TYPE.NETWORK) {
            Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, on ? 1 : 0);
        } else {
            putBool("gps_auto_time", on);
        }
        fire(l -> l.updateAutoTimeSwitch(getGpsAutoTimeState(), getNetAutoTimeState()));
    }

    @Override
    public boolean getGpsAutoTimeState() {
        return bool("gps_auto_time", false);
    }

    @Override
    public boolean getNetAutoTimeState() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    private void tickEvery(long ms) {
        cancelUpdateDateTimeAction();
        mTickInterval = ms;
        mTick.run();
    }

    @Override
    public void startUpdateDateTimeEachMinute() {
        tickEvery(60 * 1000);
    }

    @Override
    public void startUpdateDateTimeEachSecond() {
        tickEvery(1000);
    }

    @Override
    public void cancelUpdateDateTimeAction() {
        mHandler.removeCallbacks(mTick);
    }
}
