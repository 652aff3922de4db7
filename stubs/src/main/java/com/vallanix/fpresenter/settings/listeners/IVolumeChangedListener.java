package com.vallanix.fpresenter.settings.listeners;

/** Stand-in for the outside settings backend's listener for the volumes. */
public interface IVolumeChangedListener {
    void updateVolume(int stream, int volume);
}
