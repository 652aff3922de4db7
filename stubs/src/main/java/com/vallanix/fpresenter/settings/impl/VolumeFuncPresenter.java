package com.vallanix.fpresenter.settings.impl;

import android.content.Context;
import android.media.AudioManager;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.interfaces.IVolumeFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IVolumeChangedListener;

/**
 * Stand-in for the car's volume backend: each kind of volume is an AudioManager stream; a stream
 * that the platform does not keep (max 0) is kept in preferences with a maximum of 40, as is the
 * boot volume.
 */
public class VolumeFuncPresenter extends BaseFuncPresenter<IVolumeChangedListener> implements IVolumeFuncPresenter {
    private static final int FALLBACK_MAX = 40;

    public VolumeFuncPresenter(Context context) {
        super(context);
    }

    private AudioManager audio() {
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    private int platformMax(int stream) {
        try {
            return audio().getStreamMaxVolume(stream);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public void setVolume(EnumConstant.VOLUME_TYPE type, int volume) {
        setVolume(type.getValue(), volume);
    }

    @Override
    public void setVolume(int stream, int volume) {
        int value = clamp(volume, 0, getMaxVolume(stream));
        if (platformMax(stream) > 0) {
            audio().setStreamVolume(stream, value, 0);
        } else {
            putInt("volume_" + stream, value);
        }
        int now = getVolume(stream);
        fire(l -> l.updateVolume(stream, now));
    }

    @Override
    public int getVolume(EnumConstant.VOLUME_TYPE type) {
        return getVolume(type.getValue());
    }

    @Override
    public int getVolume(int stream) {
        return platformMax(stream) > 0 ? audio().getStreamVolume(stream) : integer("volume_" + stream, FALLBACK_MAX / 2);
    }

    @Override
    public int getMaxVolume(EnumConstant.VOLUME_TYPE type) {
        return getMaxVolume(type.getValue());
    }

    @Override
    public int getMaxVolume(int stream) {
        int max = platformMax(stream);
        return max > 0 ? max : FALLBACK_MAX;
    }

    @Override
    public void updateVolume() {
        for (EnumConstant.VOLUME_TYPE type : EnumConstant.VOLUME_TYPE.values()) {
            int stream = type.getValue();
            int volume = getVolume(stream);
            fire(l -> l.updateVolume(stream, volume));
        }
    }

    @Override
    public int getBootVolume() {
        return integer("boot_volume", FALLBACK_MAX / 2);
    }

    @Override
    public void setBootVolume(int value) {
        putInt("boot_volume", clamp(value, 0, FALLBACK_MAX));
    }
}
