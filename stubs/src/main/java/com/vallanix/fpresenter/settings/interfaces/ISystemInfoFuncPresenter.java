package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;

import java.util.Map;
import com.vallanix.fpresenter.settings.listeners.ISystemInfoChangedListener;

/** Stand-in for the outside settings backend of the system information. */
public interface ISystemInfoFuncPresenter {
    void registerChangedListener(ISystemInfoChangedListener listener);

    Map<EnumConstant.VERSION, String> getVersionInfo();

    String getSerialNumber();
}
