/*
 * Keeps a set of A2DP views in step with a Bluetooth A2DP/AVRCP service and forwards their
 * playback commands back to it. Service callbacks update cached state (connection state, playing
 * flag, play-status counters) and post messages to the inherited mHandler, and handleMessage turns
 * those into view updates. Track metadata and the play mode are pushed to the views at once on the
 * calling thread instead. Commands from views check the inherited debounce and both connections,
 * then call BluetoothController or mBTServiceManagerDP. init registers two Settings.System
 * observers, update registers listeners and syncs state, and removing the last view undoes both.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import com.vallanix.bpresenter.bluetooth.BluetoothBPContainer;
import com.vallanix.bpresenter.bluetooth.contracts.IA2dpContract;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothServiceCallbackListener;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothServiceCallbackListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class A2dpPresenter extends A2dpBasePresenter<IA2dpContract.IA2DpView> implements IA2dpContract.IA2dpPresenter {
    private final String TAG = A2dpPresenter.class.getSimpleName();
    /**
     * Message ids posted to mHandler and dispatched in handleMessage, so the view updates they
     * trigger run on the handler's looper rather than on the thread that delivered the Bluetooth
     * callback.
     */
    private final int MSG_ID_UPDATE_PLAY_PAUSE = 101;
    private final int MSG_ID_UPDATE_CONNECTION_STATE = 103;
    private final int MSG_ID_A2DP_ACTION = 104;
    private final int MSG_ID_UPDATE_SONG_TIME = 105;
    private final int MSG_ID_UPDATE_SONG_NEXT = 106;
    private final int MSG_ID_UPDATE_SONG_PREV = 107;

    /**
     * Registered views; being a HashSet it holds each view once, and every notify method iterates
     * it while synchronized on the set itself.
     */
    private Set<IA2dpContract.IA2DpView> mA2dpViews;
    private boolean mIsA2dpPlaying = false;                      //记录蓝牙音乐播放状态
    private int mCurPlayState = 0;                               //记录当前的播放状态
    private int mRetPlayState = 0;                               //记录回调后的播放状态
    private Context mContext;
    /**
     * Built during field initialisation, which Java runs after the superclass constructor, so each
     * observer passes whatever mHandler holds at that point to ContentObserver.
     */
    private final ContentObserver mNextObserver = new NextContentObserver();
    private final ContentObserver mPrevObserver = new PrevContentObserver();

    /**
     * Counts consecutive non-playing replies to retAvrcpPlayStatus; only the first two forward a
     * song time. It is reset when playback starts, on connection and in initState.
     */
    private int mCallbackCount = 0;

    @Override
    public void onA2dpStateChanged(String address, int prevState, int newState) {
        Trace.i("BT:BP:Receive:" + TAG, "----onA2dpStateChanged(), State : " + prevState + " -> " + newState + " ; mCurA2dpState=" + mCurA2dpState);
        // Repeated reports of the current state are ignored, so views are notified only on a real
        // change.
        if (newState != mCurA2dpState) {
            mCurA2dpState = newState;
            // Dropping any queued state message first means only the newest state reaches
            // handleMessage; the state itself travels in arg1.
            mHandler.removeMessages(MSG_ID_UPDATE_CONNECTION_STATE);
            Message msg = mHandler.obtainMessage(MSG_ID_UPDATE_CONNECTION_STATE, newState, 0);
            mHandler.sendMessage(msg);
            // States of 140 or more count as connected here and in handleMessage; the four
            // requests below are answered later through the ret* callbacks of this class.
            if (mCurA2dpState >= 140) {
                mCallbackCount = 0;
                Trace.i("BT:BP:Call:" + TAG, "----onA2dpStateChanged() isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null) + " ; isAvrcpConnected=" + mBTServiceManagerDP.isAvrcpConnected(null));
                if (mBTServiceManagerDP.isAvrcpConnected(null)) {
                    mBTServiceManagerDP.reqAvrcp13GetPlayStatus();
                    mBTServiceManagerDP.reqAvrcpGetCapabilitiesSupportEvent(null);
                    mBTServiceManagerDP.reqAvrcpUpdateSongStatus();
                    mBTServiceManagerDP.reqAvrcpGetElementAttributesPlaying(null);
                }
            }
        }
    }

    @Override
    public void onAvrcpStateChanged(String address, int prevState, int newState) {
        Trace.i("BT:BP:Receive:" + TAG, "----onAvrcpStateChanged(), State : " + prevState + " -> " + newState);
    }

    @Override
    public void retAvrcpElementAttributesPlaying(String address, int[] ids, String[] texts) {
        // Null arrays leave the views untouched rather than clearing their metadata.
        if (null == ids || null == texts) {
            Trace.e(TAG, "----retAvrcpElementAttributesPlaying() Error----");
            return;
        }
        // Attributes the remote does not send stay as empty strings, never null. Example: ids {2,
        // 1}, texts {"A", "T"} gives title "T", artist "A", album "". Other ids are skipped, and a
        // repeated id keeps its last text.
        String title = "";
        String artist = "";
        String album = "";
        // attribute ids: 1 = title, 2 = artist, 3 = album
        for (int index = 0; index < ids.length; index++) {
            if (ids[index] == 1) {
                title = texts[index];
            } else if (ids[index] == 3) {
                album = texts[index];
            } else if (ids[index] == 2) {
                artist = texts[index];
            }
        }
        notifyID3Info(title, artist, album);
    }

    @Override
    public void retAvrcpUpdateSongStatus(String artist, String album, String title) {
        // The callback supplies artist, album, title, while notifyID3Info takes title, artist,
        // album, hence the reordering.
        notifyID3Info(title, artist, album);
    }

    @Override
    public void retAvrcpItemAttributes(String address, int[] ids, String[] texts) {
        if (texts != null && texts.length > 1) {
            // texts[0] is read as the position and texts[1] as the length; both must be decimal
            // integers for Integer.valueOf.
            int songPos = Integer.valueOf(texts[0]);
            int songLen = Integer.valueOf(texts[1]);

            // Item-attribute timing reaches the views only while the cached flag says playing;
            // note that sendUpdatePlayTimeMsg takes length first.
            if (mIsA2dpPlaying) {
                sendUpdatePlayTimeMsg(songLen, songPos);
            }
        }
    }

    @Override
    public void retAvrcpPlayStatus(String address, long songLen, long songPos, byte playStatus) {
        // 1 = playing
        if (1 == playStatus) {
            mIsA2dpPlaying = true;
            mCallbackCount = 0;
            // Every playing reply forwards its time and restarts the non-playing count.
            sendUpdatePlayTimeMsg(songLen, songPos);
        } else {
            mIsA2dpPlaying = false;
            // Paused replies forward time only until the count reaches 2. Example: after a reset,
            // replies 1 and 2 (count 0, 1) update the progress and reply 3 (count 2) does not.
            if(mCallbackCount < 2){
                sendUpdatePlayTimeMsg(songLen, songPos);
            }
            mCallbackCount++;
        }

        // mRetPlayState remembers the last status seen here. A change posts an immediate refresh
        // unless one is already queued, for example the delayed one from the playback event, so
        // views are not told twice.
        if (mRetPlayState != playStatus) {
            if (!mHandler.hasMessages(MSG_ID_UPDATE_PLAY_PAUSE)) {
                mHandler.sendEmptyMessage(MSG_ID_UPDATE_PLAY_PAUSE);
            }
            mRetPlayState = playStatus;
        }
    }

    @Override
    public void onAvrcpEventPlaybackStatusChanged(String address, byte playStatus) {
        // Unlike retAvrcpPlayStatus, this event carries no timing, so it only updates the flag and
        // the counter.
        if (1 == playStatus) {
            mIsA2dpPlaying = true;
            mCallbackCount = 0;
        } else {
            mIsA2dpPlaying = false;
        }
        // mCurPlayState is tracked apart from mRetPlayState. On a change any queued refresh is
        // replaced by one 200 ms later, so quick toggles collapse into one update that reads
        // mIsA2dpPlaying when it is delivered.
        if (mCurPlayState != playStatus) {
            mHandler.removeMessages(MSG_ID_UPDATE_PLAY_PAUSE);
            mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_PLAY_PAUSE, 200);
            mCurPlayState = playStatus;
        }
    }

    public A2dpPresenter(Context context) {
        super(context);
        Trace.i("BT:BP:Call:" + TAG, "---A2dpPresenter,OnCreate()---");
        mContext = context;
        mA2dpViews = new HashSet<IA2dpContract.IA2DpView>();
        // The shared controller's service is started on first use, so later calls through
        // BluetoothController.getInstance() have a running service.
        if (!BluetoothController.getInstance().isServiceRunning()) {
            BluetoothController.getInstance().onServiceCreated(mContext);
        }
    }

    @Override
    public void init() {
        Trace.i("BT:BP:Call:" + TAG, "---init()---");
        // The superclass initialises first; the observers registered next stay active until
        // onViewRemove calls stopObserving.
        super.init();
        startObserving();
    }

    @Override
    public void update() {
        Trace.i("BT:BP:Call:" + TAG, "----update()----");
        // Listeners are registered before the state is read, so a change arriving just after the
        // read is still delivered through the callbacks.
        registerA2dpCallbackListener();
        registerServiceListener();

        initState(mBTServiceManagerDP.isConnected());
    }

    /**
     * Does nothing when the service is not connected; otherwise it reloads the cached state from
     * the service and re-requests everything the views display.
     */
    private void initState(boolean isConnected) {
        if (isConnected) {
            mCallbackCount = 0;
            mCurA2dpState = mBTServiceManagerDP.getA2dpCurrentState(null);
            // The queued action reports isA2dpConnected as read when handleMessage runs, not now.
            mHandler.removeMessages(MSG_ID_A2DP_ACTION);
            mHandler.sendEmptyMessage(MSG_ID_A2DP_ACTION);
            Trace.i("BT:BP:Call:" + TAG, "----initState() isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null) + " ; isAvrcpConnected=" + mBTServiceManagerDP.isAvrcpConnected(null));
            if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
                mIsA2dpPlaying = mBTServiceManagerDP.isA2dpPlaying();
                // Seeding mRetPlayState from the live flag stops the first play-status reply from
                // posting a redundant refresh. Example: playing gives mRetPlayState 1, so a reply
                // with status 1 posts nothing further.
                mRetPlayState = mIsA2dpPlaying ? 1 : 0;
                Trace.i("BT:BP:Call:" + TAG, "----initState() mIsA2dpPlaying=" + mIsA2dpPlaying + "; mRetPlayState=" + mRetPlayState);
                if (!mHandler.hasMessages(MSG_ID_UPDATE_PLAY_PAUSE)) {
                    mHandler.sendEmptyMessage(MSG_ID_UPDATE_PLAY_PAUSE);
                }
                BluetoothController.getInstance().reqAvrcpPlayStatus();
                mBTServiceManagerDP.reqAvrcpGetCapabilitiesSupportEvent(null);
                mBTServiceManagerDP.reqAvrcpUpdateSongStatus();
                mBTServiceManagerDP.reqAvrcpGetElementAttributesPlaying(null);
                // The play mode goes to the views at once on this thread instead of through
                // mHandler.
                notifyPlayMode(mBTServiceManagerDP.getAvrcpPlayMode());
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        Trace.i("BT:BP:Call:" + TAG, "handleMessage(), msg : " + msg.what);
        switch (msg.what) {
            case MSG_ID_UPDATE_PLAY_PAUSE:
                // The playing flag is read at delivery time, so a delayed refresh shows the latest
                // state rather than the state when it was posted.
                notifyPlayStatusChanged(mIsA2dpPlaying);
                break;

            case MSG_ID_UPDATE_CONNECTION_STATE:
                boolean state = false;
                // Same 140 threshold as onA2dpStateChanged; the notification below only logs.
                if (msg.arg1 >= 140) {
                    state = true;
                }
                Trace.i("BT:BP:Call:" + TAG, "handleMessage(), state : " + state);
                notifyA2DPConnectionStatusChanged(state);
                break;

            case MSG_ID_A2DP_ACTION:
                Trace.i(TAG, "----handleMessage() isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null));
                notifyA2DPConnectionStatusChanged(mBTServiceManagerDP.isA2dpConnected(null));
                break;

            case MSG_ID_UPDATE_SONG_TIME:
                // The Bundle comes from sendUpdatePlayTimeMsg and its keys must match the ones
                // written there.
                Bundle bundle = (Bundle) msg.obj;
                long songLen = bundle.getLong("songLen");
                long songPos = bundle.getLong("songPos");
                updateProgressChanged(songLen, songPos);
                break;

            case MSG_ID_UPDATE_SONG_NEXT:
                // Posted 500 ms after the Settings observer fires.
                notifySwcNext();
                break;

            case MSG_ID_UPDATE_SONG_PREV:
                notifySwcPrev();
                break;

            default:
                break;
        }
    }

    @Override
    public void setView(IA2dpContract.IA2DpView view) {
        Trace.i("BT:BP:Call:" + TAG, "setView()");
        // Null and an already registered view are ignored; registering a view sets up no
        // listeners, which update does.
        if (null != view && !mA2dpViews.contains(view)) {
            mA2dpViews.add(view);
        }
    }

    @Override
    public void removeView(IA2dpContract.IA2DpView view) {
        Trace.i("BT:BP:Call:" + TAG, "removeView()");
        // The superclass handles the view first. Teardown then runs whenever the set is empty
        // afterwards, which includes a null or unknown view passed while no views are registered.
        super.removeView(view);

        if (null != view && mA2dpViews.contains(view)) {
            mA2dpViews.remove(view);
        }
        if (mA2dpViews.size() == 0) {
            onViewRemove();
        }
    }

    @Override
    public boolean isBtMusicPlaying() {
        Trace.i("BT:BP:Call:" + TAG, "isBtMusicPlaying() mIsA2dpPlaying=" + mIsA2dpPlaying);
        return mIsA2dpPlaying;
    }

    /*
     * 蓝牙音乐：上一曲
     */
    @Override
    public boolean playPrevious() {
        Trace.i("BT:BP:Call:" + TAG, "playPrevious()");
        boolean result = false;
        // When the inherited check with argument 150 returns true, the command is dropped and
        // false is returned.
        if (!checkIsOperation2Quikely(150)) {
            Trace.i("BT:BP:Call:" + TAG, "----playPrevious() isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null) + " ; isAvrcpConnected=" + mBTServiceManagerDP.isAvrcpConnected(null));
            if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
                // Clears the user-pause mark and requests the Bluetooth audio source before
                // sending the skip, then unmutes; only the reqAvrcpBackward result is returned.
                BluetoothController.getInstance().setPauseByUser(false);
                BluetoothBPContainer.getInstance(mContext).getSourceDepand().requestBTAudioSource(false);
                result = mBTServiceManagerDP.reqAvrcpBackward(mBTServiceManagerDP.getA2dpConnectedDeviceAddress());
                BluetoothController.getInstance().setMediaUnMute();
            }
        }
        return result;
    }

    /*
     * 蓝牙音乐：下一曲
     */
    @Override
    public boolean playNext() {
        Trace.i("BT:BP:Call:" + TAG, "playNext()");
        boolean result = false;
        // Same debounce and connection gate as playPrevious; only the skip direction differs.
        if (!checkIsOperation2Quikely(150)) {
            Trace.i("BT:BP:Call:" + TAG, "----playNext() isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null) + " ; isAvrcpConnected=" + mBTServiceManagerDP.isAvrcpConnected(null));
            if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
                BluetoothController.getInstance().setPauseByUser(false);
                BluetoothBPContainer.getInstance(mContext).getSourceDepand().requestBTAudioSource(false);
                result = mBTServiceManagerDP.reqAvrcpForward(mBTServiceManagerDP.getA2dpConnectedDeviceAddress());
                BluetoothController.getInstance().setMediaUnMute();
            }
        }
        return result;
    }

    @Override
    public boolean playOrPause() {
        Trace.i("BT:BP:Call:" + TAG, "playOrPause(), A2DP state : " + mBTServiceManagerDP.isA2dpConnected(null));
        boolean result = false;
        // result is never assigned in this method, so callers get false whichever branch runs.
        if (checkIsOperation2Quikely(10)) {
            Trace.e("BT:BP:Call:" + TAG, "a2dp presenter checkIsOperation2Quikely!!");
            return result;
        }
        Trace.i("BT:BP:Call:" + TAG, "----playOrPause() isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null) + " ; isAvrcpConnected=" + mBTServiceManagerDP.isAvrcpConnected(null));
        if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
            Trace.i("BT:BP:Call:" + TAG, "----playOrPause() isBtMusicPlaying=" + isBtMusicPlaying());

            // The toggle follows the cached flag, so it can lag behind the remote until the next
            // status callback arrives.
            if (isBtMusicPlaying()) {
                // The pause is marked as user-initiated before pausing; the play branch clears the
                // mark, asks for the audio source and unmutes, in the same order as play().
                BluetoothController.getInstance().setPauseByUser(true);
                BluetoothController.getInstance().pauseMusic();
            } else {
                BluetoothController.getInstance().setPauseByUser(false);
                BluetoothBPContainer.getInstance(mContext).getSourceDepand().requestBTAudioSource(false);
                BluetoothController.getInstance().playMusic();
                BluetoothController.getInstance().setMediaUnMute();
            }
        }
        return result;
    }

    @Override
    public boolean play() {
        boolean result = false;
        if (checkIsOperation2Quikely(10)) {
            return result;
        }
        Trace.i("BT:BP:Call:" + TAG, "----play() isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null) + " ; isAvrcpConnected=" + mBTServiceManagerDP.isAvrcpConnected(null));
        // Same steps as the play branch of playOrPause, without consulting the cached flag.
        if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
            BluetoothController.getInstance().setPauseByUser(false);
            BluetoothBPContainer.getInstance(mContext).getSourceDepand().requestBTAudioSource(false);
            BluetoothController.getInstance().playMusic();
            BluetoothController.getInstance().setMediaUnMute();
        }
        return result;
    }

    @Override
    public boolean pause() {
        boolean result = false;
        if (checkIsOperation2Quikely(10)) {
            return result;
        }
        Trace.i("BT:BP:Call:" + TAG, "----play() isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null) + " ; isAvrcpConnected=" + mBTServiceManagerDP.isAvrcpConnected(null));
        // Marks the pause as user-initiated; unlike play, it neither requests the audio source nor
        // unmutes.
        if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
            BluetoothController.getInstance().setPauseByUser(true);
            BluetoothController.getInstance().pauseMusic();
        }
        return result;

    }

    @Override
    public void startEQ() {
        Trace.i(TAG, "----startEQ()----");
        BluetoothBPContainer.getInstance(mContext).getSourceDepand().startEQ();
    }

    /**
     * Undoes update and init: both listeners are unregistered, every queued message including
     * delayed ones is dropped, and the observers are removed.
     */
    private void onViewRemove() {
        Trace.i("BT:BP:Call:" + TAG, "---onViewRemove()---");
        unRegisterA2dpCallbackListener();
        unregisterServiceListener();
        mHandler.removeCallbacksAndMessages(null);
        stopObserving();
    }

    /**
     * Each call posts its own message immediately with no de-duplication, so every qualifying
     * status reply produces one progress update.
     */
    private void sendUpdatePlayTimeMsg(long songLen, long songPos) {
        Message msg = Message.obtain();
        msg.what = MSG_ID_UPDATE_SONG_TIME;
        Bundle bundle = new Bundle();
        bundle.putLong("songLen", songLen);
        bundle.putLong("songPos", songPos);
        msg.obj = bundle;
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on the caller's thread and holds the set's lock while each view updates.
     */
    private void notifyID3Info(String title, String artist, String album) {
        synchronized (mA2dpViews) {
            for (IA2dpContract.IA2DpView view : mA2dpViews) {
                view.updateId3Info(title, artist, album);
            }
        }
    }

    private void updateProgressChanged(long len, long time) {
        // Negative values are clamped to 0. Example: len -1, time 5000 calls updateSongTime(5000,
        // 0); note the views take time first.
        if (0 > len) {
            len = 0;
        }
        if (0 > time) {
            time = 0;
        }
        synchronized (mA2dpViews) {
            for (IA2dpContract.IA2DpView view : mA2dpViews) {
                view.updateSongTime(time, len);
            }
        }
    }

    /**
     * Only logs; no view is told about connection changes.
     */
    private void notifyA2DPConnectionStatusChanged(boolean state) {
        Trace.i("BT:BP:Callback:" + TAG, "----notifyA2DPConnectionStatusChanged() state=" + state);
    }

    /**
     * The state argument is the value read in handleMessage; each view gets the same value.
     */
    private void notifyPlayStatusChanged(boolean state) {
        Trace.i("BT:BP:Callback:" + TAG, "notifyPlayStatusChanged(), mIsA2dpPlaying : " + mIsA2dpPlaying + ", isPlaying : " + state);
        synchronized (mA2dpViews) {
            for (IA2dpContract.IA2DpView view : mA2dpViews) {
                view.updatePlayState(state);
            }
        }
    }

    /**
     * Called from initState on whatever thread invoked it.
     */
    private void notifyPlayMode(int mode) {
        Trace.i("BT:BP:Callback:" + TAG, "notifyPlayMode(), mode : " + mode);
        synchronized (mA2dpViews) {
            for (IA2dpContract.IA2DpView view : mA2dpViews) {
                view.updatePlayMode(mode);
            }
        }
    }

    /**
     * Reached only through MSG_ID_UPDATE_SONG_NEXT, posted by NextContentObserver.
     */
    private void notifySwcNext() {
        Trace.i("BT:BP:Callback:" + TAG, "notifySwcNext()");
        synchronized (mA2dpViews) {
            for (IA2dpContract.IA2DpView view : mA2dpViews) {
                view.notifySwcNext();
            }
        }
    }

    /**
     * Reached only through MSG_ID_UPDATE_SONG_PREV, posted by PrevContentObserver.
     */
    private void notifySwcPrev() {
        Trace.i("BT:BP:Callback:" + TAG, "notifySwcPrev()");
        synchronized (mA2dpViews) {
            for (IA2dpContract.IA2DpView view : mA2dpViews) {
                view.notifySwcPrev();
            }
        }
    }

    @Override
    public void startBTSetting() {
        Trace.i(TAG, "----startBTSetting()----");
        BluetoothBPContainer.getInstance(mContext).getSourceDepand().startBTSetting();
    }

    @Override
    public void updateID3Info() {
        Trace.i("BT:BP:Call:" + TAG, "----updateID3Info() isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null) + " ; isAvrcpConnected=" + mBTServiceManagerDP.isAvrcpConnected(null));
        // Only sends the request; the metadata reaches the views later through
        // retAvrcpElementAttributesPlaying.
        if (isA2dpConnected() && mBTServiceManagerDP.isAvrcpConnected(null)) {
            mBTServiceManagerDP.reqAvrcpGetElementAttributesPlaying(null);
        }
    }

    @Override
    public int getAvrcpPlayMode() {
        Trace.i("BT:BP:Call:" + TAG, "getAvrcpPlayMode()");
        // Read straight from the service on each call, with nothing cached here.
        int mode = mBTServiceManagerDP.getAvrcpPlayMode();
        Trace.i("BT:BP:Call:" + TAG, "----getAvrcpPlayMode() mode=" + mode);
        return mode;
    }

    @Override
    public boolean setAvrcpPlayMode(int mode) {
        Trace.i("BT:BP:Call:" + TAG, "setAvrcpPlayMode() mode=" + mode);
        boolean result = false;
        if (!checkIsOperation2Quikely(150)) {
            Trace.i("BT:BP:Call:" + TAG, "----setAvrcpPlayMode() isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null) + " ; isAvrcpConnected=" + mBTServiceManagerDP.isAvrcpConnected(null));
            if (mBTServiceManagerDP.isA2dpConnected(null) && mBTServiceManagerDP.isAvrcpConnected(null)) {
                // Modes 1 to 4 are sent as given. Example: mode 0 with the current mode 4 sends 1.
                if (mode >= 1 && mode <= 4) {
                    result = mBTServiceManagerDP.setAvrcpPlayMode(mode);
                } else {
                    // an out-of-range mode cycles to the next one: 1 -> 2 -> 3 -> 4 -> 1
                    Trace.i("BT:BP:Call:" + TAG, "----setAvrcpPlayMode() curMode=" + mBTServiceManagerDP.getAvrcpPlayMode());
                    int curMode = mBTServiceManagerDP.getAvrcpPlayMode();
                    switch (curMode) {
                        case 1:
                            result = mBTServiceManagerDP.setAvrcpPlayMode(2);
                            break;

                        case 2:
                            result = mBTServiceManagerDP.setAvrcpPlayMode(3);
                            break;

                        case 3:
                            result = mBTServiceManagerDP.setAvrcpPlayMode(4);
                            break;

                        case 4:
                            result = mBTServiceManagerDP.setAvrcpPlayMode(1);
                            break;

                        // A current mode outside 1 to 4 sends nothing and the method returns
                        // false.
                        default:
                            break;
                    }
                }
            }

        }
        return result;
    }

    @Override
    public void startEQ(Map<String, String> map) {
        Trace.i(TAG, "----startEQ() map=" + map);
        BluetoothBPContainer.getInstance(mContext).getSourceDepand().startEQ(map);
    }

    @Override
    public void setA2dpViewOnResume(boolean flag){
        // Forwards the flag to the shared controller; this presenter keeps no copy.
        BluetoothController.getInstance().setA2dpViewOnResume(flag);
    }

    /**
     * Called from update, and paired with unregisterServiceListener in onViewRemove using the same
     * listener instance.
     */
    protected void registerServiceListener() {
        mBTServiceManagerDP.registerServiceCallBackListener(mServiceCallbackListener);
    }

    protected void unregisterServiceListener() {
        mBTServiceManagerDP.unRegisterServiceBackListener(mServiceCallbackListener);
    }

    /**
     * Field initialised in declaration order, after the observers; it is handed to the service in
     * registerServiceListener.
     */
    private IBluetoothServiceCallbackListener mServiceCallbackListener = new BaseBluetoothServiceCallbackListener() {

        @Override
        public void onServiceReady(int profilesEnable) {
            Trace.i("BT:BP:Receive:" + TAG, "---onServiceReady() profilesEnable : " + profilesEnable);
            // Only 110 starts initialisation. Any other value reaches initState(false), which
            // does nothing.
            boolean isReady = profilesEnable == 110;
            initState(isReady);
        }
    };

    /**
     * Passing mHandler makes onChange run on the handler's looper. Each change posts its own
     * delayed message, so two changes inside 500 ms give two notifySwcNext calls.
     */
    class NextContentObserver extends ContentObserver {
        public NextContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----NextContentObserver.onChange() selfChange=" + selfChange);
            mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_SONG_NEXT, 500);
        }
    }

    /**
     * Mirror of NextContentObserver for the previous-track key, with the same 500 ms delay.
     */
    class PrevContentObserver extends ContentObserver {
        public PrevContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----PrevContentObserver.onChange() selfChange=" + selfChange);
            mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_SONG_PREV, 500);
        }
    }

    /**
     * With notifyForDescendants false, only changes to exactly these two Settings.System URIs
     * trigger the observers.
     */
    void startObserving() {
        final ContentResolver resolver = mContext.getContentResolver();
        resolver.registerContentObserver(Settings.System
                        .getUriFor("BLUETOOTH_A2DP_NEXT"), false,
                mNextObserver);
        resolver.registerContentObserver(Settings.System
                        .getUriFor("BLUETOOTH_A2DP_PREV"), false,
                mPrevObserver);
    }

    /**
     * Called only from onViewRemove, once the last view is gone.
     */
    void stopObserving() {
        mContext.getContentResolver().unregisterContentObserver(mNextObserver);
        mContext.getContentResolver().unregisterContentObserver(mPrevObserver);
    }
}
