/*
 * Connects date and time settings views to a date-time functional-layer presenter taken from
 * SettingsBPContainer, and exists once per process. Setters pass the new value to the functional
 * layer, read it back through the matching getter and push it to every registered view through one
 * shared listener object. Views therefore show the stored value, not the argument. The same
 * listener is registered with the functional layer when the first view is added. When the last
 * view is removed it is unregistered and periodic time updates are cancelled, so changes made
 * elsewhere reach the views only while at least one view is attached.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IDateTimeContract;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IDateTimeFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IDateTimeSettingsChangedListener;

/**
 * @Filename [DateTimePresenter.java]
 * @Description
 * SetDate/SetTime事件处理,及变化事件更新
 */
public class DateTimePresenter extends SettingsBasePresenter<IDateTimeContract.IDateTimeView> implements IDateTimeContract.IDateTimePresenter {
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed presenter.
     */
    private static volatile DateTimePresenter sInstance;
    //Format
    private EnumConstant.TIME_TYPE mTimeFormatType; //时间类型
    /**
     * settings功能层库
     */
    private final IDateTimeFuncPresenter mFPresenter;
    /**
     * UpdateDateTime的间隔
     */
    private int mUpdateDateTimeInterval;

    /**
     * Shared sink for setting changes. The functional layer calls it once init has registered it,
     * and this class's own update methods call it directly, so both paths fan out to every view in
     * mCallbacks.
     */
    IDateTimeSettingsChangedListener mIDateTimeSettingsChangedListener = new IDateTimeSettingsChangedListener() {
        @Override
        public void updateIs24HourTimeFormat(boolean is24Hour) {
            for(IDateTimeContract.IDateTimeView dateTimeView: mCallbacks){
                dateTimeView.updateTimeType(is24Hour);
            }
        }

        @Override
        public void updateSummerTimeSwitch(boolean state) {
            for(IDateTimeContract.IDateTimeView dateTimeView: mCallbacks){
                dateTimeView.updateSummerTimeSwitch(state);
            }
        }

        @Override
        public void updateTimeZone(EnumConstant.TIME_ZONE itemMode) {
            for(IDateTimeContract.IDateTimeView dateTimeView: mCallbacks){
                dateTimeView.updateTimeZone(itemMode);
            }
        }

        @Override
        public void updateDateType(EnumConstant.DATE_DISPLAY mode) {
            for(IDateTimeContract.IDateTimeView dateTimeView: mCallbacks){
                dateTimeView.updateDateType(mode);
            }
        }

        @Override
        public void updateShutdownShow(boolean isOpen) {
            for(IDateTimeContract.IDateTimeView dateTimeView: mCallbacks){
                dateTimeView.updateShutdownShow(isOpen);
            }
        }

        @Override
        public void updateAutoTimeSwitch(boolean gpsAutoTimeState, boolean netAutoTimeState) {
            for(IDateTimeContract.IDateTimeView dateTimeView: mCallbacks){
                dateTimeView.updateAutoTimeSwitch(gpsAutoTimeState,netAutoTimeState);
            }
        }

        // Arguments arrive as hour, minute, second and then year, month, day; notifyUpdateDateTime
        // reorders them for the views.
        public void updateDateTime(int hour, int minute, int second, int year, int month, int day, EnumConstant.TIME_TYPE type) {
            notifyUpdateDateTime(hour, minute, second, year, month, day, type);
        }

        public void updateDateTimeFail() {
            for (IDateTimeContract.IDateTimeView dateTimeView : mCallbacks) {
                dateTimeView.updateDateTimeFail();
            }
        }
    };

    /**
     * Double-checked locking: only the first call constructs the presenter, so only the first
     * caller's context is used and the contexts of later calls are ignored.
     */
    public static DateTimePresenter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DateTimePresenter.class) {
                if (sInstance == null) {
                    sInstance = new DateTimePresenter(context);
                }
            }
        }
        return sInstance;
    }

    private DateTimePresenter(Context context) {
        super(context);
        // Looked up once through the inherited mContext and held for the singleton's lifetime;
        // every getter and setter below delegates to it.
        mFPresenter = SettingsBPContainer.getInstance(mContext).getDateTimeFuncPresenter();
    }

    private void notifyUpdateDateTime(int hour, int minute, int second, int year, int month, int day, EnumConstant.TIME_TYPE type) {
        for(IDateTimeContract.IDateTimeView dateTimeView: mCallbacks){
            // The view method takes the date part first, so the received hour, minute and second
            // move to the last three positions ahead of type.
            dateTimeView.updateDateTime(year, month, day, hour, minute, second, type);
        }
    }


    /**
     * 给DateTimePresenter注册View
     *
     * @param dateTimeView
     */
    @Override
    public void setView(IDateTimeContract.IDateTimeView dateTimeView) {
        // Checked before the view is added, so init, and with it listener registration, runs when
        // a view arrives while mCallbacks is empty; views added after that join the existing
        // registration.
        if (mCallbacks.size() <= 0) {
            init();
        }
        super.setView(dateTimeView);
    }

    @Override
    public void init() {
        Trace.i(TAG, "check() called");
        super.init();
        // From here on, changes the functional layer reports are broadcast to the views until
        // removeView drops the last one.
        mFPresenter.registerChangedListener(mIDateTimeSettingsChangedListener);
    }

    /**
     * 移除View时同时移除注册的事件
     *
     * @param dateTimeView
     */
    @Override
    public void removeView(IDateTimeContract.IDateTimeView dateTimeView) {
        super.removeView(dateTimeView);
        // Unregister, and cancel any per-second or per-minute update, only when the last view is
        // gone, mirroring the one-time registration in setView.
        if (mCallbacks.size() <= 0) {
            mFPresenter.unregisterChangedListener(mIDateTimeSettingsChangedListener);
            endUpdateDateTime();
        }
    }

    /**
     * SetDateTime
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @param type   取值为EnumConstant.TIME_TYPE.FORMAT_AM
     *               或EnumConstant.TIME_TYPE.FORMAT_PM
     */
    @Override
    public void setDateTime(int year, int month, int day, int hour, int minute, int second, EnumConstant.TIME_TYPE type) {
        Trace.i(TAG, "setDateTime() called with: year = [" + year + "], month = [" + month + "]" +
                ", day = [" + day + "], hour = [" + hour + "], minute = [" + minute + "]" +
                ", type = [" + type + "]");
        // Converts to 24-hour form because the functional layer's setDateTime takes no type. With
        // FORMAT_AM, 12 becomes 0 and 1 to 11 stay as they are. With FORMAT_PM, 1 to 11 become 13
        // to 23 and 12 stays 12. Any other type leaves the hour as given.
        switch (type) {
            case FORMAT_AM:
                if (hour == 12) {
                    hour = 0;
                }
                break;
            case FORMAT_PM:
                if (hour < 12) {
                    hour = hour + 12;
                }
                break;
            default:
                break;
        }
        mFPresenter.setDateTime(year, month, day, hour, minute, second);
    }

    /**
     * Set Time
     *
     * @param hour
     * @param minute
     * @param second
     * @param type   取值为EnumConstant.TIME_TYPE.FORMAT_AM或
     *               EnumConstant.TIME_TYPE.FORMAT_PM
     */
    @Override
    public void setTime(int hour, int minute,int second, EnumConstant.TIME_TYPE type) {
        Trace.i(TAG, "setTime() called with: hour = [" + hour + "], minute = [" +
                minute + "], type = [" + type + "]");
        // Only PM hours below 12 are shifted, so 3 PM becomes 15 and 12 PM stays 12. AM and other
        // types pass the hour through unchanged, 12 included, and type is forwarded along with it.
        switch (type) {
            case FORMAT_PM:
                if (hour < 12) {
                    hour = hour + 12;
                }
                break;
            case FORMAT_AM:
            default:
                break;
        }
        mFPresenter.setTime(hour, minute,second,type);
    }

    /**
     * 更新DateTime
     */
    @Override
    public void updateDateTime() {
        // Only asks the functional layer for the current date and time; the value reaches views
        // through the listener's updateDateTime.
        mFPresenter.requestUpdateDateTime();
    }

    /**
     * 设置Date
     *
     * @param year
     * @param month
     * @param day
     */
    @Override
    public void setDate(int year, int month, int day) {
        Trace.i(TAG, "setDate() called with: year = [" + year + "], month = [" + month + "]" +
                ", day = [" + day + "]");
        mFPresenter.setDate(year, month, day);
    }

    /**
     * 获取时间格式类型
     *
     * @return 获取为true表示24小时制
     */
    @Override
    public boolean is24HourTimeFormat() {
        Trace.i(TAG, "is24HourTimeFormat() called");
        return mFPresenter.is24HourTimeFormat();
    }

    /**
     * 设置时间格式类型
     *
     * @param state
     */
    @Override
    public void setTimeType(boolean state) {
        Trace.i(TAG, "setTimeType() called with: isHour24 = [" + state + "]");
        mFPresenter.setTimeType(state);
        // After the format is stored, views first get the stored format; then a date-time refresh
        // is requested so the shown time can be redrawn in that format.
        updateIs24HourTimeFormat();
        updateDateTime();
    }

    /**
     * 设置夏令时
     *
     * @param state
     */
    @Override
    public void setSummerTimeSwitch(boolean state) {
        Trace.i(TAG, "setSummerTimeSwitch() called with: state = [" + state + "]");
        mFPresenter.setSummerTimeSwitch(state);
        // Broadcasts the value read back from the functional layer rather than the argument, so
        // views reflect what was actually stored; the other setters follow the same
        // store-then-broadcast order.
        updateSummerTimeSwitch();
    }

    /**
     * 获取夏令时状态
     *
     * @return
     */
    @Override
    public boolean getSummerTimeSwitch() {
        Trace.i(TAG, "getSummerTimeSwitch() called");
        return mFPresenter.getSummerTimeSwitch();
    }

    /**
     * 获取当前显示的日期格式
     *
     * @return
     */
    @Override
    public EnumConstant.DATE_DISPLAY getDateDisplayFormat() {
        Trace.i(TAG, "getDateDisplayFormat() called");
        return mFPresenter.getDateType();
    }

    /**
     * 设置当前显示的日期格式
     *
     * @param mode
     */
    @Override
    public void setDateType(EnumConstant.DATE_DISPLAY mode) {
        Trace.i(TAG, "setDateType() called with: mode = [" + mode + "]");
        mFPresenter.setDateType(mode);
        updateDateType();
    }

    /**
     * 更新日期格式
     */
    @Override
    public void updateDateType() {
        // Sends the same notification as updateDateDisplayFormat, only without logging.
        mIDateTimeSettingsChangedListener.updateDateType(getDateDisplayFormat());
    }

    /**
     * 设置时区
     *
     * @param itemMode
     */
    @Override
    public void setTimeZone(EnumConstant.TIME_ZONE itemMode) {
        Trace.i(TAG, "setTimeZone() called with: itemMode = [" + itemMode + "]");
        mFPresenter.setTimeZone(itemMode);
        updateTimeZone();
    }

    /**
     * 获取时区
     *
     * @return
     */
    @Override
    public EnumConstant.TIME_ZONE getTimeZone() {
        Trace.i(TAG, "getTimeZone() called");
        return mFPresenter.getTimeZone();
    }

    /**
     * 是否显示关机页面
     *
     * @return
     */
    @Override
    public boolean getShutdownShow() {
        Trace.i(TAG, "getShutdownShow() called");
        return mFPresenter.getShutdownShow();
    }

    /**
     * 设置关机页面显示状态
     *
     * @param state
     */
    @Override
    public void setShutdownShow(boolean state) {
        Trace.i(TAG, "setShutdownShow() called with: state = [" + state + "]");
        mFPresenter.setShutdownShow(state);
        updateShutdownShow();
    }

    /**
     * 设置AutoTimeType
     *
     * @param type                自动时间类型
     * @param switchButtonState 开关状态，true表示开，false表示关
     */
    @Override
    public void setAutoTimeType(EnumConstant.AUTO_TIME_TYPE type, boolean switchButtonState) {
        Trace.i(TAG, "setAutoTimeType() called with: type = [" + type + "]" +
                ", switchButtonState = [" + switchButtonState + "]");
        mFPresenter.setAutoTimeType(type, switchButtonState);
        // Both GPS and network states are pushed together, because views receive them in one call
        // even when only one type was switched.
        updateAutoTimeState();
    }

    /**
     * 获取GPS自动更新时间的开关状态
     *
     * @return
     */
    @Override
    public boolean getGpsAutoTimeState() {
        Trace.i(TAG, "getGpsAutoTimeState() called");
        return mFPresenter.getGpsAutoTimeState();
    }

    /**
     * 获取网络自动更新时间的开关状态
     *
     * @return
     */
    @Override
    public boolean getNetAutoTimeState() {
        Trace.i(TAG, "getNetAutoTimeState() called");
        return mFPresenter.getNetAutoTimeState();
    }

    /**
     * 更新时间格式类型，true表示24小时制，false表示12小时制
     */
    @Override
    public void updateIs24HourTimeFormat() {
        Trace.i(TAG, "updateIs24HourTimeFormat() called");
        mIDateTimeSettingsChangedListener.updateIs24HourTimeFormat(is24HourTimeFormat());
    }

    /**
     * 更新自动更新时间的开关状态
     */
    @Override
    public void updateAutoTimeState() {
        Trace.i(TAG, "updateAutoTimeState() called");
        // Each getter queries the functional layer afresh, so the pair reflects its state at the
        // moment of the call.
        mIDateTimeSettingsChangedListener.updateAutoTimeSwitch(getGpsAutoTimeState(), getNetAutoTimeState());
    }

    /**
     * 更新日期显示格式
     */
    @Override
    public void updateDateDisplayFormat() {
        Trace.i(TAG, "updateDateDisplayFormat() called");
        mIDateTimeSettingsChangedListener.updateDateType(getDateDisplayFormat());
    }

    /**
     * 更新关机页面显示状态
     */
    @Override
    public void updateShutdownShow() {
        Trace.i(TAG, "updateShutdownShow() called");
        mIDateTimeSettingsChangedListener.updateShutdownShow(getShutdownShow());
    }

    /**
     * 更新夏令时状态
     */
    @Override
    public void updateSummerTimeSwitch() {
        Trace.i(TAG, "updateSummerTimeSwitch() called");
        mIDateTimeSettingsChangedListener.updateSummerTimeSwitch(getSummerTimeSwitch());
    }

    /**
     * 更新时区状态
     */
    @Override
    public void updateTimeZone() {
        Trace.i(TAG, "updateTimeZone() called");
        mIDateTimeSettingsChangedListener.updateTimeZone(getTimeZone());
    }

    /**
     * 更新所有状态
     */
    @Override
    public void update() {
        Trace.i(TAG, "update() called");
        // Pushes every setting in turn, each read freshly through its getter.
        updateAutoTimeState();
        updateDateDisplayFormat();
        updateIs24HourTimeFormat();
        updateShutdownShow();
        updateSummerTimeSwitch();
        updateTimeZone();
        // The last step does not push a value directly; it only requests a date-time update from
        // the functional layer.
        updateDateTime(); //更新日期时间
    }

    /**
     * 开启每1分钟更新一次时间
     */
    @Override
    public void startUpdateDateTimeEachMinute() {
        Trace.i(TAG, "startUpdateDateTimeEachMinute() called");
        // Periodic updates keep running until endUpdateDateTime, which removeView also calls
        // when the last view goes.
        mFPresenter.startUpdateDateTimeEachMinute();
    }

    /**
     * 开启每一秒更新一次时间
     */
    @Override
    public void startUpdateDateTimeEachSecond() {
        Trace.i(TAG, "startUpdateDateTimeEachSecond() called");
        // Runs until endUpdateDateTime, like the per-minute updates.
        mFPresenter.startUpdateDateTimeEachSecond();
    }

    /**
     * 取消更新时间的操作
     */
    @Override
    public void endUpdateDateTime() {
        Trace.d(TAG, "endUpdateDateTime() called");
        // Also reached from removeView when the last view goes, so periodic updates stop even if
        // no view ends them itself.
        mFPresenter.cancelUpdateDateTimeAction();
    }
}
