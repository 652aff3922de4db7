/*
 * Presenter for the sound-effect (EQ) settings screen, created once per process and shared by
 * every view that uses it. It holds one IEQFuncPresenter taken from SettingsBPContainer; getters
 * pass straight through to it, and most setters write through it and then read the value back and
 * push it to each view in the inherited mCallbacks. Changes that start in the func presenter
 * arrive through the listener registered in the constructor and reach views through the same
 * private notify helpers. Those helpers are the only place where views are called, so a new view
 * method needs both a notify helper and a listener entry.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IEQContract;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IEQFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IEQSettingsChangedListener;

/**
 * <p/> 文件描述：音效设置界面P层
 *
 */

public class EQPresenter extends SettingsBasePresenter<IEQContract.IEQView> implements IEQContract.IEQPresenter {

    private IEQFuncPresenter mSoundFPresenter;

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * presenter, not one that is only partly set up.
     */
    private static volatile EQPresenter sInstance = null;

    /**
     * Double-checked locking: only the first call creates the instance, and the Context of that
     * first call is the one kept; later calls ignore their argument and return the same object.
     */
    public static EQPresenter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EQPresenter.class) {
                if (sInstance == null) {
                    sInstance = new EQPresenter(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The listener field is already set when this body runs, because Java runs instance field
     * initializers after super(context) and before the rest of the constructor, so registration
     * never passes null.
     */
    private EQPresenter(Context context) {
        super(context);
        mSoundFPresenter = SettingsBPContainer.getInstance(mContext).getEQFuncPresenter();
        mSoundFPresenter.registerChangedListener(mISoundSettingsChangedListener);
    }

    @Override
    public void init() {
        Trace.i(TAG, "check() called");
        super.init();
    }

    @Override
    public void setSoundFieldMaxCoordinate(int maxCoordinate) {
        // Pass-through only; no view is notified of the new maximum.
        mSoundFPresenter.setSoundFieldMaxCoordinate(maxCoordinate);
    }

    @Override
    public void setBalance(int x, int y, int maxCoordinate) {
        Trace.i(TAG, "setBalance() called with: x = [" + x + "], y = [" + y + "] maxCoordinate " + maxCoordinate);
        // Writes first and then calls updateBalanceInfo, so views get the x and y read back from
        // the func presenter rather than the arguments.
        mSoundFPresenter.setBalance(x, y, maxCoordinate);
        updateBalanceInfo();
    }

    @Override
    public int[] getBalance() {
        return mSoundFPresenter.getBalance();
    }

    @Override
    public int getMaxBassFreq() {
        return mSoundFPresenter.getMaxBassFreq();
    }

    @Override
    public int getMaxMiddleFreq() {
        return mSoundFPresenter.getMaxMiddleFreq();
    }

    /**
     * 获取高音频率最大值。
     */
    @Override
    public int getMaxTrebleFreq() {
        return mSoundFPresenter.getMaxTrebleFreq();
    }

    @Override
    public int getMinBassFreq() {
        return mSoundFPresenter.getMinBassFreq();
    }

    @Override
    public int getMinMiddleFreq() {
        return mSoundFPresenter.getMinMiddleFreq();
    }

    /**
     * 获取高音频率最小值。
     */
    @Override
    public int getMinTrebleFreq() {
        return mSoundFPresenter.getMinTrebleFreq();
    }

    @Override
    public void update() {
        // Only delegates; this method itself sends nothing to the views.
        mSoundFPresenter.update();
    }

    @Override
    public void setView(IEQContract.IEQView view) {
        Trace.i(TAG, "setView() called with: iSoundView = [" + view + "]");
        super.setView(view);
    }

    /**
     * 设置DTS功能是否开启。
     *
     * @param state 是否开启，true开启，false关闭。
     */
    @Override
    public void setDTSEnable(boolean state) {
        Trace.d(TAG, "setDTSEnable() called with: enable = [" + state + "]");
        // Unlike the band setters, this does not push the new state to views; updateDTSEnable does
        // that by reading it back.
        mSoundFPresenter.setDTSEnable(state);
    }

    /**
     * 获取DTS功能是否开启。
     */
    @Override
    public boolean getDTSEnable() {
        Trace.d(TAG, "getDTSEnable() called");
        return mSoundFPresenter.getDTSEnable();
    }

    /**
     * 查询DTS功能是否开启。
     */
    @Override
    public void updateDTSEnable() {
        // Reads the state through getDTSEnable (which logs) and sends it to every view, in the
        // same way as notifyUpdateDTSEnable.
        updateDTSTypeEnable();
    }

    private void updateDTSTypeEnable() {
        boolean alreadyOpenDts = getDTSEnable();
        for (IEQContract.IEQView callback : mCallbacks) {
            callback.updateDTSEnable(alreadyOpenDts);
        }
    }

    /**
     * 设置DTS类型。
     */
    @Override
    public void setDTSType(EnumConstant.DTS_TYPE type) {
        Trace.i(TAG, "setDTSType() called with: type = [" + type + "]");
        mSoundFPresenter.setDTSType(type);
    }

    /**
     * 获取DTS类型。
     */
    @Override
    public EnumConstant.DTS_TYPE getDTSType() {
        return mSoundFPresenter.getDTSType();
    }

    /**
     * 查询DTS类型并通知界面。
     */
    @Override
    public void updateDTSType() {
        // Reads the type from the func presenter directly, skipping getDTSType, and pushes it to
        // all views.
        notifyUpdateDTSType(mSoundFPresenter.getDTSType());
    }

    /**
     * 设置开启和关闭声音质量（SQR）功能。
     *
     * @param state 是否开启，true开启，false关闭。
     */
    @Override
    public void setSoundQualityReduction(boolean state) {
        Trace.d(TAG, "setSoundQualityReduction() called with: state = [" + state + "]");
        mSoundFPresenter.setSoundQualityReduction(state);
        // Reads back after writing, so views show the value the func presenter now reports.
        updateSoundQualityReduction();
    }

    /**
     * 获取开启和关闭声音质量（SQR）功能。
     */
    @Override
    public boolean getSoundQualityReduction() {
        Trace.d(TAG, "getSoundQualityReduction() called");
        return mSoundFPresenter.getSoundQualityReduction();
    }

    /**
     * 查询开启和关闭声音质量（SQR）功能的状态。
     */
    @Override
    public void updateSoundQualityReduction() {
        notifyUpdateSoundQualityReduction(getSoundQualityReduction());
    }


    @Override
    public void setBassFreq(int progress) {
        Trace.i(TAG, "setBassFreq() called with: progress = [" + progress + "]");
        // The value pushed next comes from getBaseFreq, not from progress, so views mirror what
        // was stored; the middle and treble setters below follow the same write-then-read order.
        mSoundFPresenter.setBassFreq(progress);
        updateBaseFreq();
    }

    @Override
    public void setMiddleFreq(int progress) {
        Trace.i(TAG, "setMiddleFreq() called with: progress = [" + progress + "]");
        mSoundFPresenter.setMiddleFreq(progress);
        updateMiddleFreq();
    }

    @Override
    public void setTrebleFreq(int progress) {
        Trace.i(TAG, "setTrebleFreq() called with: progress = [" + progress + "]");
        mSoundFPresenter.setTrebleFreq(progress);
        updateTrebleFreq();
    }

    @Override
    public int getBaseFreq() {
        Trace.i(TAG, "getBaseFreq() called");
        return mSoundFPresenter.getBaseFreq();
    }

    @Override
    public int getMiddleFreq() {
        Trace.i(TAG, "getMiddleFreq() called");
        return mSoundFPresenter.getMiddleFreq();
    }

    @Override
    public int getTrebleFreq() {
        Trace.i(TAG, "getTrebleFreq() called");
        return mSoundFPresenter.getTrebleFreq();
    }

    /**
     * 查询用户音效设置中保存的响度开关设置状态。
     */
    @Override
    public boolean getLoudnessSwitch() {
        Trace.i(TAG, "getLoudnessSwitch() called");
        return mSoundFPresenter.getLoudnessSwitch();
    }

    /**
     * 设置响度开关的开关状态。
     *
     * @param state 是否开启。
     */
    @Override
    public void setLoudnessSwitch(boolean state) {
        Trace.i(TAG, "setLoudnessSwitch() called with: state = [" + state + "]");
        mSoundFPresenter.setLoudnessSwitch(state);
        updateLoudnessSwitch();
    }
    @Override
    public void updateTrebleFreq() {
        Trace.i(TAG, "updateTrebleFreq() called");
        notifyUpdateTrebleFreq(getTrebleFreq());
    }

    @Override
    public void updateMiddleFreq() {
        Trace.i(TAG, "updateMiddleFreq() called");
        notifyUpdateMiddleFreq(getMiddleFreq());
    }

    @Override
    public void updateBaseFreq() {
        Trace.i(TAG, "updateBaseFreq() called");
        notifyUpdateBaseFreq(getBaseFreq());
    }

    @Override
    public void updateSoundEqMode() {
        Trace.i(TAG, "updateSoundEqMode() called");
        notifyUpdateSoundEqMode(getSoundEqMode());
    }

    @Override
    public void updateLoudnessSwitch() {
        // getLoudnessSwitch is called twice here, so the logged value and the pushed value come
        // from two separate reads.
        Trace.i(TAG, "updateLoudnessSwitch() "+ getLoudnessSwitch());
        notifyUpdateLoudnessState(getLoudnessSwitch());
    }

    @Override
    public void updateBalanceInfo() {
        Trace.i(TAG, "updateBalanceInfo() called");
        // Expects an array of at least two elements, x at index 0 and y at index 1; a shorter or
        // null array makes this throw.
        int[] balance = getBalance();
        notifyUpdateBalance(balance[0], balance[1]);
    }

    /**
     * Public getter that updateSoundEqMode uses to read the current mode before notifying.
     */
    public EnumConstant.SOUND_EFFECT_PATTERN getSoundEqMode() {
        return mSoundFPresenter.getSoundEqMode();
    }

    @Override
    public void setSoundEqMode(EnumConstant.SOUND_EFFECT_PATTERN mode) {
        Trace.i(TAG, "setSoundEqMode() called with: mode = [" + mode + "]");
        // After a mode change, views get the new mode first, then the treble, bass and middle
        // values as read back from the func presenter.
        mSoundFPresenter.setSoundEqMode(mode);
        updateSoundEqMode();
        updateTrebleFreq();
        updateBaseFreq();
        updateMiddleFreq();
    }

    /**
     * 音效重置。
     */
    @Override
    public void resetSoundEq() {
        Trace.i(TAG, "resetSoundEq() called");
        // Only the three band values are re-pushed after the reset; the mode, balance, loudness
        // and DTS state are not refreshed here.
        mSoundFPresenter.resetSoundEq();
        updateBaseFreq();
        updateTrebleFreq();
        updateMiddleFreq();
    }

    /**
     * Every callback forwards the value it receives to the views as given, without reading it back
     * from the func presenter.
     */
    IEQSettingsChangedListener mISoundSettingsChangedListener = new IEQSettingsChangedListener() {
        @Override
        public void updateSoundEqMode(EnumConstant.SOUND_EFFECT_PATTERN mode) {
            notifyUpdateSoundEqMode(mode);
        }

        @Override
        public void updateBaseFreq(int progress) {
            notifyUpdateBaseFreq(progress);
        }

        @Override
        public void updateMiddleFreq(int progress) {
            notifyUpdateMiddleFreq(progress);
        }

        @Override
        public void updateTrebleFreq(int progress) {
            notifyUpdateTrebleFreq(progress);
        }

        @Override
        public void updateLoudnessState(boolean isOpen) {
            notifyUpdateLoudnessState(isOpen);
        }

        @Override
        public void updateBalance(int x, int y) {
            notifyUpdateBalance(x, y);
        }

        /**
         * 声音质量（SQR）状态变化。
         * @param isOpen true 表示开启 false 表示关闭
         */

        @Override
        public void updateSoundQualityReduction(boolean isOpen) {
            notifyUpdateSoundQualityReduction(isOpen);
        }

        @Override
        public void updateDTSType(EnumConstant.DTS_TYPE type) {
            notifyUpdateDTSType(type);
        }

        @Override
        public void updateDTSEnable(boolean alreadyOpenDts) {
            notifyUpdateDTSEnable(alreadyOpenDts);
        }
    };

    /**
     * Each notify helper loops over the inherited mCallbacks in order and calls the matching view
     * method once per view; if there are no views, nothing happens.
     */
    private void notifyUpdateDTSEnable(boolean alreadyOpenDts) {
        for (IEQContract.IEQView callback : mCallbacks) {
            callback.updateDTSEnable(alreadyOpenDts);
        }
    }

    private void notifyUpdateDTSType(EnumConstant.DTS_TYPE type) {
        for (IEQContract.IEQView callback : mCallbacks) {
            callback.updateDTSType(type);
        }
    }

    private void notifyUpdateSoundQualityReduction(boolean alreadyOpenSqr) {
        for (IEQContract.IEQView callback : mCallbacks) {
            callback.updateSoundQualityReduction(alreadyOpenSqr);
        }
    }

    private void notifyUpdateLoudnessState(boolean isOpen) {
        for (IEQContract.IEQView callback : mCallbacks) {
            callback.updateLoudnessState(isOpen);
        }
    }

    private void notifyUpdateSoundEqMode(EnumConstant.SOUND_EFFECT_PATTERN mode) {
        for (IEQContract.IEQView callback : mCallbacks) {
            callback.updateSoundEqMode(mode);
        }
    }

    private void notifyUpdateBalance(int x, int y) {
        for (IEQContract.IEQView callback : mCallbacks) {
            callback.updateBalance(x, y);
        }
    }

    /**
     * Each view gets two calls: first the value with its range, then the value alone. With
     * progress 5, min -10 and max 10, a view sees updateBaseFreq(5, -10, 10) and then
     * updateBaseFreq(5). The minimum and maximum are read again from the func presenter for each
     * view.
     */
    private void notifyUpdateBaseFreq(int progress) {
        for (IEQContract.IEQView callback : mCallbacks) {
            callback.updateBaseFreq(progress, mSoundFPresenter.getMinBassFreq(), mSoundFPresenter.getMaxBassFreq());
            callback.updateBaseFreq(progress);
        }
    }

    private void notifyUpdateMiddleFreq(int progress) {
        for (IEQContract.IEQView callback : mCallbacks) {
            callback.updateMiddleFreq(progress, mSoundFPresenter.getMinMiddleFreq(), mSoundFPresenter.getMaxMiddleFreq());
            callback.updateMiddleFreq(progress);
        }
    }

    private void notifyUpdateTrebleFreq(int progress) {
        for (IEQContract.IEQView callback : mCallbacks) {
            callback.updateTrebleFreq(progress, mSoundFPresenter.getMinTrebleFreq(), mSoundFPresenter.getMaxTrebleFreq());
            callback.updateTrebleFreq(progress);
        }
    }
}
