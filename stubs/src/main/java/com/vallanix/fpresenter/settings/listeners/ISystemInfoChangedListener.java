package com.vallanix.fpresenter.settings.listeners;

import com.vallanix.common.settings.constant.EnumConstant;

import java.util.Map;

/** Stand-in for the outside settings backend's listener for the system information. */
public interface ISystemInfoChangedListener {
    void updateVersionInfo(Map<EnumConstant.VERSION, String> versions);
}
