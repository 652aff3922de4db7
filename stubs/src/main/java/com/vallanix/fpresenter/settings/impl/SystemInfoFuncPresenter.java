package com.vallanix.fpresenter.settings.impl;

import android.content.Context;
import android.os.Build;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.interfaces.ISystemInfoFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.ISystemInfoChangedListener;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the car's system-information backend: OS and MPU versions and the serial number
 * from Build; the MCU and speech-engine versions belong to devices and answer as unknown.
 */
public class SystemInfoFuncPresenter extends BaseFuncPresenter<ISystemInfoChangedListener> implements ISystemInfoFuncPresenter {

    public SystemInfoFuncPresenter(Context context) {
        super(context);
    }

    @Override
    public Map<EnumConstant.VERSION, String> getVersionInfo() {
        Map<EnumConstant.VERSION, String> versions = new EnumMap<>(EnumConstant.VERSION.class);
        versions.put(EnumConstant.VERSION.OS, Build.VERSION.RELEASE);
        versions.put(EnumConstant.VERSION.MPU, Build.DISPLAY);
        versions.put(EnumConstant.VERSION.MCU, Build.UNKNOWN);
        versions.put(EnumConstant.VERSION.SPEECH, Build.UNKNOWN);
        return versions;
    }

    @Override
    public String getSerialNumber() {
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            return Build.UNKNOWN;
        }
    }
}
