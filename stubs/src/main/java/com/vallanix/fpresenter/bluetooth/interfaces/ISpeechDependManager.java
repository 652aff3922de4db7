package com.vallanix.fpresenter.bluetooth.interfaces;

/** Stand-in for the car's speech service as the Bluetooth module sees it; nothing of it is used. */
public interface ISpeechDependManager {
}
