package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.listeners.IVolumeChangedListener;

/** Stand-in for the outside settings backend of the volumes. */
public interface IVolumeFuncPresenter {
    void registerChangedListener(IVolumeChangedListener listener);

    void setVolume(EnumConstant.VOLUME_TYPE type, int volume);

    void setVolume(int stream, int volume);

    int getVolume(EnumConstant.VOLUME_TYPE type);

    int getVolume(int stream);

    int getMaxVolume(EnumConstant.VOLUME_TYPE type);

    int getMaxVolume(int stream);

    void updateVolume();

    int getBootVolume();

    void setBootVolume(int value);
}
