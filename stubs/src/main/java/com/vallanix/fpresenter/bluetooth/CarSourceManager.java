/*
 * Source changes all pass through setCurrent, which ignores a repeat of the current source, moves
 * the old one into the last source, posts onLoss to the focus listeners when leaving BT_AUDIO and
 * onGain when entering it. Each listener event is posted to the main looper, so listeners run
 * after the triggering call returns. The ring focus is a flag: requestRingAudioFocus always grants
 * it, and takeRingFocus notifies the ring listeners only while the flag is held.
 */
package com.vallanix.fpresenter.bluetooth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.vallanix.commontools.SourceConstantsDef.MEDIA_SOURCE_ID;
import com.vallanix.fpresenter.bluetooth.interfaces.ISourceDependManager;
import com.vallanix.fpresenter.bluetooth.listeners.IAudioFocusChangedListener;
import com.vallanix.fpresenter.bluetooth.listeners.ISourceActionListener;
import com.vallanix.fpresenter.bluetooth.listeners.ISourceUIFinishListener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * Stand-in for the car's audio source and focus manager (part of the host system, not rebuilt):
 * it keeps the current and last source, grants or takes Bluetooth audio and the ring focus, and
 * calls its listeners on the main thread. The public calls below act as the car.
 */
public class CarSourceManager implements ISourceDependManager {
    public static final String BT_AUDIO = "VALLANIX_SOURCE_BT_AUDIO";
    public static final String BT_PHONE = "VALLANIX_SOURCE_BT_PHONE";
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Set<IAudioFocusChangedListener> mFocus = new CopyOnWriteArraySet<>();
    private final Set<IAudioFocusChangedListener> mRing = new CopyOnWriteArraySet<>();
    private final Set<ISourceUIFinishListener> mFinish = new CopyOnWriteArraySet<>();
    private final Set<ISourceActionListener> mAction = new CopyOnWriteArraySet<>();
    private String mCurrent = "";
    private String mLast = "";
    private String mUi = "";
    private boolean mMute;
    private boolean mRingFocus;

    private <L> void fire(Set<L> listeners, Consumer<L> event) {
        mMain.post(() -> {
            for (L l : listeners) event.accept(l);
        });
    }

    private static Bundle source(MEDIA_SOURCE_ID id) {
        Bundle b = new Bundle();
        b.putInt("SOURCE_ID", id.ordinal());
        return b;
    }

    private synchronized void setCurrent(String source) {
        if (source.equals(mCurrent)) return;
        boolean wasBt = BT_AUDIO.equals(mCurrent);
        mLast = mCurrent;
        mCurrent = source;
        if (wasBt) fire(mFocus, IAudioFocusChangedListener::onLoss);
        if (BT_AUDIO.equals(source)) fire(mFocus, IAudioFocusChangedListener::onGain);
    }

    // ---------------------------------------------------------------- car side

    /** The car starts a source, as on a source key; for Bluetooth audio it is told to run. */
    public void runSource(MEDIA_SOURCE_ID id) {
        if (id == MEDIA_SOURCE_ID.BTAUDIO) setCurrent(BT_AUDIO);
        fire(mAction, l -> l.sourceActionRun(source(id)));
    }

    /** Another source (radio, USB music, ...) takes the audio. */
    public void switchTo(String source) {
        setCurrent(source);
    }

    /** A short interruption (a navigation prompt) takes the focus, then gives it back. */
    public void interruptBriefly(boolean begin) {
        fire(mFocus, begin ? IAudioFocusChangedListener::onLossTransient : IAudioFocusChangedListener::onGain);
    }

    /** The car closes the UI of a source. */
    public void finishUi(MEDIA_SOURCE_ID id) {
        fire(mFinish, l -> l.notifyUIFinish(source(id)));
    }

    /** Another sound (a call) takes the ring focus. */
    public void takeRingFocus() {
        if (!mRingFocus) return;
        mRingFocus = false;
        fire(mRing, IAudioFocusChangedListener::onLoss);
    }

    public String getRequestedUi() {
        return mUi;
    }

    public boolean isMute() {
        return mMute;
    }

    public boolean hasRingFocus() {
        return mRingFocus;
    }

    // ---------------------------------------------------------------- module side

    @Override
    public boolean isCurrentSourceOnBTAudio() {
        return BT_AUDIO.equals(mCurrent);
    }

    @Override
    public boolean isCurrentCarbitUI() {
        return "carbit".equals(mUi);
    }

    @Override
    public boolean isCurrentUsbPhotoUI() {
        return "usbphoto".equals(mUi);
    }

    @Override
    public void requestBTAudioSource(boolean fromUser) {
        setCurrent(BT_AUDIO);
    }

    @Override
    public String getCurrentSource() {
        return mCurrent;
    }

    @Override
    public String getLastSource() {
        return mLast;
    }

    @Override
    public String getCurrentUID() {
        return mCurrent;
    }

    @Override
    public void startBTUIPhone() {
        mUi = "btphone";
    }

    @Override
    public void startBTSetting() {
        mUi = "btsetting";
    }

    @Override
    public void startEQ() {
        mUi = "eq";
    }

    @Override
    public void startEQ(Map<String, String> extras) {
        mUi = "eq";
    }

    @Override
    public void setMute(boolean mute) {
        mMute = mute;
    }

    @Override
    public void registerAudioFocusChangeListener(IAudioFocusChangedListener listener) {
        mFocus.add(listener);
    }

    @Override
    public void unRegisterAudioFocusChangeListener(IAudioFocusChangedListener listener) {
        mFocus.remove(listener);
    }

    @Override
    public void registerSourceUIFinishListener(ISourceUIFinishListener listener) {
        mFinish.add(listener);
    }

    @Override
    public void unRegisterSourceUIFinishListener(ISourceUIFinishListener listener) {
        mFinish.remove(listener);
    }

    @Override
    public void registerSourceActionListener(ISourceActionListener listener) {
        mAction.add(listener);
    }

    @Override
    public void unRegisterSourceActionListener(ISourceActionListener listener) {
        mAction.remove(listener);
    }

    @Override
    public void registerRingFocusChangeListener(IAudioFocusChangedListener listener) {
        mRing.add(listener);
    }

    @Override
    public void unRegisterRingFocusChangeListener(IAudioFocusChangedListener listener) {
        mRing.remove(listener);
    }

    @Override
    public synchronized boolean requestRingAudioFocus() {
        mRingFocus = true;
        return true;
    }

    @Override
    public synchronized void abandonRingAudioFocus() {
        mRingFocus = false;
    }
}
