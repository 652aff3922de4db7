/*
 * Keeps Bluetooth music playback in step with the audio source, audio focus and a shared media
 * mute flag, and passes call-key actions to the hands-free profile, all through one process-wide
 * instance. onServiceCreated wires it up: it fetches the Bluetooth and source dependency managers,
 * registers their five callbacks, the shared-data listener on channel 7 and eight Settings.System
 * observers, and seeds the cached A2DP/AVRCP state; onServiceDestroy undoes this. Focus,
 * source-action, mute and settings events decide whether to play or pause. mHandler turns each
 * decision into delayed AVRCP requests that are retried a fixed number of times, while playback
 * status callbacks keep mIsMusicPlaying current. mIsPauseByUser records a user pause that blocks
 * automatic resume. A timed lock on mMsgHandler stops status reports that arrive right after a
 * play or pause request from clearing that pause.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.vallanix.bpresenter.bluetooth.BluetoothBPContainer;
import com.vallanix.bpresenter.bluetooth.contracts.IBaseWndMangerContract;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothServiceCallbackListener;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBlutoothA2dpCallbackListener;
import com.vallanix.bpresenter.bluetooth.utils.BluetoothUtils;
import com.vallanix.common.bluetooth.bean.HfpPhoneNumberInfo;
import com.vallanix.commontools.SourceConstantsDef;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.impl.constants.Consdef;
import com.vallanix.fpresenter.bluetooth.interfaces.IBluetoothDependManager;
import com.vallanix.fpresenter.bluetooth.interfaces.ISourceDependManager;
import com.vallanix.fpresenter.bluetooth.listeners.IAudioFocusChangedListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothA2dpCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothServiceCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.ISourceActionListener;
import com.vallanix.fpresenter.bluetooth.listeners.ISourceUIFinishListener;
import com.vallanix.proxy.infrastructure.share.ShareDataManager;
import com.vallanix.proxy.infrastructure.share.interfaces.IShareDataListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * All state lives in instance fields of the single instance. Both Handlers come from field
 * initializers and use the no-argument constructor, so they bind to the Looper of the thread that
 * first calls getInstance.
 */
public class BluetoothController {
    private static final String TAG = "BluetoothController_03.08.230410";

    /**
     * Both dependency fields are set only in onServiceCreated. Most public methods use them
     * without a null check, so onServiceCreated must run first.
     */
    private ISourceDependManager mSourceDepand;

    private IBluetoothDependManager mBTServiceManagerDP;

    private static BluetoothController instance;

    private Context mContext;


    /**
     * Creates the instance on the first call and returns that same one afterwards. Nothing is
     * wired until onServiceCreated runs.
     */
    public static BluetoothController getInstance() {
        if (null == instance) {
            instance = new BluetoothController();
        }
        return instance;
    }

    /**
     * Only resets flags and creates the view set; the handlers and observers already exist from
     * the field initializers by this point.
     */
    private BluetoothController() {
        Trace.i(TAG, "----BluetoothController()----");
        mViews = new HashSet<>();
        mIsPauseByUser = false;
        isEasyScreenOn = false;
        mIsServiceRunning = false;
    }

    private boolean mIsPauseByUser;//定义是否是用户pause音乐， true -用户暂停音乐   false-透传暂停的
    /**
     * False while a lock from lockCanSetPauseByUser is pending. While it is false, a playing
     * report from the device cannot clear mIsPauseByUser.
     */
    private boolean mIsCanSetPauseByUser = true;
    /**
     * True from an onServiceCreated call with a non-null context until onServiceDestroy.
     */
    private boolean mIsServiceRunning;

    /**
     * A null context returns before anything is set, so mIsServiceRunning stays false. The
     * dependencies must be fetched before registerCallbackListener, which dereferences both of
     * them, and mContext must be set before startObserving.
     */
    public void onServiceCreated(Context context) {
        if(context == null)
            return;

        mIsServiceRunning = true;
        mContext = context;
        mBTServiceManagerDP = BluetoothBPContainer.getInstance(context).getBluetoothDepand();
        mSourceDepand = BluetoothBPContainer.getInstance(context).getSourceDepand();

        mShareDataManager = ShareDataManager.getShareDataManager();
        // Channel 7 carries a JSON string whose mute_switch field is read by isMediaMute and by
        // mShareInfoListener.
        mShareDataManager.registerShareDataListener(7, mShareInfoListener);
        registerCallbackListener();
        startObserving();//注册监听
        Trace.i(TAG, "----onServiceCreated() Is Connect nFore Service = " + mBTServiceManagerDP.isConnected());
        // When the service is already connected, the cached state is seeded from the live links. A
        // first state callback that repeats the same value is then ignored by the change checks in
        // onA2dpStateChanged and onAvrcpStateChanged.
        if (mBTServiceManagerDP.isConnected()) {
            if (mBTServiceManagerDP.isA2dpConnected(null)) {
                // mA2dpCurStatus is set to 1 or 0 to match, which are the values the playback
                // callbacks compare against. A play status refresh and a song status refresh are
                // then requested.
                mIsMusicPlaying = isA2dpPlaying();
                mA2dpCurStatus = mIsMusicPlaying ? 1 : 0;
                mBTServiceManagerDP.reqAvrcp13GetPlayStatus();
                mBTServiceManagerDP.reqAvrcpUpdateSongStatus();
            }
            // A connected link maps to 140 and any other to 110. Example: A2DP up and AVRCP down
            // store 140 and 110, so a later AVRCP callback carrying 140 counts as a change and can
            // start playback.
            mA2dpCurrentState = (mBTServiceManagerDP.isA2dpConnected(null) ? 140 : 110);
            mAvrcpCurrentState = (mBTServiceManagerDP.isAvrcpConnected(null) ? 140 : 110);
            Trace.i(TAG, "---onServiceCreated() mA2dpCurrentState : " + mA2dpCurrentState + " ; mAvrcpCurrentState=" +
                    mAvrcpCurrentState);
        }
        Trace.i(TAG, "----onServiceCreated()----");
    }

    public boolean isServiceRunning() {
        return mIsServiceRunning;
    }

    /**
     * Set from outside. When true, next() and prev() do nothing while the source manager's
     * current-UI check at their top is true, and an A2DP connect outside BT audio opens the audio
     * channel directly.
     */
    private boolean isEasyScreenOn = false;

    public boolean isEasyScreenOn() {
        return isEasyScreenOn;
    }

    public void setEasyScreenOn(boolean easyScreenOn) {
        isEasyScreenOn = easyScreenOn;
    }

    /**
     * Set by the UI. When true, a connect transition on A2DP or AVRCP calls updatePlayMusic.
     */
    private volatile boolean isA2dpViewOnResume = false;

    public void setA2dpViewOnResume(boolean flag) {
        Trace.i(TAG, "----setA2dpViewOnResume() flag=" + flag);
        this.isA2dpViewOnResume = flag;
    }

    /**
     * Cached playback state, written by the AVRCP status callbacks, the A2DP disconnect branch and
     * the seeding at service start and ready. Play requests check it, so a device that already
     * plays is not sent another play.
     */
    private boolean mIsMusicPlaying = false;

    /**
     * Returns false and logs an error when the manager is not set yet.
     */
    private boolean isA2dpPlaying() {
        if (this.mBTServiceManagerDP != null) {
            return this.mBTServiceManagerDP.isA2dpPlaying();
        }
        Trace.e(TAG, "----isA2dpPlaying(Error)----");
        return false;
    }

    /**
     * Needs a prior onServiceCreated(), because stopObserving() uses mContext. Both message
     * queues are cleared here, so no play or unlock message outlives the service.
     */
    public void onServiceDestroy() {
        mIsServiceRunning = false;
        mMsgHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        unRegisterCallbackListener();
        stopObserving();
        if (mShareDataManager != null) {
            mShareDataManager.unregisterShareDataListener(7, mShareInfoListener);
        }
        Trace.i(TAG, "----onServiceDestroy()----");
    }

    /**
     * Acts only when the source is BT audio, the USB photo UI is not shown and A2DP is connected.
     * The source is requested with false before the forward request, which targets the connected
     * device's address.
     */
    public void next() {
        Trace.i(TAG, "----next() isCurrentSourceOnBTAudio=" + this.mSourceDepand.isCurrentSourceOnBTAudio() +
                " ; isEasyScreenOn=" + isEasyScreenOn);
        if (isEasyScreenOn && mSourceDepand.isCurrentCarbitUI()) {
            Trace.e(TAG, "----next() Current Carbit Connected And On Carbit UI Return----");
            return;
        }
        if (this.mSourceDepand.isCurrentSourceOnBTAudio() && !mSourceDepand.isCurrentUsbPhotoUI()) {
            if (this.mBTServiceManagerDP.isA2dpConnected(null)) {
                this.mSourceDepand.requestBTAudioSource(false);
                this.mBTServiceManagerDP.reqAvrcpForward(this.mBTServiceManagerDP.getA2dpConnectedDeviceAddress());
            }
        }
    }

    /**
     * Same gates and the same order as next(), but sends a backward request.
     */
    public void prev() {
        Trace.i(TAG, "----prev() isCurrentSourceOnBTAudio=" + this.mSourceDepand.isCurrentSourceOnBTAudio());
        if (isEasyScreenOn && mSourceDepand.isCurrentCarbitUI()) {
            Trace.e(TAG, "----next() Current Carbit Connected And On Carbit UI Return----");
            return;
        }
        if (this.mSourceDepand.isCurrentSourceOnBTAudio() && !mSourceDepand.isCurrentUsbPhotoUI()) {
            if (this.mBTServiceManagerDP.isA2dpConnected(null)) {
                this.mSourceDepand.requestBTAudioSource(false);
                this.mBTServiceManagerDP.reqAvrcpBackward(this.mBTServiceManagerDP.getA2dpConnectedDeviceAddress());
            }
        }
    }

    /**
     * Null-safe wrapper that returns false before onServiceCreated has run.
     */
    public boolean isCurrentSourceOnBTAudio() {
        if (mSourceDepand == null) {
            Trace.e(TAG, "isCurrentSourceOnBTAudio() Error");
            return false;
        }
        return mSourceDepand.isCurrentSourceOnBTAudio();
    }

    /**
     * Passes true to the source request, where next, prev and play pass false.
     */
    public void requestBTAudioSource() {
        if (mSourceDepand == null) {
            Trace.e(TAG, "requestBTAudioSource() Error");
            return;
        }
        mSourceDepand.requestBTAudioSource(true);
    }

    /**
     * Acts only when the source is BT audio and A2DP is connected. It neither changes
     * mIsPauseByUser nor starts the retry chain.
     */
    public void play() {
        Trace.i(TAG, "----play() isCurrentSourceOnBTAudio=" + this.mSourceDepand.isCurrentSourceOnBTAudio());
        if (this.mSourceDepand.isCurrentSourceOnBTAudio()) {
            if (this.mBTServiceManagerDP.isA2dpConnected(null)) {
                this.mSourceDepand.requestBTAudioSource(false);
                playMusic();
            }
        }
    }

    /**
     * Unlike play(), there is no source check. setPauseByUser(true) runs before the request and
     * empties mHandler's queue, so no pending play retry undoes the pause, and the flag then
     * blocks automatic resume.
     */
    public void pause() {
        Trace.i(TAG, "----prev() isCurrentSourceOnBTAudio=" + this.mSourceDepand.isCurrentSourceOnBTAudio());
        if (this.mBTServiceManagerDP.isA2dpConnected(null)) {
            setPauseByUser(true);
            pauseMusic();
        }
    }

    public boolean isA2dpConnected() {
        return this.mBTServiceManagerDP.isA2dpConnected(null);
    }

    public boolean isAvrcpConnected() {
        return this.mBTServiceManagerDP.isAvrcpConnected(null);
    }

    /**
     * Returns the cached flag, not a live query.
     */
    public boolean isMusicPlaying() {
        return this.mIsMusicPlaying;
    }

    /**
     * Locks for 2000 ms before sending, so the playing report this request causes cannot clear a
     * user pause. The request passes null as the address, while pauseMusic names the connected
     * device.
     */
    public void playMusic() {
        lockCanSetPauseByUser(2000);
        mBTServiceManagerDP.reqAvrcpPlay(null);  //设置播放音乐点
    }

    /**
     * Views told to finish when the BT audio UI finish event arrives. The set is created in the
     * constructor.
     */
    private Set<IBaseWndMangerContract.IBaseWndMangerView> mViews;

    /**
     * Marks a pending request and returns at once if an earlier call already succeeded. With the
     * service connected, it records success and clears the pending mark. Otherwise the mark stays,
     * so onServiceReady with 110 calls this again. Apart from these two flags it only reads and
     * logs link and play state.
     */
    public void lastModePlayMusic() {
        Trace.i(TAG, "----lastModePlayMusic() isPlayLastModeMusic=" + isPlayLastModeMusic + "; isPlayLastModeSuccess=" +
                isPlayLastModeSuccess);
        isPlayLastModeMusic = true;
        if (isPlayLastModeSuccess)
            return;
        if (mBTServiceManagerDP.isConnected()) {
            isPlayLastModeSuccess = true;
            isPlayLastModeMusic = false;
            boolean isA2dpConnected = isA2dpConnected();
            boolean isAvrcpConnected = isAvrcpConnected();
            boolean isA2dpPlaying = false;
            if (isA2dpConnected) {
                isA2dpPlaying = isMusicPlaying();
            }
            Trace.i(TAG, "----lastModePlayMusic(2) isA2dpConnected = " + isA2dpConnected + " ;isA2dpPlaying=" + isA2dpPlaying
                    + "; isAvrcpConnected=" + isAvrcpConnected);
        } else {
            Trace.e(TAG, "----lastModePlayMusic() isConnected=false wait----");
        }
    }

    public void pauseMusic() {
        lockCanSetPauseByUser(2000);
        mBTServiceManagerDP.reqAvrcpPause(mBTServiceManagerDP.getA2dpConnectedDeviceAddress());
    }

    /**
     * Also locks, because the reply to this query can report playing.
     */
    public void reqAvrcpPlayStatus() {
        lockCanSetPauseByUser(2000);
        mBTServiceManagerDP.reqAvrcp13GetPlayStatus();
    }

    /**
     * Removing the pending what 1 first means the latest call sets the unlock time. Example:
     * lock(3000) at t=0 then lock(1200) at t=100 unlocks at t=1300, not at t=3000.
     */
    private synchronized void lockCanSetPauseByUser(int time) { //锁定用户操作
        this.mIsCanSetPauseByUser = false;
        this.mMsgHandler.removeMessages(1);
        this.mMsgHandler.sendEmptyMessageDelayed(1, time);
    }

    /**
     * Null is ignored, and the set keeps each view only once.
     */
    public void addView(IBaseWndMangerContract.IBaseWndMangerView view) {
        Trace.i(TAG, "----addView()----");
        if (view != null) {
            if (!mViews.contains(view)) {
                mViews.add(view);
            }
        }
    }

    public void removeView(IBaseWndMangerContract.IBaseWndMangerView view) {
        Trace.i(TAG, "----removeView()----");
        if (view != null) {
            if (mViews.contains(view)) {
                mViews.remove(view);
            }
        }
    }

    /**
     * Needs mContext, so onServiceCreated must run first. Each key is a Settings.System entry
     * watched for its own URI only, without descendants. A write to any of them calls the matching
     * observer's onChange whatever value is written.
     */
    void startObserving() {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.registerContentObserver(Settings.System.getUriFor("BLUETOOTH_PAUSE"), false, mBtObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("BLUETOOTH_PLAY"), false, mBtPlayObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("BLUETOOTH_A2DP_NEXT"), false, mNextObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("BLUETOOTH_A2DP_PREV"), false, mPrevObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("BT_MUSIC_FOUCUS"), false, mMusicObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("BLUETOOTH_UNMUTE_MEDIA"), false, mUnMuteObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("BLUETOOTH_PHONE"), false, mPhoneObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("BT_MUSIC_REPLAY"), false, mReplayObserver);
    }

    /**
     * Unregisters the same eight observers; mContext must already be set.
     */
    void stopObserving() {
        mContext.getContentResolver().unregisterContentObserver(mBtObserver);
        mContext.getContentResolver().unregisterContentObserver(mBtPlayObserver);
        mContext.getContentResolver().unregisterContentObserver(mUnMuteObserver);
        mContext.getContentResolver().unregisterContentObserver(mNextObserver);
        mContext.getContentResolver().unregisterContentObserver(mPrevObserver);
        mContext.getContentResolver().unregisterContentObserver(mMusicObserver);
        mContext.getContentResolver().unregisterContentObserver(mPhoneObserver);
        mContext.getContentResolver().unregisterContentObserver(mReplayObserver);
    }

    /**
     * One observer per key in startObserving. They are created once with the instance, so the same
     * objects can be unregistered later.
     */
    private final ContentObserver mBtObserver = new BtContentObserver();
    private final ContentObserver mBtPlayObserver = new BtPlayContentObserver();
    private final ContentObserver mMusicObserver = new MusicPlayContentObserver();
    private final ContentObserver mPhoneObserver = new PhoneFocusContentObserver();
    private final ContentObserver mUnMuteObserver = new UnMuteMediaContentObserver();
    private final ContentObserver mNextObserver = new NextContentObserver();
    private final ContentObserver mPrevObserver = new PrevContentObserver();
    private final ContentObserver mReplayObserver = new RePlayContentObserver();

    /**
     * Set by onLossTransientCanDuck. The next onGain clears it and returns early without touching
     * playback.
     */
    private boolean isOnLossTransientCanDuck = false;
    /**
     * True from onLossTransient until the next onGain or onLoss. In onGain it makes resume depend
     * on the last media button command.
     */
    private boolean isOnLossTransient = false;
    /**
     * Set by PhoneFocusContentObserver. onLossTransient clears it, so it only counts if written
     * after the transient loss.
     */
    private boolean isOnLossTransientByPhone = false;//default false 重新播放时如果是true 则锁定用户暂停
    /**
     * Pending and done marks for lastModePlayMusic. isPlayLastModeSuccess is set here and never
     * cleared, so later calls return at once.
     */
    private boolean isPlayLastModeMusic = false;
    private boolean isPlayLastModeSuccess = false;
    /**
     * Set by RePlayContentObserver. It makes the next A2DP or AVRCP connect call updatePlayMusic
     * even when the view is not resumed.
     */
    private boolean isA2dpNeedReplay = false;
    /**
     * Media mute state captured at onLossTransient. When it was true, onGain skips the play retry
     * chain.
     */
    private boolean isMuteOnLossTransient = false;

    /**
     * Last link states from the callbacks or from seeding, both starting at 110. The callbacks act
     * only when a new value differs.
     */
    private int mA2dpCurrentState = 110;
    private int mAvrcpCurrentState = 110;
    /**
     * Last playback status id seen: 1 or 0 at seeding, and reset to 0 on disconnect. Media is
     * unmuted only on a change to 1.
     */
    private int mA2dpCurStatus = 0;

    /**
     * Opens the channel only when the source is BT audio.
     */
    public void openA2dpAudio() {
        Trace.i(TAG, "----openA2dpAudio() isCurrentSourceOnBTAudio=" + mSourceDepand.isCurrentSourceOnBTAudio());
        if (mSourceDepand.isCurrentSourceOnBTAudio()) {
            openA2dpAudioChannel();
        }
    }

    /**
     * Closes the channel only when the source is not BT audio, so calling both open and close
     * applies exactly one of them.
     */
    public void closeA2dpAudio() {
        Trace.i(TAG, "----closeA2dpAudio() isCurrentSourceOnBTAudio=" + mSourceDepand.isCurrentSourceOnBTAudio());
        if (!mSourceDepand.isCurrentSourceOnBTAudio()) {
            closeA2dpAudioChannel();
        }
    }

    /**
     * Needs the service connected. Local A2DP mute is lifted only when A2DP is connected, but the
     * focus notice is sent either way.
     */
    public void openA2dpAudioChannel() {
        Trace.i(TAG, "----openA2dpAudioChannel() isConnected=" + mBTServiceManagerDP.isConnected()
                + " ; " +
                "isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null));
        if (mBTServiceManagerDP.isConnected()) {
            if (mBTServiceManagerDP.isA2dpConnected(null)) {
                this.mBTServiceManagerDP.setA2dpLocalMute(false);
            }
            mBTServiceManagerDP.notifyA2dpFocusChanged(true);
        }
    }

    /**
     * Mirror of openA2dpAudioChannel: mutes local A2DP if it is connected, and reports focus as
     * false.
     */
    public void closeA2dpAudioChannel() {
        Trace.i(TAG, "----closeA2dpAudioChannel() isConnected=" + mBTServiceManagerDP.isConnected()
                + " ; " +
                "isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null));
        if (mBTServiceManagerDP.isConnected()) {
            if (mBTServiceManagerDP.isA2dpConnected(null)) {
                this.mBTServiceManagerDP.setA2dpLocalMute(true);
            }
            mBTServiceManagerDP.notifyA2dpFocusChanged(false);
        }
    }

    /**
     * Call state 170 or 190 answers and any other state hangs up. Both paths return early when
     * there are no calls.
     */
    public void handlerPhoneKey() {
        if ((170 == mBTServiceManagerDP.getHfpCallState())
                || (190 == mBTServiceManagerDP.getHfpCallState())) {
            answerCall();
        } else {
            handupCall();
        }
    }

    public void startUIPhone() {
        Trace.i(TAG, "----startUIPhone()----");
        mSourceDepand.startBTUIPhone();
    }


    public boolean isThreePartyCallEnable() {
        boolean isThreePartyCallEnable = mBTServiceManagerDP.isThreePartyCallEnable();
        Trace.i(TAG, "isThreePartyCallEnable() isThreePartyCallEnable=" + isThreePartyCallEnable);
        return isThreePartyCallEnable;
    }

    /**
     * False when the manager is missing or HFP is not connected; otherwise true for one or more
     * calls.
     */
    public boolean isOnCalling() {
        if (this.mBTServiceManagerDP == null) {
            return false;
        }

        if (!this.mBTServiceManagerDP.isHfpConnected(null)) {
            return false;
        }

        return this.mBTServiceManagerDP.getHfpCallCounts() > 0;
    }

    /**
     * Returns when the call count is zero or less. State 170 answers directly. State 190 uses
     * multi-call control with 1 when three-party calling is enabled and 2 otherwise. Any other
     * state does nothing.
     */
    public void answerCall() {
        if (this.mBTServiceManagerDP.getHfpCallCounts() <= 0) {
            Trace.e(TAG, "----answerCall(Error) Current No Call Must Return----");
            return;
        }
        Trace.i(TAG, "----answerCall() HfpCallState=" + mBTServiceManagerDP.getHfpCallState());
        if (170 == mBTServiceManagerDP.getHfpCallState()) {
            this.mBTServiceManagerDP.reqHfpAnswerCall(null);
        } else if ((190 == mBTServiceManagerDP.getHfpCallState())) {
            if (mBTServiceManagerDP.isThreePartyCallEnable()) {
                this.mBTServiceManagerDP.reqHfpMultiCallControl(null, 1);
            } else {
                this.mBTServiceManagerDP.reqHfpMultiCallControl(null, 2);
            }
        }
    }

    /**
     * Looks only at the first invalid-device call. A null or empty list gives false, status 155
     * gives false, and any other status gives true. The list is fetched again for each use.
     */
    private boolean isOnInvalidCall() {
        boolean flag = false;
        if (mBTServiceManagerDP.getHfpInvalidDeviceCalls() != null && mBTServiceManagerDP.getHfpInvalidDeviceCalls().size() > 0) {
            HfpPhoneNumberInfo info = mBTServiceManagerDP.getHfpInvalidDeviceCalls().get(0);
            if (info.getStatus() == 155) {
                flag = false;
            } else {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Same request as requestBTAudioSource, but without its null check.
     */
    public void requestBtAudioFocus() {
        Trace.i(TAG, "----requestBtAudioFocus()----");
        mSourceDepand.requestBTAudioSource(true);
    }

    /**
     * Toggles the mic only when the call state is above 155 and the SCO state is at least 140;
     * otherwise it logs and returns.
     */
    public void switchMicMute() {
        if (this.mBTServiceManagerDP.getHfpCallState() <= 155) {
            Trace.e(TAG, "switchMicMute(), NOT IN CALL, so return!!!");
            return;
        }
        if (this.mBTServiceManagerDP.getHfpCurrentScoState(null) < 140) {
            Trace.e(TAG, "switchMicMute(), SCO Not Connected, so return!!!");
            return;
        }
        this.mBTServiceManagerDP.reqHfpMicMute();
    }

    /**
     * A state of 180 or above asks for audio transfer. 160 or 170 hangs up, and 170 then takes
     * handupCall's reject path. Other states do nothing.
     */
    public void onPhoneKeyLongHandle() {
        final int callState = this.mBTServiceManagerDP.getHfpCallState();
        Trace.i(TAG, "----onPhoneKeyLongHandle() CallState=" + callState + "; scoState=" +
                mBTServiceManagerDP.getHfpCurrentScoState(null));
        if (180 <= callState) {
            this.mBTServiceManagerDP.reqHfpAudioTransfer(null);
        } else if ((160 == callState)
                || (170 == callState)) {
            Trace.i(TAG, "--handup--" + callState);
            handupCall();
        }
    }

    /**
     * Does nothing without calls. States 170 and 190 reject; any other state terminates the
     * ongoing call. Both paths pass null as the address.
     */
    public void handupCall() {
        if (this.mBTServiceManagerDP.getHfpCallCounts() <= 0) {
            Trace.e(TAG, "----handupCall(Error) Current No Call Return----");
            return;
        }
        Trace.i(TAG, "----handupCall() HfpCallState=" + mBTServiceManagerDP.getHfpCallState());
        if ((170 == mBTServiceManagerDP.getHfpCallState()) ||
                (190 == mBTServiceManagerDP.getHfpCallState())) {
            this.mBTServiceManagerDP.reqHfpRejectIncomingCall(null);
        } else {
            this.mBTServiceManagerDP.reqHfpTerminateOngoingCall(null);
        }
    }

    /**
     * Uses the second call-state getter and addresses the invalid device. Unlike handupCall, it
     * does not check the call count first.
     */
    public void handupCallInvalid() {
        Trace.i(TAG, "handupCallInvalid() Current Call State = " + mBTServiceManagerDP.getHfpCallStat2());
        if ((170 == mBTServiceManagerDP.getHfpCallStat2()) ||
                (190 == mBTServiceManagerDP.getHfpCallStat2())) {
            this.mBTServiceManagerDP.reqHfpRejectIncomingCall(mBTServiceManagerDP.getHfpInvalidDeviceAddress());
        } else {
            this.mBTServiceManagerDP.reqHfpTerminateOngoingCall(mBTServiceManagerDP.getHfpInvalidDeviceAddress());
        }
    }

    /**
     * Registers five listeners, so both dependency fields must be set.
     */
    public void registerCallbackListener() {
        this.mBTServiceManagerDP.registerServiceCallBackListener(mServiceCallbackListener);
        this.mBTServiceManagerDP.registerA2DPCallBackListener(mA2dpCallbackListener);
        this.mSourceDepand.registerAudioFocusChangeListener(mAudioFocusChangeListener);
        this.mSourceDepand.registerSourceUIFinishListener(mSourceUIFinishListener);
        this.mSourceDepand.registerSourceActionListener(mSourceActionListener);
    }

    /**
     * Unregisters the same five listeners that registerCallbackListener added.
     */
    public void unRegisterCallbackListener() {
        this.mSourceDepand.unRegisterAudioFocusChangeListener(mAudioFocusChangeListener);
        this.mSourceDepand.unRegisterSourceUIFinishListener(mSourceUIFinishListener);
        this.mSourceDepand.unRegisterSourceActionListener(mSourceActionListener);
        this.mBTServiceManagerDP.unRegisterServiceBackListener(mServiceCallbackListener);
        this.mBTServiceManagerDP.unRegisterA2DPCallBackListener(mA2dpCallbackListener);
    }

    /**
     * Also empties mHandler's whole queue. Every path that sets or clears the user pause therefore
     * cancels pending play, pause and after-call retries.
     */
    public void setPauseByUser(boolean flag) {
        this.mIsPauseByUser = flag;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Cancels after-call, start and pause retries first, so they cannot fight this play. If the
     * service is not connected, it reposts START_PLAY_MUSIC every 1000 ms with no limit until it
     * is. Once connected, the user pause is dropped. Play is requested only when both A2DP and
     * AVRCP are up and nothing is playing, and the three-try PLAY_A2DP_AGAIN chain starts in
     * either case.
     */
    private void startPlayMusic() {
        mHandler.removeMessages(9);
        mHandler.removeMessages(START_PLAY_MUSIC);
        mHandler.removeMessages(PAUSE_A2DP_AGAIN);
        if (mBTServiceManagerDP.isConnected()) {
            Trace.i(TAG, "----startPlayMusic() isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null) +
                    " ; " +
                    "mIsMusicPlaying=" + mIsMusicPlaying);
            this.mIsPauseByUser = false;
            if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
                if (!mIsMusicPlaying) {
                    playMusic();
                }
            }
            mPlayCount = 0;
            mHandler.removeMessages(PLAY_A2DP_AGAIN);
            mHandler.sendEmptyMessageDelayed(PLAY_A2DP_AGAIN, 1200);
        } else {
            mHandler.sendEmptyMessageDelayed(START_PLAY_MUSIC, 1000);
            Trace.e(TAG, "----startPlayMusic() Service Not Connected----");
        }
    }

    /**
     * Retry counters for the PLAY_A2DP_AGAIN, PAUSE_A2DP_AGAIN and what 9 chains. Each chain's
     * starter resets its own counter to zero.
     */
    private int mPlayCount = 0;
    private int mPauseCount = 0;
    private int mAfterPlayCount = 0;

    /**
     * Cancels after-call retries first. A source other than BT audio clears isA2dpNeedReplay and
     * stops. A disconnected service reposts UPDATE_PLAY_MUSIC in 1000 ms, and mHandler's last
     * branch routes it back here. A user pause or muted media stops with no retry. Otherwise it
     * plays if both links are up and nothing plays, then starts the play chain. isA2dpNeedReplay
     * is cleared only when both links are up, so a replay still waiting for AVRCP survives.
     */
    public synchronized void updatePlayMusic() {
        mHandler.removeMessages(9);
        if (this.mSourceDepand.isCurrentSourceOnBTAudio()) {
            if (this.mBTServiceManagerDP.isConnected()) {
                boolean isMediaMute = isMediaMute();
                Trace.i(TAG, "----updatePlayMusic() mIsPauseByUser=" + mIsPauseByUser
                        + " ; " +
                        "mIsMusicPlaying=" + mIsMusicPlaying
                        + " ; " +
                        "isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null)
                        + " ; " +
                        "isAvrcpConnected=" + mBTServiceManagerDP.isAvrcpConnected(null) + "; isMediaMute=" + isMediaMute);
                if (!mIsPauseByUser && !isMediaMute) {
                    if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
                        isA2dpNeedReplay = false;
                        if (!mIsMusicPlaying) {
                            playMusic();
                        }
                    }
                    mPlayCount = 0;
                    mHandler.removeMessages(PLAY_A2DP_AGAIN);
                    mHandler.sendEmptyMessageDelayed(PLAY_A2DP_AGAIN, 1200);
                } else {
                    Trace.e(TAG, "----updatePlayMusic() User Pause Music Or Current Media Mute No Need To Play----");
                }
            } else {
                mHandler.sendEmptyMessageDelayed(UPDATE_PLAY_MUSIC, 1000);
            }
        } else {
            isA2dpNeedReplay = false;
            Trace.e(TAG, "----updatePlayMusic() Current Source Not BT Audio----");
        }
    }

    /**
     * A single attempt with no retry of its own and no mute check; the what 9 chain calls it three
     * times. Does nothing when the service is not connected.
     */
    public synchronized void playMusicAfterCall() {
        if (this.mSourceDepand.isCurrentSourceOnBTAudio()) {
            if (this.mBTServiceManagerDP.isConnected()) {
                Trace.i(TAG, "----playMusicAfterCall() mIsPauseByUser=" + mIsPauseByUser
                        + " ; " +
                        "mIsMusicPlaying=" + mIsMusicPlaying
                        + " ; " +
                        "isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null)
                        + " ; " +
                        "isAvrcpConnected=" + mBTServiceManagerDP.isAvrcpConnected(null));
                if (!mIsPauseByUser) {
                    if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
                        if (!mIsMusicPlaying) {
                            playMusic();
                        }
                    }
                } else {
                    Trace.e(TAG, "----playMusicAfterCall() User Pause Music No Need To Play----");
                }
            }
        } else {
            Trace.e(TAG, "----playMusicAfterCall() Current Source Not BT Audio----");
        }
    }

    /**
     * what 1 ends a lock from lockCanSetPauseByUser. what 2 is posted on an A2DP or AVRCP
     * disconnect and only logs. This queue is separate from mHandler's, so the equal ids do not
     * clash.
     */
    private Handler mMsgHandler = new Handler() { //定义消息队列
        @Override
        public void handleMessage(Message msg) {
            Trace.i(TAG, "----mMsgHandler.handleMessage() what=" + msg.what);
            if (msg.what == 1) {
                BluetoothController.this.mIsCanSetPauseByUser = true;
            } else if (msg.what == 2) {
                Trace.i(TAG, "----mMsgHandler.handleMessage(2)----");
            }
        }
    };

    /**
     * Message ids for mHandler. It also handles 9 for the after-call play and 102 for the
     * prev/next follow-up. Any id without its own branch, UPDATE_PLAY_MUSIC included, reaches
     * updatePlayMusic.
     */
    private static final int START_PLAY_MUSIC = 1;
    private static final int PLAY_A2DP_AGAIN = 2;
    private static final int PAUSE_A2DP_AGAIN = 8;
    private static final int UPDATE_PLAY_MUSIC = 3;
    private static final int PLAY_MUSIC_MSG = 101;
    private final static int MODIFY_MUTE_STATUS = 113;//修改主应用设置静音时蓝牙暂停  收到次消息

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == START_PLAY_MUSIC) {
                startPlayMusic();
            } else if (msg.what == PLAY_A2DP_AGAIN) {
                // Runs only while the source is BT audio; any other source ends the chain without
                // rescheduling. Example: started with mPlayCount 0, it runs at 1200, 2400 and 3600
                // ms. Counts 1 and 2 reschedule and count 3 resets to 0, giving three checks.
                if (BluetoothController.this.mSourceDepand.isCurrentSourceOnBTAudio()) {
                    Trace.i(TAG, "-----Try To Req Play A2DP Again----isMusicPlaying=" + mIsMusicPlaying);
                    if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
                        if (!mIsMusicPlaying) {
                            playMusic();
                        }
                    }
                    mPlayCount++;
                    if (mPlayCount < 3) {
                        mHandler.removeMessages(PLAY_A2DP_AGAIN);
                        mHandler.sendEmptyMessageDelayed(PLAY_A2DP_AGAIN, 1200);
                    } else {
                        mPlayCount = 0;
                    }
                } else {
                    Trace.e(TAG, "----handleMessage() Current Source Not BT Audio----");
                }
            } else if (msg.what == PAUSE_A2DP_AGAIN) {
                Trace.i(TAG, "-----Try To Req Pause A2DP Again----isMusicPlaying=" + mIsMusicPlaying);
                // One named source id ends the chain here at once and leaves mPauseCount as it is.
                if ("VALLANIX_SOURCE_IPOD".equals(BluetoothController.this.mSourceDepand.getCurrentSource())) {
                    Trace.i(TAG, "-----Current Source Is iPod And No Need To Pause Again-----");
                    return;
                }
                if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
                    if (mIsMusicPlaying) {
                        pauseMusic();
                    }
                }
                // Two checks in all: count 1 reschedules once, and count 2 resets to 0.
                mPauseCount++;
                if (mPauseCount < 2) {
                    mHandler.removeMessages(PAUSE_A2DP_AGAIN);
                    mHandler.sendEmptyMessageDelayed(PAUSE_A2DP_AGAIN, 1200);
                } else {
                    mPauseCount = 0;
                }
            } else if (msg.what == 9) {
                // Counts 0 and 1 reschedule and count 2 does not. With the counter reset to 0
                // before the first post, playMusicAfterCall runs three times, 1200 ms apart.
                playMusicAfterCall();
                if (mAfterPlayCount < 2) {
                    mHandler.sendEmptyMessageDelayed(9, 1200);
                }
                mAfterPlayCount++;
            } else if (msg.what == PLAY_MUSIC_MSG) {
                // Requests the source with false, then unmutes media if it is muted.
                Trace.i(TAG, "----Play BT Music From nFore Service----");
                if (mSourceDepand != null) {
                    mSourceDepand.requestBTAudioSource(false);
                }
                setMediaUnMute();
            }
            //--------主应用改变静音状态时 在此暂停或恢复蓝牙------------
            else if (msg.what == MODIFY_MUTE_STATUS) {
                // Reads isCurrentMute rather than msg.arg1, and notifyShareData keeps only one
                // pending message, so the state at delivery time wins. Both branches act only on
                // the BT audio source id and empty the queue first. Mute pauses and starts the
                // two-try pause chain; unmute resumes and starts the play chain unless the user
                // paused.
                String curSource = mSourceDepand.getCurrentSource();
                Trace.i(TAG, "----onMediaMuteStateChanged() isCurrentMute=" + isCurrentMute + "; curSource=" +
                        curSource);
                if (isCurrentMute && "VALLANIX_SOURCE_BT_AUDIO".equals(curSource)) {
                    mHandler.removeCallbacksAndMessages(null);
                    if (mIsMusicPlaying) {
                        pauseMusic();
                        Trace.i(TAG, "----onMediaMute() reqAvrcpPause----");
                    }
                    mPauseCount = 0;
                    mHandler.sendEmptyMessageDelayed(PAUSE_A2DP_AGAIN, 1200);
                } else if (!isCurrentMute && "VALLANIX_SOURCE_BT_AUDIO".equals(mSourceDepand.getCurrentSource())) {//说明的UI已经点亮
                    mHandler.removeCallbacksAndMessages(null);
                    Trace.i(TAG, "----onMediaUnMute() mIsPauseByUser=" + mIsPauseByUser);
                    if (!mIsPauseByUser) {
                        if (!mIsMusicPlaying) {
                            playMusic();
                            Trace.i(TAG, "----onMediaMute() reqAvrcpPlay----");
                        }
                        mPlayCount = 0;
                        mHandler.sendEmptyMessageDelayed(PLAY_A2DP_AGAIN, 1200);
                    }
                }
            } else if (msg.what == 102) {
                // Posted 800 ms after a prev or next settings write. It plays when the source is
                // BT audio, the service and both links are up, and nothing is playing.
                Trace.i(TAG, "----SWC Request Prev or Next----");
                if (mSourceDepand.isCurrentSourceOnBTAudio()) {
                    if (mBTServiceManagerDP.isConnected() && mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP
                            .isAvrcpConnected(null)) {
                        if (!mIsMusicPlaying) {
                            playMusic();
                        }
                    }
                } else {
                    Trace.e(TAG, "----SWC Request Prev or Next Current Source Not BT Audio----");
                }
            } else {
                updatePlayMusic();
            }
        }
    };

    private ISourceUIFinishListener mSourceUIFinishListener = new ISourceUIFinishListener() {
        // SOURCE_ID must be a valid MEDIA_SOURCE_ID ordinal, because the log indexes values() with
        // it before the check. Only the BT audio id finishes the registered views, under the set's
        // lock.
        @Override
        public void notifyUIFinish(Bundle bundle) {
            Trace.i(TAG, "----notifyUIFinish()----");
            if (bundle != null) {
                int source = bundle.getInt("SOURCE_ID");
                Trace.i(TAG, "----notifyUIFinish() SOURCE=" + SourceConstantsDef.MEDIA_SOURCE_ID.values()[source]);
                if (bundle.getInt("SOURCE_ID") == SourceConstantsDef.MEDIA_SOURCE_ID.BTAUDIO.ordinal()) {
                    synchronized (mViews) {
                        for (IBaseWndMangerContract.IBaseWndMangerView view : mViews) {
                            view.finishUI();
                        }
                    }
                }
            }
        }
    };

    private ISourceActionListener mSourceActionListener = new ISourceActionListener() {
        // For BT audio, a pending prev/next play is dropped. Playback then starts and clears the
        // user pause, the channel opens and media unmutes. Other ids only log.
        @Override
        public void sourceActionRun(Bundle bundle) {
            Trace.i(TAG, "----sourceActionRun()----");
            if (bundle != null) {
                if (bundle.getInt("SOURCE_ID") == SourceConstantsDef.MEDIA_SOURCE_ID
                        .BTAUDIO.ordinal()) {
                    Trace.i(TAG, "----sourceActionRun BT Audio----");
                    mHandler.removeMessages(102);
                    BluetoothController.this.startPlayMusic();
                    BluetoothController.this.openA2dpAudioChannel();
                    BluetoothController.this.setMediaUnMute();
                } else {
                    Trace.i(TAG, "----sourceActionRun BT Phone----");
                }
            }
        }

        // For BT audio, pending pause, update, after-call and prev/next messages are cancelled
        // first. SOURCE_ACTION 1 resumes through updatePlayMusic unless the manager's last-call
        // check is true. SOURCE_ACTION 2 cancels the play chain and starts the three-call
        // after-call chain. Any other value only cancels. The channel opens in every case.
        @Override
        public void sourceActionUpdate(Bundle bundle) {
            Trace.i(TAG, "----sourceActionUpdate()----");
            if (bundle != null) {
                if (bundle.getInt("SOURCE_ID") == SourceConstantsDef.MEDIA_SOURCE_ID.BTAUDIO.ordinal()) {
                    Trace.i(TAG, "----sourceActionUpdate() SOURCE_ACTION=" + bundle.getInt("SOURCE_ACTION"));
                    mHandler.removeMessages(PAUSE_A2DP_AGAIN);
                    mHandler.removeMessages(UPDATE_PLAY_MUSIC);
                    mHandler.removeMessages(9);
                    mHandler.removeMessages(102);
                    Trace.i(TAG, "----sourceActionUpdate() isLastCallWeChatCall=" + mBTServiceManagerDP
                            .isLastCallWeChatCall());
                    if (bundle.getInt("SOURCE_ACTION") == 1) {
                        if (!mBTServiceManagerDP.isLastCallWeChatCall()) {
                            updatePlayMusic();
                        }
                    } else if (bundle.getInt("SOURCE_ACTION") == 2) {
                        mHandler.removeMessages(PLAY_A2DP_AGAIN);
                        mAfterPlayCount = 0;
                        mHandler.sendEmptyMessageDelayed(9, 1200);
                    }
                    BluetoothController.this.openA2dpAudioChannel();
                }
            }
        }

        @Override
        public void sourceActionStop(Bundle bundle) {
            Trace.i(TAG, "----sourceActionStop()----");
        }
    };
    private IAudioFocusChangedListener mAudioFocusChangeListener = new IAudioFocusChangedListener() {
        @Override //需要播放音乐
        public void onGain() {
            mMsgHandler.removeMessages(2);
            // A duck loss never paused playback. Gain after it only resets the flags and returns,
            // without clearing the queue or opening the channel.
            if (isOnLossTransientCanDuck) {
                isOnLossTransient = false;  //此种也是可以播放
                isOnLossTransientCanDuck = false;
                Trace.e(TAG, "----onGain() OnLossTransientCanDuck No Need Handler----");
                return;
            }
            mHandler.removeCallbacksAndMessages(null);
            BluetoothController.this.openA2dpAudioChannel();
            String lastSource = mSourceDepand.getLastSource();
            Trace.i(TAG, "----onGain() isBtMusicPlaying = " + mIsMusicPlaying
                    + " ; mIsPauseByUser=" + mIsPauseByUser
                    + " ;lastSource=" + lastSource + " ; isOnLossTransient=" + isOnLossTransient);
            // A phone-marked transient loss locks for 4000 ms, longer than playMusic's 2000, so
            // status reports in that window cannot clear a user pause.
            if (isOnLossTransientByPhone) {
                isOnLossTransient = false;
                isOnLossTransientByPhone = false;
                lockCanSetPauseByUser(4000);
                Trace.e(TAG, "----onGain() OnLossTransientByPhone lockCanSetPauseByUser----");
            }
            Trace.i(TAG, "----onGain() isLastCallWeChatCall = " + mBTServiceManagerDP.isLastCallWeChatCall());
            // Resume is skipped when the user paused or when the manager's last-call check is
            // true.
            if (!mIsPauseByUser && !mBTServiceManagerDP.isLastCallWeChatCall()) {
                Trace.i(TAG, "----onGain() Need To Continue Playing---- isOnLossTransient=" + isOnLossTransient +
                        "; isMuteOnLossTransient=" + isMuteOnLossTransient + "; isCurrentMute=" + isCurrentMute);
                if (!isOnLossTransient) {
                    if (!mIsMusicPlaying) {
                        playMusic();
                        Trace.i(TAG, "----onGain() reqAvrcpPlay----");
                    }
                } else {
                    // After a transient loss, play is skipped when the last media button was pause
                    // or play-pause, so a pause pressed during the interruption is kept.
                    if (!mIsMusicPlaying) {
                        Trace.i(TAG, "mediabutton:" + mBTServiceManagerDP.getLastMediaButtonCmd());
                        if (Consdef.MediaButtonCMD.BUTTON_PAUSE != mBTServiceManagerDP.getLastMediaButtonCmd()
                                && Consdef.MediaButtonCMD.BUTTON_PLAY_PAUSE != mBTServiceManagerDP.getLastMediaButtonCmd()) {
                            playMusic();
                        }
                    }
                    // If media was muted at the transient loss, it returns here. No retry chain
                    // starts, and the media button reset below is also skipped.
                    if (isMuteOnLossTransient) {//在此种情况下无论播放暂停界面的静音状态都没有改变
                        isMuteOnLossTransient = false;
                        return;
                    }
                }
                // PLAY_A2DP_AGAIN starts the three-try play chain. No retries are queued while
                // media is muted.
                if (!isCurrentMute) { //当前静音状态是mute则不去PLAY A2DP
                    mPlayCount = 0;
                    mHandler.removeMessages(PAUSE_A2DP_AGAIN);
                    mHandler.sendEmptyMessageDelayed(PLAY_A2DP_AGAIN, 1200);
                }
            }
            // Reset so the next transient gain does not reuse this button command.
            mBTServiceManagerDP.setLastMediaButtonCmd(Consdef.MediaButtonCMD.BUTTON_NONE);
        }

        // Permanent loss: all transient flags reset, the channel closes and the queue empties.
        // mIsPauseByUser is cleared, so a later gain resumes. Unless the current source is the BT
        // phone source id, music that is playing is paused and the two-try pause chain starts.
        @Override //失去焦点
        public void onLoss() {
            mPlayCount = 0;
            isOnLossTransient = false;
            isMuteOnLossTransient = false;
            isOnLossTransientCanDuck = false;
            isA2dpNeedReplay = false;
            isOnLossTransientByPhone = false;
            BluetoothController.this.closeA2dpAudioChannel();
            mHandler.removeCallbacksAndMessages(null);
            Trace.i(TAG, "----onLoss() isBtMusicPlaying=" + mIsMusicPlaying
                    + " ; " + "mIsPauseByUser=" + mIsPauseByUser
                    + " ; getCurrentSource=" + mSourceDepand.getCurrentSource());
            mIsPauseByUser = false;
            if (!"VALLANIX_SOURCE_BT_PHONE".equals(mSourceDepand.getCurrentSource())) {
                if (mIsMusicPlaying) {
                    pauseMusic();
                    Trace.i(TAG, "----onLoss() reqAvrcpPause----");
                }
                mPauseCount = 0;
                mHandler.removeMessages(PLAY_A2DP_AGAIN);
                mHandler.sendEmptyMessageDelayed(PAUSE_A2DP_AGAIN, 1200);
            }
        }

        // Works like onLoss, but keeps mIsPauseByUser and marks the loss as transient. It also
        // clears the phone mark. The media mute state for onGain is recorded only when the source
        // is not the BT phone source id.
        @Override //暂停音乐
        public void onLossTransient() {
            Trace.i(TAG, "----onLossTransient() isBtMusicPlaying=" + mIsMusicPlaying
                    + " ; " + "CurrentSource=" + mSourceDepand.getCurrentSource()
                    + " ; mIsPauseByUser=" + mIsPauseByUser);
            isOnLossTransient = true;  //失去焦点
            isOnLossTransientCanDuck = false;
            isOnLossTransientByPhone = false;
            mPlayCount = 0;
            mHandler.removeCallbacksAndMessages(null);
            BluetoothController.this.closeA2dpAudioChannel();
            if (!"VALLANIX_SOURCE_BT_PHONE".equals(mSourceDepand.getCurrentSource())) {
                isMuteOnLossTransient = isMediaMute();
                if (mIsMusicPlaying) {
                    pauseMusic();
                    Trace.i(TAG, "----onLossTransient() reqAvrcpPause----");
                }
                mPauseCount = 0;
                mHandler.removeMessages(PLAY_A2DP_AGAIN);
                mHandler.sendEmptyMessageDelayed(PAUSE_A2DP_AGAIN, 1200);
            }
        }

        // Only sets the flags; playback and the channel stay as they are.
        @Override //可以降低音量播放
        public void onLossTransientCanDuck() { //失去焦点 可以继续播放
            Trace.i(TAG, "onLossTransientCanDuck()");
            isOnLossTransient = false;  //可以播放的时候无需加在此进来  //保持进入到onGain开始恢复到CanDuck状态
            isOnLossTransientCanDuck = true;
        }
    };
    private ShareDataManager mShareDataManager;
    private IBluetoothServiceCallbackListener mServiceCallbackListener = new BaseBluetoothServiceCallbackListener() {
        // Acts only for profilesEnable 110. Calling openA2dpAudio then closeA2dpAudio applies
        // exactly one of them, chosen by whether the source is BT audio. A pending
        // lastModePlayMusic is retried, then the cached state is seeded again the same way as in
        // onServiceCreated.
        @Override
        public void onServiceReady(int profilesEnable) {
            Trace.i(TAG, "---onServiceReady() profilesEnable : " + profilesEnable);
            if (profilesEnable == 110) {
                BluetoothController.this.openA2dpAudio();
                BluetoothController.this.closeA2dpAudio();
                if (isPlayLastModeMusic) {
                    lastModePlayMusic();
                }
                if (mBTServiceManagerDP.isA2dpConnected(null)) {
                    mIsMusicPlaying = isA2dpPlaying();
                    mA2dpCurStatus = mIsMusicPlaying ? 1 : 0;
                    mBTServiceManagerDP.reqAvrcp13GetPlayStatus();
                    mBTServiceManagerDP.reqAvrcpUpdateSongStatus();
                }
                mA2dpCurrentState = (mBTServiceManagerDP.isA2dpConnected(null) ? 140 : 110);
                mAvrcpCurrentState = (mBTServiceManagerDP.isAvrcpConnected(null) ? 140 : 110);
                Trace.i(TAG, "---onServiceReady() mA2dpCurrentState : " + mA2dpCurrentState +
                        " ; mAvrcpCurrentState=" + mAvrcpCurrentState);
            }
        }
    };

    private IBluetoothA2dpCallbackListener mA2dpCallbackListener = new BaseBlutoothA2dpCallbackListener() {
        // statusId 1 counts as playing and any other value as not. A playing report clears a user
        // pause only when no lock is pending and the source is BT audio, so a report within 2000
        // ms of playMusic keeps the pause. Media is unmuted only on a change to 1 on the BT audio
        // source.
        @Override
        public void retAvrcpPlayStatus(String address, long songLen, long songPos, byte statusId) {
            if (1 == statusId)
            {
                mIsMusicPlaying = true;
                if (mIsCanSetPauseByUser && mSourceDepand.isCurrentSourceOnBTAudio() && mIsPauseByUser) {
                    Trace.i(TAG, "----retAvrcpPlayStatus() Set Pause By User Not----");
                    mIsPauseByUser = false;
                }
            } else {
                mIsMusicPlaying = false;
            }
            if (mA2dpCurStatus != statusId) {
                Trace.i(TAG, "retAvrcpPlayStatus(), mIsCanSetPauseByUser : " + mIsCanSetPauseByUser
                        + ", mA2dpCurStatus : " + mA2dpCurStatus + ", statusId : " + statusId + " ; mIsPauseByUser=" +
                        mIsPauseByUser);
                mA2dpCurStatus = statusId;
                if (1 == statusId && mSourceDepand
                        .isCurrentSourceOnBTAudio()) {
                    Trace.i(TAG, "----retAvrcpPlayStatus() a2dp playing check is mute----");
                    setMediaUnMute();
                }
            }
        }

        // Same handling as retAvrcpPlayStatus, applied to pushed playback events.
        @Override
        public void onAvrcpEventPlaybackStatusChanged(String address, byte statusId) {
            if (1 == statusId) {
                mIsMusicPlaying = true;
                if (mIsCanSetPauseByUser && mSourceDepand.isCurrentSourceOnBTAudio() && mIsPauseByUser) {
                    Trace.i(TAG, "----onAvrcpEventPlaybackStatusChanged() Set Pause By User Not----");
                    mIsPauseByUser = false;
                }
            } else {
                mIsMusicPlaying = false;
            }
            if (mA2dpCurStatus != statusId) {
                Trace.i(TAG, "onAvrcpEventPlaybackStatusChanged(), mIsCanSetPauseByUser : " + mIsCanSetPauseByUser
                        + ", mA2dpCurStatus : " + mA2dpCurStatus + ", statusId : " + statusId + " ; mIsPauseByUser=" +
                        mIsPauseByUser);
                mA2dpCurStatus = statusId;
                if (1 == statusId && mSourceDepand
                        .isCurrentSourceOnBTAudio()) {
                    Trace.i(TAG, "----onAvrcpEventPlaybackStatusChanged() a2dp playing check is mute----");
                    setMediaUnMute();
                }
            }
        }

        // Clears the user pause, which also empties the queue, then posts the
        // request-source-and-unmute message.
        @Override
        public void onAvrcpEventAvailablePlayerChanged(String address) {
            Trace.i(TAG, "----onAvrcpEventAvailablePlayerChanged()----");
            setPauseByUser(false);
            mHandler.sendEmptyMessage(PLAY_MUSIC_MSG);
        }

        // Repeats of the cached state are ignored. Any change cancels a pending disconnect message
        // 2.
        @Override
        public void onA2dpStateChanged(String address, int prevState, int newState) {
            Trace.i(TAG, "----onA2dpStateChanged(), mA2dpCurrentState : " + mA2dpCurrentState + " -> " + newState);
            if (mA2dpCurrentState != newState) {
                mA2dpCurrentState = newState;
                mMsgHandler.removeMessages(2);
                // 140 or above takes the connect path: a 3000 ms lock and the user pause cleared.
                // On the BT audio source, the channel opens and playback resumes only if the view
                // is resumed or a replay is pending. On any other source, the replay mark is
                // dropped; the source is requested when the current UID is BT audio, or else the
                // channel opens when easy screen is on.
                if (newState >= 140) {
                    Trace.i(TAG, "----onA2dpStateChanged() A2DP Connected Start To Check And Play isA2dpViewOnResume=" +
                            isA2dpViewOnResume + "; isA2dpNeedReplay=" + isA2dpNeedReplay);
                    mHandler.removeMessages(UPDATE_PLAY_MUSIC);
                    lockCanSetPauseByUser(3000);
                    mIsPauseByUser = false;
                    if (mSourceDepand.isCurrentSourceOnBTAudio()) {
                        BluetoothController.this.openA2dpAudio();
                        if (isA2dpViewOnResume || isA2dpNeedReplay)
                            updatePlayMusic();
                    }
                    else {
                        isA2dpNeedReplay = false;
                        String uid = mSourceDepand.getCurrentUID();
                        Trace.i(TAG, "----onA2dpStateChanged() UID=" + uid + " ; isEasyScreenOn=" + isEasyScreenOn);
                        if ("VALLANIX_SOURCE_BT_AUDIO".equals(uid)) {
                            mSourceDepand.requestBTAudioSource(true);
                        } else if (isEasyScreenOn) {
                            openA2dpAudioChannel();
                        }
                    }
                } else {
                    // Below 140, play state and user pause reset, the status goes to 0, and
                    // message 2 is posted after 1000 ms.
                    Trace.i(TAG, "----onA2dpStateChanged() A2DP Disconnected Check Release Audio----");
                    mIsPauseByUser = false;
                    mIsMusicPlaying = false;
                    mA2dpCurStatus = 0;
                    BluetoothController.this.mMsgHandler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        }

        // The connect path locks for 3500 ms and resumes under the same view/replay condition as
        // A2DP. It then asks for play status, supported events, song status and the playing
        // element's attributes. Disconnect resets the status and posts message 2 only if none is
        // pending.
        @Override
        public void onAvrcpStateChanged(String address, int prevState, int newState) {
            Trace.i(TAG, "----onAvrcpStateChanged(), mAvrcpCurrentState : " + mAvrcpCurrentState + " -> " + newState);
            if (mAvrcpCurrentState != newState) {
                mAvrcpCurrentState = newState;
                if (newState >= 140) {
                    Trace.i(TAG, "----onAvrcpStateChanged() AVRCP Connected Start To Check And Play isA2dpViewOnResume=" +
                            isA2dpViewOnResume + "; isA2dpNeedReplay=" + isA2dpNeedReplay);
                    lockCanSetPauseByUser(3500);
                    mIsPauseByUser = false;
                    mHandler.removeMessages(UPDATE_PLAY_MUSIC);
                    if (isA2dpViewOnResume || isA2dpNeedReplay) {
                        updatePlayMusic();
                    }
                    mBTServiceManagerDP.reqAvrcp13GetPlayStatus();
                    mBTServiceManagerDP.reqAvrcpGetCapabilitiesSupportEvent(null);
                    mBTServiceManagerDP.reqAvrcpUpdateSongStatus();
                    mBTServiceManagerDP.reqAvrcpGetElementAttributesPlaying(null);
                } else {
                    Trace.i(TAG, "----onAvrcpStateChanged() A2DP Disconnected Check Release Audio----");
                    mA2dpCurStatus = 0;
                    if (!mMsgHandler.hasMessages(2)) {
                        mMsgHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                }
            }
        }
    };

    /**
     * Only marks the next gain as following a phone interruption. onLossTransient clears the mark,
     * so it counts only when written after that loss and before the gain.
     */
    class PhoneFocusContentObserver extends ContentObserver {
        public PhoneFocusContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----PhoneFocusContentObserver.onChange() selfChange=" + selfChange);
            isOnLossTransientByPhone = true;
        }
    }

    /**
     * Clears the user pause and the whole queue, then posts PLAY_MUSIC_MSG at once in place of any
     * pending one.
     */
    class MusicPlayContentObserver extends ContentObserver {
        public MusicPlayContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----MusicPlayContentObserver.onChange() selfChange=" + selfChange);
            setPauseByUser(false);
            mHandler.removeMessages(PLAY_MUSIC_MSG);
            mHandler.sendEmptyMessage(PLAY_MUSIC_MSG);
        }
    }

    /**
     * Locks for 1200 ms. When the BluetoothUtils check on the A2DP address passes, it posts 102
     * after 800 ms unless one is pending, so repeated writes in that window give a single play
     * check.
     */
    class PrevContentObserver extends ContentObserver {
        public PrevContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----PrevContentObserver.onChange() selfChange=" + selfChange);
            lockCanSetPauseByUser(1200);
            if (BluetoothUtils.isConnectIPhone(mBTServiceManagerDP.getA2dpConnectedDeviceAddress())) {
                if (!mHandler.hasMessages(102)) {
                    mHandler.sendEmptyMessageDelayed(102, 800);
                }
            } else {
                Trace.i(TAG, "----PrevContentObserver.onChange() A2dp Connect Not iPhone----");
            }
        }
    }

    /**
     * Same handling as PrevContentObserver, for the next key.
     */
    class NextContentObserver extends ContentObserver {
        public NextContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----NextContentObserver.onChange() selfChange=" + selfChange);
            lockCanSetPauseByUser(1200);
            if (BluetoothUtils.isConnectIPhone(mBTServiceManagerDP.getA2dpConnectedDeviceAddress())) {
                if (!mHandler.hasMessages(102)) {
                    mHandler.sendEmptyMessageDelayed(102, 800);
                }
            } else {
                Trace.i(TAG, "----NextContentObserver.onChange() A2dp Connect Not iPhone----");
            }
        }
    }

    /**
     * Unmutes only if isMediaMute reports muted.
     */
    class UnMuteMediaContentObserver extends ContentObserver {
        public UnMuteMediaContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----UnMuteMediaContentObserver.onChange() selfChange=" + selfChange);
            setMediaUnMute();
        }
    }

    /**
     * Clears the user pause and, through setPauseByUser, the whole queue. It sends no play request
     * itself.
     */
    class BtPlayContentObserver extends ContentObserver {
        public BtPlayContentObserver() {
            super(mHandler);
        }

        @Override //需要手动播放音乐
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----BtPlayContentObserver.onChange() selfChange=" + selfChange);
            mHandler.removeMessages(PAUSE_A2DP_AGAIN);
            mHandler.removeMessages(9);
            setPauseByUser(false);
        }
    }

    class BtContentObserver extends ContentObserver {
        public BtContentObserver() {
            super(mHandler);
        }

        /**
         * Sends no pause request. It only blocks the automatic resume paths until a playing report
         * after the lock, or another path, clears the user pause.
         */
        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----&onChange() selfChange=" + selfChange);
            lockCanSetPauseByUser(2000); //将用户锁定在2000ms的时间内 不能操作
            setPauseByUser(true); //设置暂停去掉消息队列 执行代码块，处理暂停
        }
    }

    /**
     * Only sets the replay mark; the next A2DP or AVRCP connect acts on it.
     */
    class RePlayContentObserver extends ContentObserver {
        public RePlayContentObserver() {
            super(mHandler);
        }

        @Override //确定前一次连接为播放
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----RePlayContentObserver.onChange() selfChange=" + selfChange);
            isA2dpNeedReplay = true;
        }
    }


    /**
     * Calls setMute(false) only when the shared mute flag is set, so an unmuted state causes no
     * call.
     */
    public synchronized void setMediaUnMute() {
        Trace.e(TAG, "----setMediaUnMute()----");
        if (mSourceDepand != null) {
            if (isMediaMute()) {
                this.mSourceDepand.setMute(false);
            }
        } else {
            Trace.e(TAG, "----setMediaMute() error----");
        }
    }

    /**
     * Last mute value seen by mShareInfoListener, starting false. MODIFY_MUTE_STATUS reads it at
     * delivery time. Unlike isMediaMute, it is not read from the shared data on demand.
     */
    boolean isCurrentMute;

    /**
     * Reads channel 7 on each call. An empty value, a missing mute_switch key or a parse error all
     * give false. It obtains the manager itself if onServiceCreated has not run.
     */
    public boolean isMediaMute() {
        boolean muteFlag = false;
        if (mShareDataManager == null) {
            mShareDataManager = ShareDataManager.getShareDataManager();
        }
        String info = mShareDataManager.getShareData(7);
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject obj = new JSONObject(info);
                muteFlag = obj.optBoolean("mute_switch");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Trace.i(TAG, "----isMediaMute() muteFlag = " + muteFlag);
        return muteFlag;
    }

    /**
     * Only channel 7 is handled, and only a change of mute_switch posts MODIFY_MUTE_STATUS, 600 ms
     * later with any pending one removed. Example: a mute at t=0 and an unmute at t=200 leave one
     * message at t=800, which sees false. A parse error leaves isCurrentMute unchanged.
     */
    IShareDataListener mShareInfoListener = new IShareDataListener() {
        @Override
        public void notifyShareData(int channel, String data) {
            Trace.i(TAG, "----notifyShareData() called with: channel = [" + channel + "]");
            switch (channel) {
                case 7:
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject obj = new JSONObject(data);
                            boolean isMute = obj.optBoolean("mute_switch");
                            if (isCurrentMute != isMute) {
                                Trace.i(TAG, "----mShareInfoListener mIsMute = " + isMute
                                        + " ; isCurrentMute=" + isCurrentMute);
                                isCurrentMute = isMute; //当本地点亮时提示为该值
                                mHandler.removeMessages(MODIFY_MUTE_STATUS);
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MODIFY_MUTE_STATUS, isMute ? 1 : 0, 0)
                                        , 600);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
