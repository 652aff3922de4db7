/*
 * Keeps one shared presenter that relays system information from a system function presenter to
 * registered views: a serial number and a version map keyed by EnumConstant.VERSION. update()
 * pushes the serial number first, then the versions. Version changes reported by the function
 * presenter arrive through mISystemInfoChangedListener, registered in the constructor.
 * Serial-number changes reach views only when update or updateSerialNumber is called.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.ISystemInfoContract;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.ISystemInfoFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.ISystemInfoChangedListener;

import java.util.Map;

public class SystemInfoPresenter extends SettingsBasePresenter<ISystemInfoContract.ISystemInfoView> implements ISystemInfoContract.ISystemInfoPresenter {

    private final ISystemInfoFuncPresenter mFPresenter;
    private static volatile SystemInfoPresenter sInstance;

    public static SystemInfoPresenter getInstance(Context context) {
        if (sInstance == null)
            synchronized (SystemInfoPresenter.class) {
                if (sInstance == null)

                    sInstance = new SystemInfoPresenter(context);
            }
        return sInstance;
    }

    private SystemInfoPresenter(Context context) {
        super(context);
        // The listener field is set before this body runs, so the registration below passes a
        // non-null listener.
        mFPresenter = SettingsBPContainer.getInstance(mContext).getSystemFuncPresenter();
        mFPresenter.registerChangedListener(mISystemInfoChangedListener);
    }

    @Override
    public void setView(ISystemInfoContract.ISystemInfoView view) {
        super.setView(view);
    }

    @Override
    public void init() {
        Trace.i(TAG, "check() called");
        super.init();
    }


    @Override
    public void update() {
        updateSerialNumber();
        updateVersionInfo();
    }


    @Override
    public Map<EnumConstant.VERSION, String> getVersionInfo() {
        return mFPresenter.getVersionInfo();
    }

    @Override
    public void updateVersionInfo() {
        // Sends the map fetched now, so views get the current values, not ones cached here.
        notifyUpdateVersionInfo(mFPresenter.getVersionInfo());
    }

    @Override
    public String getSerialNumber() {
        return mFPresenter.getSerialNumber();
    }

    @Override
    public void updateSerialNumber() {
        notifyUpdateSerialNumber(mFPresenter.getSerialNumber());
    }

    ISystemInfoChangedListener mISystemInfoChangedListener = new ISystemInfoChangedListener() {
        @Override
        public void updateVersionInfo(Map<EnumConstant.VERSION, String> map) {
            notifyUpdateVersionInfo(map);
        }
    };


    private void notifyUpdateSerialNumber(String serialNumber) {
        // The log ends with the number of registered views.
        Trace.d(TAG, "notifyUpdateSerialNumber() called with: serialNumber = [" + serialNumber + "] " + mCallbacks.size());
        for (ISystemInfoContract.ISystemInfoView callback : mCallbacks) {
            callback.updateSerialNumber(serialNumber);
        }
    }

    private void notifyUpdateVersionInfo(Map<EnumConstant.VERSION, String> map) {
        // The map must be non-null, since get is called on it. A missing key gives null for that
        // entry, and the null is passed on to the views.
        String os = map.get(EnumConstant.VERSION.OS);
        String mcu = map.get(EnumConstant.VERSION.MCU);
        String mpu = map.get(EnumConstant.VERSION.MPU);
        String speech = map.get(EnumConstant.VERSION.SPEECH);
        // Each view gets the whole map through updateModuleVersionInfo first, then the MCU, OS,
        // MPU and speech values in that order.
        for (ISystemInfoContract.ISystemInfoView callback : mCallbacks) {
            callback.updateModuleVersionInfo(map);
            callback.updateMcuVersionInfo(mcu);
            callback.updateOSVersionInfo(os);
            callback.updateMpuVersionInfo(mpu);
            callback.updateSpeechVersionInfo(speech);
        }
    }
}
