/*
 * Converts volumes between a UI scale whose top is mMaxVolume and each volume type's own range
 * held by an IVolumeFuncPresenter, and broadcasts volume and boot-volume changes to attached
 * views. Writes are scaled into the type's range before being stored, while values sent to views
 * come from the function presenter in that type's range. The singleton registers its change
 * listener in the constructor and keeps it whether or not views are attached.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IVolumeContract;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IVolumeFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IVolumeChangedListener;

public class VolumePresenter extends SettingsBasePresenter<IVolumeContract.IVolumeView> implements IVolumeContract.IVolumePresenter {


    /**
     * Top of the UI scale and the divisor when scaling; it is 40 until init(int) replaces it, and
     * a value of 0 makes both setVolume overloads log an error and return.
     */
    private int mMaxVolume = 40;

    private IVolumeFuncPresenter mSoundFPresenter;

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance; only the first Context passed is used.
     */
    private volatile static VolumePresenter sInstance;


    public static VolumePresenter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VolumePresenter.class) {
                if (sInstance == null) {
                    sInstance = new VolumePresenter(context);
                }
            }
        }
        return sInstance;
    }

    private VolumePresenter(Context context) {
        super(context);
        mSoundFPresenter = SettingsBPContainer.getInstance(mContext).getVolumeFuncPresenter();
        mSoundFPresenter.registerChangedListener(mIVolumeChangedListener);

    }

    @Override
    public void init(int maxVolume) {
        mMaxVolume = maxVolume;
    }


    @Override
    public void setVolume(EnumConstant.VOLUME_TYPE volumeType, int volume) {
        Trace.i(TAG, "setVolume() called with: volumeType = [" + volumeType + "], volume = [" + volume + "]");
        if (mMaxVolume == 0) {
            Trace.e(TAG, "Please call init(int) function first!");
            return;
        }
        float commonMax = getMaxVolume(volumeType);
        // Linear scaling in float, then truncation: with mMaxVolume 40, a type max of 15 and
        // volume 20, 15*20/40 = 7.5 becomes 7. This overload does not clamp to mMaxVolume first.
        int soundVolume = (int) (commonMax * (float) volume / mMaxVolume);
        mSoundFPresenter.setVolume(volumeType, soundVolume);
        // Views get the value read back in the type's range, not the UI value that was passed in.
        updateVolume(volumeType, mSoundFPresenter.getVolume(volumeType));
    }

    @Override
    public void setVolume(int volumeType, int volume) {
        Trace.i(TAG, "setVolume() called with: volumeType = [" + volumeType + "], volume = [" + volume + "]");
        if (mMaxVolume == 0) {
            Trace.e(TAG, "Please call init(int) function first!");
            return;
        }
        // This overload clamps to mMaxVolume, then scales from the UI range to the type's range as
        // the enum overload does. Views are not notified here.
        if (volume > mMaxVolume) {
            volume = mMaxVolume;
        }
        mSoundFPresenter.setVolume(volumeType, (int) (getMaxVolume(volumeType) * (float) volume / mMaxVolume));
    }

    @Override
    public int getVolume(EnumConstant.VOLUME_TYPE volumeType) {
        // Delegates to the int overload through the enum's numeric value.
        return getVolume(volumeType.getValue());
    }

    @Override
    public int getVolume(int volumeType) {
        return mSoundFPresenter.getVolume(volumeType);
    }

    private int getMaxVolume(EnumConstant.VOLUME_TYPE volumeType) {
        return mSoundFPresenter.getMaxVolume(volumeType);
    }

    private int getMaxVolume(int volumeType) {
        return mSoundFPresenter.getMaxVolume(volumeType);
    }

    @Override
    public void update() {
        // Pushes each enum type's stored volume to all views, then asks the function presenter to
        // refresh, and finally broadcasts the boot volume.
        for (EnumConstant.VOLUME_TYPE iVolumeType : EnumConstant.VOLUME_TYPE.values()) {
            updateVolume(iVolumeType, mSoundFPresenter.getVolume(iVolumeType));
        }
        mSoundFPresenter.updateVolume();
        notifyUpdateBootVolume(mSoundFPresenter.getBootVolume());
    }

    private void notifyUpdateBootVolume(int volume) {
        for (IVolumeContract.IVolumeView iVolumeView : mCallbacks) {
            iVolumeView.updateBootVolume(volume);
        }
    }

    @Override
    public void setBootVolume(int volume) {
        Trace.d(TAG, "setBootVolume() called with: volume = [" + volume + "]");
        mSoundFPresenter.setBootVolume(volume);
        // Boot volume is passed through unscaled and re-read before broadcasting.
        notifyUpdateBootVolume(mSoundFPresenter.getBootVolume());
    }

    @Override
    public int getBootVolume() {
        Trace.d(TAG, "getBootVolume() called");
        return mSoundFPresenter.getBootVolume();
    }

    private void updateVolume(EnumConstant.VOLUME_TYPE volumeType, int volume) {
        for (IVolumeContract.IVolumeView iVolumeView : mCallbacks) {
            iVolumeView.updateVolume(volumeType, volume);
        }
    }

    private void updateVolume(int soundVolumeType, int volume) {
        for (IVolumeContract.IVolumeView iVolumeView : mCallbacks) {
            iVolumeView.updateVolume(soundVolumeType, volume);
        }
    }

    // Maps raw audio stream types to the settings volume types
    private void notifyUpdateVolume(int volumeType, int volume) {
        // Every code first reaches the views as the raw int update; only the five listed codes
        // also get an enum-typed update, and any other code falls through the switch with none.
        for (IVolumeContract.IVolumeView iVolumeView : mCallbacks) {
            iVolumeView.updateVolume(volumeType, volume);
            switch (volumeType) {
            case 3:
                iVolumeView.updateVolume(EnumConstant.VOLUME_TYPE.MEDIA, volume);
                break;
            case 9:
                iVolumeView.updateVolume(EnumConstant.VOLUME_TYPE.VR, volume);
                break;
            case 6:
                iVolumeView.updateVolume(EnumConstant.VOLUME_TYPE.BT_PHONE, volume);
                break;
            case 11:
                iVolumeView.updateVolume(EnumConstant.VOLUME_TYPE.NAVI, volume);
                break;
            case 5:
                iVolumeView.updateVolume(EnumConstant.VOLUME_TYPE.NOTIFY, volume);
                break;

            }
        }
    }

    /**
     * Registered in the constructor and not unregistered in this class; forwards raw type codes to
     * notifyUpdateVolume.
     */
    IVolumeChangedListener mIVolumeChangedListener = new IVolumeChangedListener() {
        @Override
        public void updateVolume(int volumeType, int volume) {
            notifyUpdateVolume(volumeType, volume);
        }
    };


}
