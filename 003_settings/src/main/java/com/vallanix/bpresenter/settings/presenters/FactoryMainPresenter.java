/*
 * Presenter for the factory settings screen, shared by its views through a single lazily created
 * instance. Getters and setters for ADB, write point, write show, Bluetooth name, UUID, device id,
 * production number, log saving and hardware or touch versions pass through to an
 * IFactoryMainFuncPresenter. The setters do not notify views themselves. Views are refreshed
 * either by the update methods, which read a value and push it, or by the listener registered in
 * the constructor, which forwards values coming from the func presenter. Both paths end in the
 * private notify helpers, which loop over the inherited mCallbacks.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IFactorySettingsContract;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IFactoryMainFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IFactoryMainSettingsChangedListener;

/**
 * <p/> 文件描述：出厂设置主界面P层
 *
 */

public class FactoryMainPresenter extends SettingsBasePresenter<IFactorySettingsContract.IFactorySettingsView> implements
        IFactorySettingsContract.IFactorySettingsPresenter {
    
    /**
     * Set once in the constructor; every getter, setter and update method goes through it.
     */
    private final IFactoryMainFuncPresenter mFPresenter;
    
    private static volatile FactoryMainPresenter sInstance = null;
    
    /**
     * Double-checked locking on the class: only the first caller's Context is used, and later
     * calls return the same instance whatever they pass.
     */
    public static FactoryMainPresenter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FactoryMainPresenter.class) {
                if (sInstance == null) {
                    sInstance = new FactoryMainPresenter(context);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * The listener field is initialized before this body runs, after super(context), so the object
     * registered here is never null.
     */
    private FactoryMainPresenter(Context context) {
        super(context);
        mFPresenter = SettingsBPContainer.getInstance(mContext).getFactoryMainFuncPresenter();
        mFPresenter.registerChangedListener(mIFactoryMainSettingsChangedListener);
    }

    @Override
    public boolean getAdbSwitch() {
        return mFPresenter.getAdbSwitch();
    }

    /**
     * 设置adb开关的开关状态。
     *
     * @param state 是否开启。
     */
    @Override
    public void setAdbSwitch(boolean state) {
        Trace.i(TAG, "setAdbSwitch() called with: state = [" + state + "]");
        // Only writes; views see the new state after updateAdbSwitch or when the func presenter
        // reports it through updateAdbSwitchState.
        mFPresenter.setAdbSwitch(state);
    }

    @Override
    public void writePoint(boolean isOpen) {
        // The listener below has no callback for write point or write show, so views get these two
        // switches only from updateWritePoint, updateWriteShow or update().
        mFPresenter.writePoint(isOpen);
    }
    @Override
    public boolean getWritePoint() {
        return mFPresenter.getWritePoint();
    }

    @Override
    public void writeShow(boolean isOpen) {
        mFPresenter.writeShow(isOpen);
    }
    @Override
    public boolean getWriteShow() {
        return mFPresenter.getWriteShow();
    }

    @Override
    public String getTouchFirmwareVersion() {
        return mFPresenter.getTouchFirmwareVersion();
    }

    @Override
    public String getBluetoothName() {
        return mFPresenter.getBluetoothName();
    }

    /**
     * 设置蓝牙名称。
     *
     * @param name 设置的名称。
     */
    @Override
    public void setBluetoothName(String name) {
        Trace.i(TAG, "setBluetoothName() called with: name = [" + name + "]");
        mFPresenter.setBluetoothName(name);
    }

    @Override
    public String getUUID() {
        return mFPresenter.getUUID();
    }

    @Override
    public String getDeviceId() {
        return mFPresenter.getDeviceId();
    }

    @Override
    public String getProductionNum() {
        return mFPresenter.getProductionNum();
    }

    @Override
    public String getHardwareVersion() {
        return mFPresenter.getHardwareVersion();
    }

    @Override
    public boolean getLogSaveState() {
        return mFPresenter.getLogSaveState();
    }

    @Override
    public void updateAdbSwitch() {
        // Reads the current value from the func presenter and pushes it to every view; the other
        // update methods below follow the same pattern.
        notifyUpdateAdbSwitchState(getAdbSwitch());
    }

    public void updateWritePoint() {
        notifyUpdateWritePointSwitchState(getWritePoint());
    }
    public void updateWriteShow() {
        notifyUpdateWriteShowSwitchState(getWriteShow());
    }

    @Override
    public void updateTouchFirmwareVersion() {
        notifyUpdateTouchVersion(getTouchFirmwareVersion());
    }

    @Override
    public void updateBluetoothName() {
        notifyUpdateBluetoothName(getBluetoothName());
    }

    @Override
    public void updateUUID() {
        notifyUpdateUUID(getUUID());
    }

    @Override
    public void updateDeviceId() {
        notifyUpdateDeviceId(getDeviceId());
    }

    @Override
    public void updateProductionNum() {
        notifyUpdateProductionNum(getProductionNum());
    }

    @Override
    public void updateHardwareVersion() {
        notifyUpdateHardwareVersion(getHardwareVersion());
    }

    @Override
    public void updateLogSaveState() {
        notifyUpdateLogSaveState(getLogSaveState());
    }

    @Override
    public void update() {
        // Refreshes the whole screen by reading every item again and pushing it to all views, with
        // the write-show and write-point switches first and the UUID last.
        updateWriteShow();
        updateWritePoint();
        updateAdbSwitch();
        updateBluetoothName();
        updateBluetoothName();
        updateDeviceId();
        updateHardwareVersion();
        updateLogSaveState();
        updateProductionNum();
        updateTouchFirmwareVersion();
        updateUUID();
    }


    @Override
    public void setLogSaveState(boolean state) {
        Trace.i(TAG, "setLogSaveState() called with: state = [" + state + "]");
        // Like the other setters, this stores the value only; a view refresh needs
        // updateLogSaveState or a listener callback.
        mFPresenter.setLogSaveState(state);
    }

    /**
     * 设置生产编号。
     *
     * @param number 生产编号字符串。
     */
    @Override
    public void setProductionNum(String number) {
        Trace.i(TAG, "setProductionNum() called with: text = [" + number + "]");
        // The number is passed on as given; this method does not check or trim it.
        mFPresenter.setProductionNum(number);
    }

    /**
     * 设置设备号。
     *
     * @param id 设备号字符串。
     */
    @Override
    public void setDeviceId(String id) {
        Trace.i(TAG, "setDeviceId() called with: text = [" + id + "]");
        mFPresenter.setDeviceId(id);
    }

    /**
     * 设置UUID。
     *
     * @param id 设置的UUID。
     */
    @Override
    public void setUUID(String id) {
        Trace.i(TAG, "setUUID() called with: text = [" + id + "]");
        mFPresenter.setUUID(id);
    }

    /**
     * Bridges func presenter events to the views: each callback hands its value straight to the
     * matching notify helper.
     */
    IFactoryMainSettingsChangedListener mIFactoryMainSettingsChangedListener = new IFactoryMainSettingsChangedListener() {
        @Override
        public void updateAdbSwitchState(boolean isOpen) {
            notifyUpdateAdbSwitchState(isOpen);
        }

        @Override
        public void updateTouchVersion(String version) {
            notifyUpdateTouchVersion(version);
        }

        @Override
        public void updateBluetoothName(String name) {
            notifyUpdateBluetoothName(name);
        }

        @Override
        public void updateUUID(String uuid) {
            notifyUpdateUUID(uuid);
        }

        @Override
        public void updateDeviceId(String id) {
            notifyUpdateDeviceId(id);
        }

        @Override
        public void updateProductionNum(String number) {

            notifyUpdateProductionNum(number);
        }

        @Override
        public void updateHardwareVersion(String version) {

            notifyUpdateHardwareVersion(version);
        }

        @Override
        public void updateLogSaveState(boolean isOpen) {

            notifyUpdateLogSaveState(isOpen);
        }

    };

    /**
     * Every notify helper has the same form: one call on each view in mCallbacks, in order, and
     * nothing when there are none.
     */
    private void notifyUpdateLogSaveState(boolean isOpen) {
        for (IFactorySettingsContract.IFactorySettingsView callback : mCallbacks) {
            callback.updateLogSaveState(isOpen);
        }
    }

    private void notifyUpdateHardwareVersion(String version) {
        for (IFactorySettingsContract.IFactorySettingsView callback : mCallbacks) {
            callback.updateHardwareVersion(version);
        }
    }

    private void notifyUpdateProductionNum(String number) {
        for (IFactorySettingsContract.IFactorySettingsView callback : mCallbacks) {
            callback.updateProductionNum(number);
        }
    }

    private void notifyUpdateDeviceId(String deviceId) {
        for (IFactorySettingsContract.IFactorySettingsView callback : mCallbacks) {
            callback.updateDeviceId(deviceId);
        }
    }

    private void notifyUpdateUUID(String uuid) {
        for (IFactorySettingsContract.IFactorySettingsView callback : mCallbacks) {
            callback.updateUUID(uuid);
        }
    }

    private void notifyUpdateBluetoothName(String name) {
        for (IFactorySettingsContract.IFactorySettingsView callback : mCallbacks) {
            callback.updateBluetoothName(name);
        }
    }

    private void notifyUpdateTouchVersion(String version) {
        for (IFactorySettingsContract.IFactorySettingsView callback : mCallbacks) {
            callback.updateTouchVersion(version);
        }
    }

    /**
     * Maps onto the view's updateAdbSwitch, whose name differs from the listener's
     * updateAdbSwitchState.
     */
    private void notifyUpdateAdbSwitchState(boolean isOpen) {
        for (IFactorySettingsContract.IFactorySettingsView callback : mCallbacks) {
            callback.updateAdbSwitch(isOpen);
        }
    }
    private void notifyUpdateWritePointSwitchState(boolean isOpen) {
        for (IFactorySettingsContract.IFactorySettingsView callback : mCallbacks) {
            callback.updateWritePointSwitch(isOpen);
        }
    }
    private void notifyUpdateWriteShowSwitchState(boolean isOpen) {
        for (IFactorySettingsContract.IFactorySettingsView callback : mCallbacks) {
            callback.updateWriteShowSwitch(isOpen);
        }
    }

}
