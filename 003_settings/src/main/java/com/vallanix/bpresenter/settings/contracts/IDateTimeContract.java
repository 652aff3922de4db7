/*
 * Declares the date and time settings contract as a view interface paired with a presenter typed
 * on that view through IBasePresenter. The presenter sets and reads the date, the time, the 12 or
 * 24 hour format, daylight saving, the time zone, the date display style, the shutdown display and
 * the automatic time sources. The view receives the same values through its update callbacks, plus
 * a failure callback. Refresh can be started per minute or per second and stopped by a single end
 * method.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IBasePresenter;

public interface IDateTimeContract {

    interface IDateTimeView {

        /**
         * 更新系统当前时间
         * @param year  当前年
         * @param month 当前月
         * @param day 当前日
         * @param hour 当前时
         * @param minute 当前分
         * @param second 当前秒
         * @param nTimeType 时间制式
         */
        void updateDateTime(int year, int month, int day, int hour, int minute, int second, EnumConstant.TIME_TYPE nTimeType);

        /**
         * 更新时间类型 24小时/12小时
         * @param is24HourTimeFormat
         */
        void updateTimeType(boolean is24HourTimeFormat);

        /**
         * 更新夏令时开关
         * @param aBoolean
         */
        void updateSummerTimeSwitch(boolean aBoolean);

        /**
         * 更新时区设置
         * @param timeZone
         */
        void updateTimeZone(EnumConstant.TIME_ZONE timeZone);

        /**
         * 更新日期风格显示
         * @param dateDisplayFormat
         */
        void updateDateType(EnumConstant.DATE_DISPLAY dateDisplayFormat);

        /**
         * 更新关机显示
         * @param bShow
         */
        void updateShutdownShow(boolean bShow);

        /**
         * Carries the GPS and network automatic-time switches in one call, so both states reach
         * the view together.
         */
        void updateAutoTimeSwitch(boolean gps, boolean net);

        /**
         * 设置时间获取失败
         */
        void updateDateTimeFail();
    }

    interface IDateTimePresenter extends IBasePresenter<IDateTimeView> {

        /**
         * Sets date and time in one call; setTime and setDate below cover the time-only and
         * date-only cases, and only the forms with a time take a TIME_TYPE.
         */
        void setDateTime(int year, int month, int day, int hour, int minute, int second, EnumConstant.TIME_TYPE timeType);

        void setTime(int hour, int minute, int second, EnumConstant.TIME_TYPE timeType);

        void setDate(int year, int month, int day);

        boolean is24HourTimeFormat();

        void setTimeType(boolean is24HourTimeFormat);

        EnumConstant.DATE_DISPLAY getDateDisplayFormat();

        void setSummerTimeSwitch(boolean isOpen);

        boolean getSummerTimeSwitch();

        void setDateType(EnumConstant.DATE_DISPLAY aCurrent);

        void setTimeZone(EnumConstant.TIME_ZONE aCurrent);

        EnumConstant.TIME_ZONE getTimeZone();

        void setShutdownShow(boolean aSwitch);

        boolean getShutdownShow();

        /**
         * One setter covers both automatic time sources, chosen by AUTO_TIME_TYPE, while the two
         * getters below read each source separately.
         */
        void setAutoTimeType(EnumConstant.AUTO_TIME_TYPE type, boolean isOpen);

        boolean getGpsAutoTimeState();

        boolean getNetAutoTimeState();

        /***
         * 更新当前的24小时或12小时的时间显示风格
         */
        void updateIs24HourTimeFormat();

        /***
         * 更新网络、GPS同步设置
         */
        void updateAutoTimeState();

        /***
         * 更新当前的日期显示风格
         */
        void updateDateDisplayFormat();

        void updateShutdownShow();

        void updateSummerTimeSwitch();

        void updateTimeZone();

        void update();

        /**
         * Two refresh rates, minute and second, share the one stop method endUpdateDateTime.
         */
        void startUpdateDateTimeEachMinute();

        void startUpdateDateTimeEachSecond();

        void endUpdateDateTime();

        void updateDateTime();

        void updateDateType();
    }

}
