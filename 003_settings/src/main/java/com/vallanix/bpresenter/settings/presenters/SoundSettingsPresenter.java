/*
 * Keeps one shared sound-settings presenter between the views in the inherited mCallbacks and a
 * sound function presenter from SettingsBPContainer. Getters read straight from the function
 * presenter. Four of the six setters write the value and then re-read it and push it to every
 * view. setKeyToneSwitch and setAudioMixRatio only write, so their views change only through the
 * listener or an update call. Changes reported by the function presenter arrive through
 * mIVolumeChangedListener and go out through the same notify helpers.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.ISoundSettingsContract;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.ISoundSettingsFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.ISoundSettingsChangedListener;

public class SoundSettingsPresenter extends SettingsBasePresenter<ISoundSettingsContract.ISoundSettingsView> implements ISoundSettingsContract.ISoundSettingsPresenter {
    private ISoundSettingsFuncPresenter mSoundFPresenter;
    private static volatile SoundSettingsPresenter sInstance;

    public static SoundSettingsPresenter getInstance(Context context) {
        if (sInstance == null)
            synchronized (SoundSettingsPresenter.class) {
                if (sInstance == null)

                    sInstance = new SoundSettingsPresenter(context);
            }
        return sInstance;
    }

    private SoundSettingsPresenter(Context context) {
        super(context);
        // super(context) has already set mContext. Instance field initialisers run before the rest
        // of this body, so mIVolumeChangedListener is non-null when it is registered below.
        mSoundFPresenter = SettingsBPContainer.getInstance(mContext).getSoundSettingsFuncPresenter();
        mSoundFPresenter.registerChangedListener(mIVolumeChangedListener);
    }

    @Override
    public void init() {
        Trace.i(TAG, "check() called");
        super.init();
    }

    public void updateTurnOnVolumeSwitch() {
        Trace.i(TAG, "updateTurnOnVolumeSwitch() called");
        // The update methods re-read the stored value instead of reusing the setter's argument, so
        // views show what the function presenter actually holds.
        notifyUpdateTurnOnVolumeSwitch(getTurnOnVolumeSwitch());
    }


    public void updateSpeedComVolume() {
        notifyUpdateSpeedComVolume(getSpeedComVolume());
    }


    public void updateNavigationBroadcast() {
        notifyUpdateNavigationBroadcast(getNavigationBroadcast());
    }


    public void updateKeyToneSwitch() {
        notifyUpdateKeyToneSwitchState(getKeyToneSwitch());
    }


    @Override
    public boolean getTurnOnVolumeSwitch() {
        return mSoundFPresenter.getTurnOnVolumeSwitch();
    }

    @Override
    public void setTurnOnVolumeSwitch(boolean state) {
        Trace.i(TAG, "setTurnOnVolumeSwitch() called with: state = [" + state + "]");
        mSoundFPresenter.setTurnOnVolumeSwitch(state);
        // This runs after the write, so the value pushed to views is the one just stored.
        updateTurnOnVolumeSwitch();
    }

    @Override
    public EnumConstant.NAVIGATION_BROADCAST getNavigationBroadcast() {
        return mSoundFPresenter.getNavigationBroadcast();
    }

    @Override
    public void setNavigationBroadcast(EnumConstant.NAVIGATION_BROADCAST itemMode) {
        Trace.i(TAG, "setNavigationBroadcast() called with: itemMode = [" + itemMode + "]");
        mSoundFPresenter.setNavigationBroadcast(itemMode);
        updateNavigationBroadcast();

    }

    @Override
    public EnumConstant.SPEED_COM_VOLUME getSpeedComVolume() {
        return mSoundFPresenter.getSpeedComVolume();
    }

    @Override
    public void setSpeedComVolume(EnumConstant.SPEED_COM_VOLUME itemMode) {
        Trace.i(TAG, "setSpeedComVolume() called with: itemMode = [" + itemMode + "]");
        mSoundFPresenter.setSpeedComVolume(itemMode);
        updateSpeedComVolume();
    }


    @Override
    public boolean getKeyToneSwitch() {
        Trace.i(TAG, "getKeyToneSwitch() called");
        return mSoundFPresenter.getKeyToneSwitch();
    }

    /**
     * Refreshes every setting except the audio mix ratio. That setting needs a stream pair, so it
     * is refreshed per pair through updateAudioMixRatio.
     */
    @Override
    public void update() {
        updateKeyToneSwitch();
        updateNavigationBroadcast();
        updateSpeedComVolume();
        updateTurnOnVolumeSwitch();
        updateNotificationRingtoneState();
    }

    @Override
    public void setNotificationRingtoneState(boolean state) {
        mSoundFPresenter.setNotificationRingtoneState(state);
        updateNotificationRingtoneState();
    }

    @Override
    public boolean getNotificationRingtoneState() {
        return mSoundFPresenter.getNotificationRingtoneState();
    }

    @Override
    public void updateNotificationRingtoneState() {
        // Reads the function presenter directly instead of calling getNotificationRingtoneState,
        // which returns the same value.
        boolean notificationRingtoneState = mSoundFPresenter.getNotificationRingtoneState();
        for (ISoundSettingsContract.ISoundSettingsView callback : mCallbacks)
            callback.updateNotificationRingtoneState(notificationRingtoneState);
    }

    @Override
    public void setAudioMixRatio(int audioStream1, int audioStream2, int ratio) {
        Trace.d(TAG, "setAudioMixRatio() called with: audioStream1 = [" + audioStream1 + "], audioStream2 = [" + audioStream2 + "], ratio = [" + ratio + "]");
        mSoundFPresenter.setAudioMixRatio(audioStream1, audioStream2, ratio);
    }

    @Override
    public int getAudioMixRatio(int audioStream1, int audioStream2) {
        Trace.d(TAG, "getAudioMixRatio() called with: audioStream1 = [" + audioStream1 + "], audioStream2 = [" + audioStream2 + "]");
        return mSoundFPresenter.getAudioMixRatio(audioStream1, audioStream2);
    }

    @Override
    public void updateAudioMixRatio(int audioStream1, int audioStream2) {
        // Reads the ratio for the given pair and notifies with that same pair. For streams 3 and
        // 5, views get updateAudioMixRatio(3, 5, getAudioMixRatio(3, 5)).
        notifyUpdateAudioMixRatio(audioStream1, audioStream2, getAudioMixRatio(audioStream1, audioStream2));
    }

    @Override
    public void setKeyToneSwitch(boolean state) {
        Trace.i(TAG, "setKeyToneSwitch() called with: state = [" + state + "]");
        // No update call follows. Views see the new key-tone state only when the listener reports
        // it or update runs.
        mSoundFPresenter.setKeyToneSwitch(state);
    }

    /**
     * Receives changes from the function presenter and passes each reported value through
     * unchanged to the matching notify helper.
     */
    ISoundSettingsChangedListener mIVolumeChangedListener = new ISoundSettingsChangedListener() {


        @Override
        public void updateTurnOnVolumeSwitch(boolean state) {
            notifyUpdateTurnOnVolumeSwitch(state);
        }

        @Override
        public void updateNavigationBroadcast(EnumConstant.NAVIGATION_BROADCAST itemMode) {
            notifyUpdateNavigationBroadcast(itemMode);
        }

        @Override
        public void updateSpeedComVolume(EnumConstant.SPEED_COM_VOLUME itemMode) {
            notifyUpdateSpeedComVolume(itemMode);
        }

        @Override
        public void updateKeyToneSwitch(boolean state) {
            notifyUpdateKeyToneSwitchState(state);
        }

        @Override
        public void onAudioMixRatioChanged(int audioStream1, int audioStream2, int ratio) {
            notifyUpdateAudioMixRatio(audioStream1, audioStream2, ratio);
        }
    };


    /**
     * Each notify helper loops over mCallbacks. With no views registered, the value is dropped and
     * is not kept for later.
     */
    private void notifyUpdateSpeedComVolume(EnumConstant.SPEED_COM_VOLUME speedComVolume) {
        for (ISoundSettingsContract.ISoundSettingsView callback : mCallbacks)
            callback.updateSpeedComVolume(speedComVolume);
    }

    private void notifyUpdateKeyToneSwitchState(boolean state) {
        for (ISoundSettingsContract.ISoundSettingsView callback : mCallbacks)
            callback.updateKeyToneSwitch(state);
    }

    private void notifyUpdateTurnOnVolumeSwitch(boolean state) {
        for (ISoundSettingsContract.ISoundSettingsView callback : mCallbacks)
            callback.updateTurnOnVolumeSwitch(state);
    }

    private void notifyUpdateNavigationBroadcast(EnumConstant.NAVIGATION_BROADCAST navigationBroadcast) {
        for (ISoundSettingsContract.ISoundSettingsView callback : mCallbacks)
            callback.updateNavigationBroadcast(navigationBroadcast);
    }

    private void notifyUpdateAudioMixRatio(int audioStream1, int audioStream2, int ratio) {
        for (ISoundSettingsContract.ISoundSettingsView callback : mCallbacks)
            callback.updateAudioMixRatio(audioStream1, audioStream2, ratio);
    }
}
