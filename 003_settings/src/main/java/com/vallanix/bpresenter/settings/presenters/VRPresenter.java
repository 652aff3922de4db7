/*
 * Presents voice settings to attached views by relaying reads and writes to an IVRFuncPresenter
 * fetched once from SettingsBPContainer. Each public setter writes through to that presenter and
 * then broadcasts the value read back from it, so views show what was stored rather than the raw
 * argument. Changes made elsewhere arrive through mIVRSettingsChangedListener and are forwarded to
 * every view as pushed, without a re-read. That listener is registered on the function presenter
 * when the first view attaches and unregistered when the last one leaves. update() pushes the full
 * current state of every setting to all attached views.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IVRContract;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IVRFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IVRSettingsChangedListener;

/**
 * 语音功能
 */
public class VRPresenter extends SettingsBasePresenter<IVRContract.IVRView> implements IVRContract.IVRPresenter {


    /**
     * Backend for every read and write, fetched once in the constructor and shared by all views
     * for the singleton's lifetime.
     */
    IVRFuncPresenter mVRFuncPresenter;

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static VRPresenter sInstance;


    /**
     * Lazily creates the single instance; only the Context passed on the first call is used, and
     * later arguments are ignored.
     */
    public static VRPresenter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VRPresenter.class) {
                if (sInstance == null) {
                    sInstance = new VRPresenter(context);
                }
            }
        }
        return sInstance;
    }

    private VRPresenter(Context context) {
        super(context);
        mVRFuncPresenter = SettingsBPContainer.getInstance(mContext).getVRFuncPresenter();

    }

    @Override
    public void setView(IVRContract.IVRView iVRView) {
        super.setView(iVRView);
        // Registers only when this attach left exactly one view, i.e. the first attach, so the
        // listener is added once however many views join; a second view makes the count two and
        // skips this.
        if (mCallbacks.size() == 1) {
            mVRFuncPresenter.registerChangedListener(mIVRSettingsChangedListener);
        }
    }

    @Override
    public void removeView(IVRContract.IVRView iVRView) {
        super.removeView(iVRView);
        // Mirrors setView: unregisters once the last view is removed, so change events are not
        // forwarded while no view is attached.
        if (mCallbacks.size() == 0) {
            mVRFuncPresenter.unregisterChangedListener(mIVRSettingsChangedListener);
        }
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * Each private update helper re-reads one setting from the function presenter and broadcasts
     * it; setters call them after writing so views receive the stored value.
     */
    private void updateWakeUpCorpusState() {
        Trace.i(TAG, "updateWakeUpCorpusState() called");
        notifyWakeUpCorpusState(getWakeUpCorpusState());
    }

    private void updateWakeUpCorpus() {
        Trace.i(TAG, "updateWakeUpCorpus() called");
        notifyWakeUpCorpus(getWakeUpCorpus());
    }

    private void updateWakeUpAndRecognizeState() {
        Trace.i(TAG, "updateWakeUpAndRecognizeState() called");
        notifyWakeUpAndRecognizeState(getWakeUpAndRecognizeState());
    }
    private void notifyWakeUpAndRecognizeState(boolean wakeUpAndRecognizeState) {
        // Like every notify helper, this walks mCallbacks and calls the matching view method; with
        // no views attached the loop does nothing.
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateWakeUpAndRecognizeState(wakeUpAndRecognizeState);
        }
    }

    private void updateDisplayType() {
        Trace.i(TAG, "updateDisplayType() called");
        notifyDisplayType(getDisplayType());
    }

    private void updateVoiceWakeUpState() {
        Trace.i(TAG, "updateVoiceWakeUpState() called");
        notifyVoiceWakeUpState(getVoiceWakeUpState());
    }

    /**
     * Sends two notifications, first the current ID alone and then the full name list with the
     * current name, so views that use either form stay in sync.
     */
    private void updateSpeaker() {
        Trace.i(TAG, "updateSpeaker() called");
        notifySpeaker(mVRFuncPresenter.getCurrentSpeakerID());
        notifySpeaker(mVRFuncPresenter.getAllSpeakers(), mVRFuncPresenter.getCurrentSpeaker());
    }

    private void updateMultiRoundsRecognizeState() {
        notifyMultiRoundsRecognizeState(getMultiRoundsRecognizeState());
    }


    @Override
    public void setVoiceWakeUpState(boolean open) {
        Trace.i(TAG, "setVoiceWakeUpState() called with: open = [" + open + "]");
        // Writing before updateVoiceWakeUpState re-reads is required; swapping the two calls would
        // broadcast the old value. The same write-then-refresh order holds in every setter below.
        mVRFuncPresenter.setVoiceWakeUpState(open);
        updateVoiceWakeUpState();
    }

    @Override
    public boolean getVoiceWakeUpState() {
        return mVRFuncPresenter.getVoiceWakeUpState();
    }

    @Override
    public void setMultiRoundsRecognizeState(boolean open) {
        Trace.i(TAG, "setMultiRoundsRecognizeState() called with: open = [" + open + "]");
        mVRFuncPresenter.setMultiRoundsRecognizeState(open);
        updateMultiRoundsRecognizeState();
    }

    @Override
    public boolean getMultiRoundsRecognizeState() {
        return mVRFuncPresenter.getMultiRoundsRecognizeState();
    }

    @Override
    public void setWakeUpAndRecognizeState(boolean open) {
        Trace.i(TAG, "setWakeUpAndRecognizeState() called with: open = [" + open + "]");
        mVRFuncPresenter.setWakeUpAndRecognizeState(open);
        updateWakeUpAndRecognizeState();
    }

    @Override
    public boolean getWakeUpAndRecognizeState() {
        return mVRFuncPresenter.getWakeUpAndRecognizeState();
    }

    @Override
    public void setDisplayType(EnumConstant.VR_DISPLAY display) {
        Trace.i(TAG, "setDisplayType() called with: type = [" + display + "]");
        mVRFuncPresenter.setDisplayType(display);
        updateDisplayType();
    }

    @Override
    public EnumConstant.VR_DISPLAY getDisplayType() {
        return mVRFuncPresenter.getDisplayType();
    }

    @Override
    public void setWakeUpCorpusState(boolean open) {
        Trace.i(TAG, "setWakeUpCorpusState() called with: open = [" + open + "]");
        mVRFuncPresenter.setWakeUpCorpusState(open);
        updateWakeUpCorpusState();
    }

    @Override
    public boolean getWakeUpCorpusState() {
        return mVRFuncPresenter.getWakeUpCorpusState();
    }

    @Override
    public void setWakeUpCorpus(String corpus) {
        Trace.i(TAG, "setWakeUpCorpus() called with: corpus = [" + corpus + "]");
        mVRFuncPresenter.setWakeUpCorpus(corpus);
        updateWakeUpCorpus();
    }

    @Override
    public String getWakeUpCorpus() {
        return mVRFuncPresenter.getWakeUpCorpus();
    }


    @Override
    public void setSpeaker(String speaker) {
        Trace.i(TAG, "setSpeaker() called with: speaker = [" + speaker + "]");
        mVRFuncPresenter.setSpeaker(speaker);
        updateSpeaker();
    }

    /**
     * Selects the speaker by numeric ID instead of by name; both overloads end in updateSpeaker,
     * so views get both the ID and the name list either way.
     */
    @Override
    public void setSpeaker(int id) {
        mVRFuncPresenter.setSpeaker(id);
        updateSpeaker();
    }


    @Override
    public String getCurrentSpeaker() {
        return mVRFuncPresenter.getCurrentSpeaker();
    }

    @Override
    public int getCurrentSpeakerID() {
        return mVRFuncPresenter.getCurrentSpeakerID();
    }

    @Override
    public String[] getAllSpeakers() {
        return mVRFuncPresenter.getAllSpeakers();
    }

    @Override
    public int[] getAllSpeakerIDs() {
        return mVRFuncPresenter.getAllSpeakerIDs();
    }

    /**
     * Refreshes every setting on all attached views from the function presenter in a fixed order;
     * each step re-reads, so the views end up matching the stored state.
     */
    @Override
    public void update() {
        updateMultiRoundsRecognizeState();
        updateSpeaker();
        updateVoiceWakeUpState();
        updateDisplayType();
        updateWakeUpAndRecognizeState();
        updateWakeUpCorpus();
        updateWakeUpCorpusState();
        updateVoiceWakeUpInterval();
        updateSoundSourceLocation();
        updateSpeechToTextEnable();
        updateSoundSourceLocation();
        // These two settings have no update helper, so the value is read and broadcast inline.
        notifyUpdateInitiativeRemind(getInitiativeRemind());
        notifyUpdateWakeupCorpusContinuouslySpeak(getWakeupCorpusContinuouslySpeak());
    }

    @Override
    public void setSoundSourceLocation(EnumConstant.SOUND_SOURCE_LOCATION type) {
        mVRFuncPresenter.setSoundSourceLocation(type);
        // Re-reads instead of echoing type, so views reflect what the function presenter kept.
        notifySoundSourceLocation(mVRFuncPresenter.getSoundSourceLocation());
    }

    @Override
    public EnumConstant.SOUND_SOURCE_LOCATION getSoundSourceLocation() {
        return mVRFuncPresenter.getSoundSourceLocation();
    }

    @Override
    public void setVoiceWakeUpInterval(int time) {
        mVRFuncPresenter.setVoiceWakeUpInterval(time);
        // Same pattern: broadcasts the interval read back from the function presenter, not the
        // time argument.
        notifyVoiceWakeUpInterval(mVRFuncPresenter.getVoiceWakeUpInterval());
    }

    @Override
    public int getVoiceWakeUpInterval() {
        return mVRFuncPresenter.getVoiceWakeUpInterval();
    }


    private void notifySpeaker(String[] allSpeakers, String currentSpeaker) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateSpeaker(allSpeakers, currentSpeaker);
        }
    }

    private void notifySpeaker(int id) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateSpeaker(id);
        }
    }

    private void notifyWakeUpCorpus(String corpus) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateWakeUpCorpus(corpus);
        }
    }

    private void notifyDisplayType(EnumConstant.VR_DISPLAY display) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateDisplayType(display);
        }
    }

    private void notifyWakeUpCorpusState(boolean open) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateWakeUpCorpusState(open);
        }
    }


    private void notifyMultiRoundsRecognizeState(boolean open) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateMultiRoundsRecognizeState(open);
        }
    }

    private void notifyVoiceWakeUpState(boolean open) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateVoiceWakeUpState(open);
        }
    }

    private void notifyVoiceWakeUpInterval(int time) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateVoiceWakeUpInterval(time);
        }
    }

    private void notifySoundSourceLocation(EnumConstant.SOUND_SOURCE_LOCATION type) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateSoundSourceLocation(type);
        }
    }

    /**
     * Public refresh hooks from the contract; they only re-read and broadcast and never write.
     */
    @Override
    public void updateVoiceWakeUpInterval() {
        notifyVoiceWakeUpInterval(mVRFuncPresenter.getVoiceWakeUpInterval());
    }

    @Override
    public void updateSoundSourceLocation() {
        notifySoundSourceLocation(mVRFuncPresenter.getSoundSourceLocation());
    }

    @Override
    public void setSpeechToTextEnable(boolean enable) {
        mVRFuncPresenter.setSpeechToTextEnable(enable);
        // Broadcast goes through updateSpeechToTextEnable, which re-reads via
        // getSpeechToTextEnable.
        updateSpeechToTextEnable();
    }

    @Override
    public boolean getSpeechToTextEnable() {
        return mVRFuncPresenter.getSpeechToTextEnable();
    }

    @Override
    public void updateSpeechToTextEnable() {
        notifyUpdateSpeechToTextEnable(getSpeechToTextEnable());
    }

    @Override
    public void setInitiativeRemind(boolean initiativeRemind) {
        mVRFuncPresenter.setInitiativeRemind(initiativeRemind);
        notifyUpdateInitiativeRemind(getInitiativeRemind());
    }

    @Override
    public boolean getInitiativeRemind() {
        return mVRFuncPresenter.getInitiativeRemind();
    }

    @Override
    public void setWakeupCorpusContinuouslySpeak(boolean wakeupCorpusContinuouslySpeak) {
        mVRFuncPresenter.setWakeupCorpusContinuouslySpeak(wakeupCorpusContinuouslySpeak);
        notifyUpdateWakeupCorpusContinuouslySpeak(getWakeupCorpusContinuouslySpeak());
    }

    @Override
    public boolean getWakeupCorpusContinuouslySpeak() {
        return mVRFuncPresenter.getWakeupCorpusContinuouslySpeak();
    }

    /**
     * Receives changes from the function presenter and forwards each pushed value straight to the
     * views without re-reading; it is active only between the first attach and the last detach.
     * Speaker changes arrive only as a name list plus current name, so notifySpeaker(int) is never
     * reached from here.
     */
    IVRSettingsChangedListener mIVRSettingsChangedListener = new IVRSettingsChangedListener() {
        @Override
        public void updateVoiceWakeUpState(boolean open) {
            notifyVoiceWakeUpState(open);
        }

        @Override
        public void updateMultiRoundsRecognizeState(boolean open) {
            notifyMultiRoundsRecognizeState(open);
        }

        @Override
        public void updateWakeUpCorpusState(boolean open) {
            notifyWakeUpCorpusState(open);
        }

        @Override
        public void updateDisplayType(EnumConstant.VR_DISPLAY display) {
            notifyDisplayType(display);
        }

        @Override
        public void updateWakeUpCorpus(String corpus) {
            notifyWakeUpCorpus(corpus);
        }

        @Override
        public void updateSpeaker(String[] allSpeakers, String currentSpeaker) {
            notifySpeaker(allSpeakers, currentSpeaker);
        }

        @Override
        public void updateSoundSourceLocation(EnumConstant.SOUND_SOURCE_LOCATION type) {
            notifySoundSourceLocation(type);
        }

        @Override
        public void updateVoiceWakeUpInterval(int time) {
            notifyVoiceWakeUpInterval(time);
        }

        @Override
        public void updateSpeechToTextEnable(boolean enable) {
            notifyUpdateSpeechToTextEnable(enable);
        }

        @Override
        public void updateInitiativeRemind(boolean initiativeRemind) {
            notifyUpdateInitiativeRemind(initiativeRemind);
        }

        @Override
        public void updateWakeupCorpusContinuouslySpeak(boolean wakeupCorpusContinuouslySpeak) {
            notifyUpdateWakeupCorpusContinuouslySpeak(wakeupCorpusContinuouslySpeak);
        }
    };

    /**
     * Shared by setInitiativeRemind, update() and the listener; the first two pass a re-read
     * value, the listener passes the pushed one.
     */
    void notifyUpdateInitiativeRemind(boolean initiativeRemind) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateInitiativeRemind(initiativeRemind);
        }
    }

    void notifyUpdateWakeupCorpusContinuouslySpeak(boolean continuouslySpeak) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateWakeupCorpusContinuouslySpeak(continuouslySpeak);
        }
    }




    /**
     * Called both from updateSpeechToTextEnable with a re-read value and from the listener with
     * the pushed value.
     */
    private void notifyUpdateSpeechToTextEnable(boolean enable) {
        for (IVRContract.IVRView iVRView : mCallbacks) {
            iVRView.updateSpeechToTextEnable(enable);
        }
    }
}
