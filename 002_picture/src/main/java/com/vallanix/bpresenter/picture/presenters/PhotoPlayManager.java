/*
 * Runs the photo source as one shared object. It tracks mounted storage ports and the picture list
 * cached for each one. It drives slideshow playback through PlayManager, persists the last-played
 * state, and sends results to the window view and to the list, play and message presenters. A
 * scanner callback records a port and requests a list build. The build runs on a background
 * HandlerThread, stores the list per port, and posts back to the main looper, where updateView
 * chooses a no-file message or the default list or play screen. Key, reverse, ACC, parking and
 * source-UI callbacks are registered in initListener and map onto next/prev, pause, resume and
 * finish. Some messages arm a timer that releases the source after a configurable delay.
 */
package com.vallanix.bpresenter.picture.presenters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vallanix.bpresenter.picture.PictureBPContainer;
import com.vallanix.bpresenter.picture.bean.LastMemory;
import com.vallanix.bpresenter.picture.callbacks.IPlayCallBack;
import com.vallanix.bpresenter.picture.contracts.IPictureWndManagerContract;
import com.vallanix.bpresenter.picture.utils.DeviceUtils;
import com.vallanix.bpresenter.picture.utils.LastMemoryUtils;
import com.vallanix.bpresenter.picture.utils.ListManager;
import com.vallanix.bpresenter.picture.utils.PlayManager;
import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.common.picture.constant.Constant;
import com.vallanix.commontools.AutoTestConstantsDef;
import com.vallanix.commontools.KeyConstantsDef;
import com.vallanix.commontools.MediaConstants;
import com.vallanix.commontools.SourceConstantsDef;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.picture.PictureFPContainer;
import com.vallanix.fpresenter.picture.interfaces.IBackCar;
import com.vallanix.fpresenter.picture.interfaces.IKeyAction;
import com.vallanix.fpresenter.picture.interfaces.IMediaScanner;
import com.vallanix.fpresenter.picture.interfaces.ISource;
import com.vallanix.fpresenter.picture.interfaces.ISpeech;
import com.vallanix.fpresenter.picture.interfaces.ISystem;
import com.vallanix.fpresenter.picture.listeners.IAccStatusDependListener;
import com.vallanix.fpresenter.picture.listeners.IAutoTestDependListener;
import com.vallanix.fpresenter.picture.listeners.IFBackCarListener;
import com.vallanix.fpresenter.picture.listeners.IFSourceUIFinishListener;
import com.vallanix.fpresenter.picture.listeners.IFilesStateChangedListener;
import com.vallanix.fpresenter.picture.listeners.IKeyDependListener;
import com.vallanix.fpresenter.picture.listeners.IParkingStatusDependListener;
import com.vallanix.fpresenter.picture.listeners.ISpeechListener;
import com.vallanix.proxy.service.IVallanixServiceConnectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lazily created singleton that is also PlayManager's callback target, so playback position and
 * state changes come back through onStateChanged.
 */
@SuppressWarnings("FieldCanBeLocal")
public class PhotoPlayManager implements IPlayCallBack, IPictureWndManagerContract.IPresenter {
    private static String TAG = PhotoPlayManager.class.getSimpleName();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile PhotoPlayManager instance = null;
    /**
     * Working list for browsing and playback; it is replaced by worker-thread builds,
     * setCurrentDevice, playFromList and updateList, and may become null if setCurrentDevice picks
     * a port not yet in mListMap.
     */
    private List<ListItem> mList;
    private int mPosition;
    /**
     * Last message or loading type passed to showMessage or showLoading, or set by a scan end;
     * getMsgType returns it.
     */
    private Constant.MSG_TYPE mLoadingType;
    private int mMediaTypeAudio;
    private int mMediaTypeUI;
    /**
     * 放置   播放界面 or  列表界面
     */
    private String mFragmentFrag;
    /**
     * Per-port cache of built lists: a missing key means no build has finished for that port yet,
     * while an empty list means the build finished with no items; several no-file decisions depend
     * on this difference.
     */
    private Map<MediaConstants.STORAGE_PORT, List<ListItem>> mListMap;
    private String mCurrentDeviceID;
    /**
     * Live selection, STORAGE_ALL until a scan end or setCurrentDevice picks a port; differs from
     * the selected storage stored in mMemory that getCurrentStorage returns.
     */
    private MediaConstants.STORAGE_PORT mCurrentSelectUsbPort;
    /**
     * Ports in the order they were first reported; existDeviceInUnmounted falls back to the last
     * entry, the most recently added port.
     */
    private List<MediaConstants.STORAGE_PORT> mMountedPortList;
    private PlayManager mPlayManager;
    private PhotoListPresenter.LIST_TYPE mListItemType;
    private boolean mIsOnlyShowPlayViewFlag;
    /**
     * Background thread that builds lists from storage so that ListManager scanning stays off the
     * main thread.
     */
    private HandlerThread mPlayListThread;
    private Handler mPlayListHandler;
    /**
     * Worker message that builds a port's list; MSG_PLAY_LIST_READY is the main-thread reply that
     * refreshes the view.
     */
    private final int MSG_PLAY_LIST_INIT = 1;
    private final int MSG_PLAY_LIST_READY = 2;
    /**
     * Default display time in milliseconds (3 s) before an exit timer fires; used when
     * mMapShowTime has no entry for a message type.
     */
    private static final int TIMER_MSG_SHOW = 3 * 1000;
    /**
     * Raw map from Constant.MSG_TYPE to display time in milliseconds; makeSchedule casts each
     * value to int, so values must be Integer.
     */
    private HashMap mMapShowTime;
    /**
     * Last-played state (path, type, storage, play flag) that saveLastMemory persists and
     * updateLastMemory reloads through LastMemoryUtils.
     */
    private LastMemory mMemory;
    PictureBPContainer mPictureBPContainer;
    IMediaScanner mIMediaScanner;
    ISource mISource;
    ISystem mISystem;
    IKeyAction mIKeyAction;
    IBackCar mIBackCar;
    ISpeech mISpeech;
    private Context mContext;
    private String mPath;
    private Timer mShowMessageTimer;
    private Handler mMainHandler;
    /**
     * Slideshow interval last given to playOrPause or changePlayTime; recoveryState reuses it, and
     * it stays 0 if neither was called.
     */
    private long mInterval;


    /**
     * Starts at 0, which fileScanEnd handles like 1 and fileScanStart handles like any value other
     * than 1.
     */
    private int mScanState = 0;

    IPictureWndManagerContract.IView mView;
    private PhotoListPresenter mPhotoListPresenter;
    private PhotoPlayPresenter mPhotoPlayPresenter;
    private MessagePresenter mMessagePresenter;

    public void setListType(PhotoListPresenter.LIST_TYPE itemType) {
        Trace.i(TAG, "setListType: " + itemType);
        mListItemType = itemType;
    }

    public PhotoListPresenter.LIST_TYPE getListType() {
        Trace.i(TAG, "getListType: " + mListItemType);
        return mListItemType;
    }

    public List<ListItem> getList() {
        return mList;
    }

    /**
     * Records the chosen item as the last memory before changing the position, so a restart
     * resumes on this file.
     */
    public void setPosition(int position) {
        Trace.i(TAG, "setPosition: " + position);

        // Out-of-range input does nothing: with a 5-item list, position 5 or -1 returns and leaves
        // mPosition and the memory unchanged.
        if (mList==null || mList.size() == 0 || position >= mList.size() || position < 0)
            return;
        mMemory.setFilePath(mList.get(position).getFilePath());
        mMemory.setFileType(mList.get(position).getType());
        mMemory.setSelectStorage(mCurrentSelectUsbPort);
        saveLastMemory();
        mPosition = position;
        if (mPlayManager != null) {
            Trace.i(TAG, "setPosition: mPlayManager != null");
            // Hands the whole list and start index to the player, which then reports back through
            // onStateChanged.
            mPlayManager.setPlayList(mList, position);
        }
    }

    /**
     * Replaces the working list before checking it, so an empty or null list still becomes mList
     * even though nothing is shown.
     */
    public void playFromList(int index, List<ListItem> list) {
        Trace.i(TAG, "playFromList: " + index);
        mList = list;
        if (mList==null || mList.size()==0)
            return;
        // setPosition runs before showPlay so the play screen opens on the chosen item.
        setPosition(index);
        if (mView!=null)
            mView.showPlay();
    }

    List<ListItem> playList = new ArrayList<>();
    /**
     * Returns the shared playList field, cleared and refilled with the items of type 1 on each
     * call, so earlier results change too; mList must not be null.
     */
    private List<ListItem> getPlayList() {
        playList.clear();
        for (ListItem item : mList) {
            if (item.getType() == 1) playList.add(item);
        }
        return playList;
    }

    public int getPosition() {
        Trace.i(TAG, "getPosition: " + mPosition);
        return mPosition;
    }
    /**
     * Private so that getInstance is the only way to create it; it sets list-screen defaults, an
     * empty cache and STORAGE_ALL as the selection.
     */
    private PhotoPlayManager() {
        mPlayManager = new PlayManager();
        mFragmentFrag = "list";//默认列表界面
        mListItemType = PhotoListPresenter.LIST_TYPE.PIC_FILE;
        mIsOnlyShowPlayViewFlag = false;
        mList = new ArrayList<>();
        mPosition = 0;
        mMemory = new LastMemory();
        mListMap = new HashMap<>();
        mCurrentDeviceID = "";
        mCurrentSelectUsbPort = MediaConstants.STORAGE_PORT.STORAGE_ALL;
        mMountedPortList = new LinkedList<>();
        // mContext is still null on a new instance, so this keeps the fresh LastMemory;
        // sourceStart reloads the saved one later.
        updateLastMemory();
        mLoadingType = Constant.MSG_TYPE.MSG_LOADING;
        initDefaultMsgShowTime();
        // Must run before any scan callback, since intPlayList drops requests while
        // mPlayListHandler is null.
        initPlayListThread();
        // Registered last, after the handlers exist, because player callbacks can trigger display
        // and list updates.
        mPlayManager.setPlayCallBack(this);
    }

    /**
     * Gives no-device, no-file and unmounted messages the 3000 ms default; MSG_FILE_UNSUPPORTED
     * has no entry and falls back to TIMER_MSG_SHOW in makeSchedule.
     */
    private void initDefaultMsgShowTime() {
        Trace.i(TAG, "initDefaultMsgShowTime");
        HashMap map = new HashMap();
        map.put(Constant.MSG_TYPE.MSG_NO_DEVICE, TIMER_MSG_SHOW);

        map.put(Constant.MSG_TYPE.MSG_NO_FILE, TIMER_MSG_SHOW);

        map.put(Constant.MSG_TYPE.MSG_UNMOUNTED, TIMER_MSG_SHOW);
        setShowTimeMap(map);

    }

    /**
     * Replaces the whole map; a null argument is ignored and keeps the previous times.
     */
    public void setShowTimeMap(HashMap map) {
        Trace.i(TAG, "setShowTimeMap: map = " + map);
        if (map != null)
            mMapShowTime = map;

    }

    /**
     * Overrides one message's display time in milliseconds, e.g. setMsgShowTime(MSG_NO_FILE, 5000)
     * makes a no-file exit wait 5 s.
     */
    public void setMsgShowTime(Constant.MSG_TYPE type, int time) {
        Trace.i(TAG, "[setMsgShowTime]: " + type + "[time]: " + time);
        if (mMapShowTime != null) {
            mMapShowTime.put(type, time);
        }
    }


    /**
     * Builds two handlers: one on the worker thread that loads lists, and one on the main looper
     * that updates the view once a list is ready.
     */
    private void initPlayListThread() {
        mPlayListThread = new HandlerThread("photo-play-list-thread");
        mPlayListThread.start();
        mPlayListHandler = new Handler(mPlayListThread.getLooper()) {
            @Override
            public void handleMessage( Message msg ) {
                switch (msg.what) {
                    case MSG_PLAY_LIST_INIT:
                        updatePlayList((MediaConstants.STORAGE_PORT) msg.obj);
                        break;
                }
            }
        };
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage( Message msg ) {
                switch (msg.what) {
                    case MSG_PLAY_LIST_READY:
                        updateView((MediaConstants.STORAGE_PORT) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * Runs on the worker thread: builds the port's list, makes it the working list, caches it,
     * then posts MSG_PLAY_LIST_READY so updateView runs on the main thread.
     */
    private void updatePlayList(MediaConstants.STORAGE_PORT storage) {
        mList = ListManager.getListFromStorage(storage);

        Trace.i(TAG, "updatePlayList: storage: " + storage + " size: " + mList.size());
        mListMap.put(storage, mList);
        if (mMainHandler == null)
            return;
        Message msg = mMainHandler.obtainMessage();
        msg.what = MSG_PLAY_LIST_READY;
        msg.obj = storage;
        mMainHandler.sendMessage(msg);
    }


    /**
     * Decides what the screen shows once a list build finishes; only an empty list, with a device
     * present and no storage still scanning, can lead to a no-file message.
     */
    private void updateView(MediaConstants.STORAGE_PORT storage) {
        Trace.i(TAG, "updateView: storage:　" + storage + " ,mView: " + mView);

        if (null != mView) {
            // With two storages mounted, no-file is shown only when the other port's list is
            // already built and also empty; if it is not built yet, the default view appears
            // instead.
            if (mList.size() == 0) {
                if (DeviceUtils.hasDevice()) {
                    if (!DeviceUtils.isScanningFile(MediaConstants.STORAGE_PORT.STORAGE_ALL)) {
                        //如果只有一个存储器
                        if (getCurrentMountedList().size() == 1) {
                            getInstance().hideLoading();
                            showMessage( Constant.MSG_TYPE.MSG_NO_FILE);
                            return;
                        }
                        //如果车机挂载两个存储器
                        if (getCurrentMountedList().size() == 2) {
                            for (int i = 0; i < getCurrentMountedList().size(); i++) {
                                MediaConstants.STORAGE_PORT port = getCurrentMountedList().get(i);
                                if (!port.equals(storage) && mListMap.get(port) != null) {
                                    if (mListMap.get(port).size() == 0) {
                                        getInstance().hideLoading();
                                        showMessage( Constant.MSG_TYPE.MSG_NO_FILE);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached for a non-empty list, a missing view, a still-running scan, or a second storage
        // that has files.
        getInstance().hideLoading();
        if (mView != null)
            showDefaultView();
        // Clears the remembered file type after every list rebuild that does not end in a no-file
        // message.
        mMemory.setFileType(0);
    }

    /**
     * 显示默认view
     */
    private void showDefaultView() {
        // mFragmentFrag equal to "list" opens the list screen; any other value opens the play
        // screen. Both registered presenters are then refreshed.
        Trace.i(TAG, "showDefaultView: " + mFragmentFrag);
        if ("list".equals(mFragmentFrag))
            mView.showList();
        else
            mView.showPlay();
        if (mPhotoListPresenter != null) {
            mPhotoListPresenter.update();
        }

        if (mPhotoPlayPresenter != null) {
            mPhotoPlayPresenter.update();
        }
    }

    public void setIsOnlyShowPlayViewFlag(boolean flag) {
        Trace.i(TAG, "setIsOnlyShowPlayViewFlag: flag ： " + flag);
        mIsOnlyShowPlayViewFlag = flag;
    }

    public void saveParentPath(String path) {
        Trace.i(TAG, "saveParentPath: path: " + path);
        mPath = path;
    }

    public String getParentPath() {
        Trace.i(TAG, "getParentPath: mPath: " + mPath);
        return mPath;
    }

    /**
     * Lazily creates the singleton with double-checked locking; the inner check stops two racing
     * threads from each building an instance.
     */
    public static PhotoPlayManager getInstance() {
        if (instance == null) {
            synchronized (PhotoPlayManager.class) {
                if (instance == null) {
                    instance = new PhotoPlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * For each service proxy that is not yet connected, it adds a connection listener that only
     * logs and starts a connection. Callbacks are registered whether or not the proxy is
     * connected. Must run before sourceStop, which unregisters them and reads mISystem.
     */
    public void initListener( Context context ) {

        mPictureBPContainer = PictureBPContainer.getInstance( context );
        mIMediaScanner = mPictureBPContainer.getIMediaScanner();
        if( !mIMediaScanner.isConnected() ) {
            mIMediaScanner.registerServiceConnectionListener( new IVallanixServiceConnectionListener() {
                @Override
                public void onServiceConnectionChanged( boolean connected ) {
                    Trace.i( TAG, "mIMediaScanner onServiceConnectionChanged:" + connected );
                }
            } );
            mIMediaScanner.connectServiceUseServiceManager();
        }
        mIMediaScanner.registerMediaScannerCallBack(mIFilesStateChangedListener);
        mISource = mPictureBPContainer.getISource();
        if( !mISource.isConnected() ) {
            mISource.registerServiceConnectionListener( new IVallanixServiceConnectionListener() {
                @Override
                public void onServiceConnectionChanged( boolean connected ) {
                    Trace.i( TAG, "mISource onServiceConnectionChanged:" + connected );
                }
            } );
            mISource.connectServiceUseServiceManager();
        }
        mISource.setSourceUIFinishListener(mIFSourceUIFinishListener);

        mISystem = mPictureBPContainer.getIACC();
        // The system proxy gets no connection check; ACC and parking listeners are registered
        // straight away.
        mISystem.registerAccDepandListener(mIAccStatusDependListener);
        mISystem.registerParkingDependListener(mIParkingStatusDependListener);


        mIKeyAction = mPictureBPContainer.getIKeyAction();
        if( !mIKeyAction.isConnected() ) {
            mIKeyAction.registerServiceConnectionListener( new IVallanixServiceConnectionListener() {
                @Override
                public void onServiceConnectionChanged( boolean connected ) {
                    Trace.i( TAG, "mISourceUIFinish onServiceConnectionChanged:" + connected );
                }
            } );
            mIKeyAction.connectServiceUseServiceManager();
        }
        mIKeyAction.registerKeyDepandListener( mIKeyDependListener );


        mIBackCar = mPictureBPContainer.getIBackCar();
        if( !mIBackCar.isConnected() ) {
            mIBackCar.registerServiceConnectionListener( new IVallanixServiceConnectionListener() {
                @Override
                public void onServiceConnectionChanged( boolean connected ) {
                    Trace.i( TAG, "mISourceUIFinish onServiceConnectionChanged:" + connected );
                }
            } );
            mIBackCar.bindService();
        }
        mIBackCar.setBackCarStatusListener(mIFBackCarListener);
    }

    /**
     * Speech commands are accepted but do nothing; sourceStop removes this listener.
     */
    private ISpeechListener mISpeechListener = new ISpeechListener() {
        @Override
        public void play() {

        }

        @Override
        public void pause() {

        }

        @Override
        public void prev() {

        }

        @Override
        public void next() {

        }
    };


    /**
     * Maps hardware NEXT/PREV keys to slideshow steps, but only while the photo source is the
     * running source and the key is addressed to PHOTO.
     */
    private IKeyDependListener mIKeyDependListener = new IKeyDependListener() {
        @Override
        public void onKeyCall(SourceConstantsDef.MEDIA_SOURCE_ID sourceID, KeyConstantsDef.KeyType keyType, KeyConstantsDef.KeyState keyState
        ) {
            Trace.i( TAG, "---onKeyCall1---" );
            if (!PictureBPContainer.getInstance().getISource().isCurrentRunningSource()) {
                Trace.i(TAG, "onReceive: isCurrentRunningSource   false  ");
                return;
            }
            if (SourceConstantsDef.MEDIA_SOURCE_ID.PHOTO == sourceID) {
            } else {
                Trace.i(TAG, "SourceConstantsDef.MEDIA_SOURCE_ID.PHOTO != sourceID  = " + sourceID);
                return;
            }
            // Acts on release (PRESS_UP) or NONE, so a press-and-release steps once; other key
            // types are ignored.
            if (keyState.equals(KeyConstantsDef.KeyState.PRESS_UP) || keyState.equals(KeyConstantsDef.KeyState.NONE)) {
                Trace.i( TAG, "---keyType---" + keyType );
                if (keyType.equals( KeyConstantsDef.KeyType.NEXT )) {
                    PhotoPlayManager.getInstance().next();
                } else if (keyType.equals( KeyConstantsDef.KeyType.PREV )) {
                    PhotoPlayManager.getInstance().prev();
                }
            }
        }
    };

    /**
     * Reverse-camera events: interrupt pauses without recording the state, so recovery can resume
     * what was playing; stop pauses and records the paused state.
     */
    private IFBackCarListener mIFBackCarListener = new IFBackCarListener() {
        @Override
        public void notifyInterrupt() {
            interrupt();
        }

        @Override
        public void notifyRecovery() {
            recoveryState();
        }

        @Override
        public void notifyStop() {
            pause();
        }


        @Override
        public void notifyBackCarStatus(boolean reversing ) {

        }
    };

    /**
     * Auto-test hooks that report no current track and ignore changes; sourceStop unregisters it.
     */
    IAutoTestDependListener mIAutoTestDependListener = new IAutoTestDependListener() {
        @Override
        public int[] getCurTrack() {
            return new int[0];
        }

        @Override
        public void onTrackChange(int aFolderIndex, int aTrackIndex ) {

        }

        @Override
        public void onDVDOperateChange(AutoTestConstantsDef.AutoTestDVDOperate operate ) {

        }
    };


    /**
     * Scanner callbacks keep mMountedPortList and mScanState in step and start list builds; they
     * use mView only after a null check.
     */
    IFilesStateChangedListener mIFilesStateChangedListener = new IFilesStateChangedListener() {
        @Override
        public void fileScanEnd(MediaConstants.STORAGE_PORT storage ) {
            Trace.i(TAG, "fileScanEnd: storage:" + storage);
            // mScanState tracks the last scanner event: 1 after a mount, 2 after a scan start, 3 after
            // a scan end has been handled. At 3, further scan ends are ignored until a mount or a
            // scan start changes it. A scan end while another storage still scans leaves it at 2,
            // so that storage's scan end is handled too.
            if (mScanState == 3) {

            } else {
                if (mScanState == 2) {

                } else {
                    if (null != mView) {
                        mView.hideMsg();
                    }
                    // After mediaStorageMounted (mScanState 1) the port is already in the list, so this
                    // returns here and no play list is built for it.
                    if (mMountedPortList.contains(storage)) {
                        Trace.i(TAG, "storage is mounted");
                        return;
                    }
                    mMountedPortList.add(storage);
                    if (null != mView) {
                        showLoading(Constant.MSG_TYPE.MSG_LOADING);
                    } else {
                        Trace.w(TAG, "fileScanEnd: mView is null ");
                    }

                }

                // Makes the scanned storage the current selection and requests its list build on
                // the worker thread; updateView later shows the result.
                mLoadingType = Constant.MSG_TYPE.MSG_NONE;
                mCurrentSelectUsbPort = storage;
                mCurrentDeviceID = DeviceUtils.getDeviceId(storage);
                intPlayList(storage);
                // Stays at 2 while any storage is still scanning, so later scan ends still build
                // their own lists; otherwise it moves to 3.
                mScanState = DeviceUtils.isScanningFile(MediaConstants.STORAGE_PORT.STORAGE_ALL) ? 2 : 3;
            }
        }

        @Override
        public void mediaStorageMounted(MediaConstants.STORAGE_PORT storage ) {
            Trace.i(TAG, "---mediaStorageMounted---" + storage);
            mScanState = 1;
            if (null != mView) {
                mView.hideMsg();
            }

            // A port already in the list returns early, so repeated mount events never add a
            // duplicate entry.
            if (mMountedPortList.contains(storage)) {
                Trace.i(TAG, "storage is mounted");
                return;
            }
            mMountedPortList.add(storage);

        }


        @Override
        public void fileParseID3End(MediaConstants.STORAGE_PORT storage ) {

        }

        @Override
        public void fileParseThumbnailEnd(MediaConstants.STORAGE_PORT storage ) {

        }

        // Drops the port and its cached list, then chooses a path by whether any device remains.
        // The device id passed on is only logged by either helper.
        @Override
        public void mediaStorageUnmounted(MediaConstants.STORAGE_PORT storage ) {
            Trace.i(TAG, "---mediaStorageUnmounted---" + storage);
            mMountedPortList.remove(storage);
            mListMap.remove(storage);
            String unmountDeviceID = "";
            if( !DeviceUtils.hasDevice() ) {
                notExistDeviceInUnmounted( storage, unmountDeviceID );
            } else {
                existDeviceInUnmounted( storage, unmountDeviceID );
            }
        }

        @Override
        public void fileSaveEnd(MediaConstants.STORAGE_PORT storage ) {
            Trace.i( TAG, "fileSaveEnd" );
        }

        @Override
        public void fileScanStart(MediaConstants.STORAGE_PORT port ) {
            Trace.i(TAG, "fileScanStart: storage:" + port);
            // At mScanState 1 the mount callback already added the port, so the duplicate check and add
            // are skipped and loading is shown directly.
            if (mScanState != 1) {
                if (null != mView) {
                    mView.hideMsg();
                }


                if (mMountedPortList.contains(port)) {
                    Trace.i(TAG, "storage is mounted");
                    return;
                }
                mMountedPortList.add(port);
            }

            if (null != mView) {
                showLoading(Constant.MSG_TYPE.MSG_LOADING);
            } else {
                Trace.w(TAG, "fileScanStart: mView is null ");
            }

            // Marks a scan in progress so the next fileScanEnd builds the list without repeating
            // the mount bookkeeping.
            mScanState = 2;
        }



    };



    /**
     * Source-UI callbacks: finishing pauses and saves a stopped state, and key handling is active
     * only between source-in and source-out.
     */
    private IFSourceUIFinishListener mIFSourceUIFinishListener = new IFSourceUIFinishListener() {
        @Override
        public void notifyUIFinish(Bundle bundle) {
            Trace.w(TAG, "notifyUIFinish");
            mPlayManager.pause();
            mMemory.setPlayState(false);
            saveLastMemory();
            if (null != mView) {
                mView.finishUI();
            } else {
                Trace.w(TAG, "mView is null ");
            }
        }

        @Override
        public void notifyUISourceIn() {
            Trace.i(TAG, "notifyUISourceIn: ");
            // Re-registers on every source-in; notifyUISourceOut removes it, so keys reach this
            // object only while the UI is in front.
            PictureBPContainer.getInstance().getIKeyAction().registerKeyDepandListener(mIKeyDependListener);
        }

        @Override
        public void notifyUISourceOut() {
            Trace.i(TAG, "notifyUISourceOut: ");
            PictureBPContainer.getInstance().getIKeyAction().unRegisterKeyDepandListener(mIKeyDependListener);
        }
    };


    /**
     * ACC off saves and interrupts playback; ACC on resumes it from the saved play flag.
     */
    IAccStatusDependListener mIAccStatusDependListener = new IAccStatusDependListener() {
        @Override
        public void notifyAccStatus(boolean on) {
            if (on) {
                accOn();
            } else {
                accOff();

            }

        }
    };


    /**
     * Shows or dismisses the driving warning; with no view attached the event is dropped.
     */
    IParkingStatusDependListener mIParkingStatusDependListener = new IParkingStatusDependListener() {
        @Override
        public void notifyParkingStatus(boolean warning) {
            if (warning) {
                if (mView != null) {
                    mView.showDrivingWarning();
                }

            } else {
                if (mView != null) {
                    mView.dismissDrivingWarning();
                }
            }
        }
    };


    /**
     * Entry point from the hosting service: stores the context, registers all listeners, then
     * reloads the last memory through sourceStart.
     */
    public void onServiceCreated(Context context) {
        this.mContext = context;
        if (context == null) {
            Trace.i(TAG, "context==null");
        }
        initListener( context );
        sourceStart( context );

    }

    /**
     * Unregisters callbacks before clearing mContext; afterwards saveLastMemory no longer writes.
     */
    public void onServiceDestroyed() {
        Trace.i(TAG, "onServiceDestroyed");
        sourceStop();
        mContext = null;
    }


    /**
     * Releases both presenters, quits the worker thread and clears the singleton, so the next
     * getInstance builds a fresh object with a new thread.
     */
    public void releaseInstance() {
        Trace.i( TAG, "releaseInstance" );

         mPhotoListPresenter.releaseInstance();
         mPhotoPlayPresenter.releaseInstance();
        if (instance != null) {

            instance.releasePlayListThread();
            instance = null;
        }
    }

    public void releaseBPContainer() {
        Trace.i( TAG, "releaseBPContainer" );
        mPictureBPContainer.release();
        mPictureBPContainer = null;
    }


    /**
     * HandlerThread.quit discards pending messages, so a list build that is still queued never
     * runs.
     */
    private void releasePlayListThread() {
        Trace.i( TAG, "releasePlayListThread: " );
        if (mPlayListThread != null) {

            mPlayListThread.quit();
            mPlayListThread = null;
        }
    }


    /**
     * Syncs mPosition from the player first; a negative position is clamped to 0. Example: with
     * player position -1 it returns item 0's path if that item's type is 1, otherwise "".
     */
    public String getPlayingPhoto() {
        if (mPlayManager == null)
            return "";
        mPosition = mPlayManager.getPlayPosition();
        if (mPosition < 0)
            mPosition = 0;
        Trace.i(TAG, "getPlayingPhoto: mPosition: " + mPosition);
        if (mList != null && mPosition != -1 && mPosition < mList.size() && mList.get(mPosition).getType() == 1) {
            return mList.get(mPosition).getFilePath();
        }
        return "";
    }

    /**
     * Asks the player directly, so it can differ from getPlayingPhoto, which reads mList at the
     * synced position.
     */
    public String getCurrentPath() {
        if (mPlayManager == null)
            return "";
        return mPlayManager.getPlayPhotoPath();

    }

    public String getLastSavePath() {
        return mMemory.getFilePath();
    }


    public boolean getLastPlayState() {
        return mMemory.getPlayState();
    }


    /**
     * 监听返回按键
     */
    private boolean mIsBackBtn;

    /**
     * Going back moves the saved folder path up one level through ListManager and clears the
     * remembered file type before recording the flag.
     */
    public void setIsBackBtn(boolean isBackBtn) {
        if (isBackBtn) {
            mPath = ListManager.getParentPath(getParentPath());
            mMemory.setFileType(0);
            saveLastMemory();
        }
        mIsBackBtn = isBackBtn;
    }

    public boolean getIsBackBtn() {
        return mIsBackBtn;
    }


    /**
     * Used when the last device is gone: shows the unmounted message (which may arm an exit
     * timer), stops and resets the player, and clears the saved memory.
     */
    private void notExistDeviceInUnmounted(MediaConstants.STORAGE_PORT unmountPort, String unmountDeviceID ) {
        Trace.i( TAG, "unmountDeviceID = " + unmountDeviceID );

        showMessage(Constant.MSG_TYPE.MSG_UNMOUNTED);
        //停止播放，上上复位
        pause();
        mPlayManager.reset();
        resetMemory();
    }

    /**
     * 当拔出后还有存储器
     *
     * @param unmountPort
     * @param unmountDeviceID
     */
    private void existDeviceInUnmounted(MediaConstants.STORAGE_PORT unmountPort, String unmountDeviceID ) {
        // 如果当前设备挂载的存储器有多个，去掉要拔出的存储器，显示另一个存储器内容
        Trace.i( TAG, "existDeviceInUnmounted: unmountDeviceID = " + unmountDeviceID );
        // Only when the unplugged port was the current one does playback stop and the selection
        // move to another port.
        if (mCurrentSelectUsbPort.equals( unmountPort )) {
            pause();
            // mediaStorageUnmounted already removed unmountPort, so removing it again changes
            // nothing.
            mMountedPortList.remove( unmountPort );
            if (mMountedPortList.size() > 0) {
                // Example: mounted [USB1, USB2] with USB2 current; after USB2 is unplugged the
                // list is [USB1], so USB1 becomes current and mList takes its cached list, which
                // may be null if not yet built.
                MediaConstants.STORAGE_PORT lastMountPort = mMountedPortList.get( mMountedPortList.size() - 1 );
                setCurrentDevice( lastMountPort );
                if (mView != null) {
                    mView.showList();
                }
                if (mPhotoListPresenter != null) {
                    if ((mListMap.get( lastMountPort ) != null) && (mListMap.get(
                            lastMountPort
                    ).size() == 0)) {
                        showMessage( Constant.MSG_TYPE.MSG_NO_FILE );
                    } else {
                        // Passes the cached list to the list presenter along with the list type's
                        // ordinal; the call that follows repeats it whether or not no-file was
                        // shown.
                        mPhotoListPresenter.updateView( getListType().ordinal(), mListMap.get( lastMountPort ), lastMountPort );
                    }
                    mPhotoListPresenter.updateView( getListType().ordinal(), mListMap.get(
                            lastMountPort
                    ), lastMountPort );
                }
            }
        } else {
            //如果另一个存储器文件个数为0，提示no file
            mMountedPortList.remove( unmountPort );
            // When another port stays current, only a known-empty list on the last remaining port
            // leads to a no-file message.
            if (mMountedPortList.size() > 0) {
                MediaConstants.STORAGE_PORT lastMountPort = mMountedPortList.get( mMountedPortList.size() - 1 );
                //当单个存储器没有文件
                if ((mListMap.get( lastMountPort ) != null) && (mListMap.get(
                        lastMountPort
                ).size() == 0)) {
                    showMessage( Constant.MSG_TYPE.MSG_NO_FILE );
                }
            }
        }

    }

    /**
     * 重置上次保存的信息
     */
    public void resetMemory() {
        // Resets the saved state to its defaults (type 0, empty path and folder, stopped,
        // STORAGE_ALL) and position 0, then persists it if a context is set.
        Trace.i( TAG, "resetMemory: " );
        mMemory.setFileType( 0 );
        mMemory.setFilePath( "" );
        mMemory.setFolderName( "" );
        mMemory.setPlayState( false );
        mMemory.setSelectStorage( MediaConstants.STORAGE_PORT.STORAGE_ALL );
        mPosition = 0;
        saveLastMemory();


    }


    /**
     * Posts the build to the worker thread; updatePlayList then replies on the main looper.
     * Requests are dropped once the handler is gone.
     */
    public void intPlayList(MediaConstants.STORAGE_PORT storage ) {
        Trace.i( TAG, "intPlayList: " );

        if (mPlayListHandler == null)
            return;
        Message msg = mPlayListHandler.obtainMessage();
        msg.what = MSG_PLAY_LIST_INIT;
        msg.obj = storage;
        mPlayListHandler.sendMessage( msg );

    }


    /**
     * Persists only when a context is set, so changes made before sourceStart stay in memory only.
     */
    private void saveLastMemory() {
        Trace.i(TAG, "saveLastMemory: " + mMemory);
        if (null != mContext) {
            LastMemoryUtils.saveLastMemory( mContext, mMemory );
        }
    }

    /**
     * Replaces mMemory with the stored copy; without a context it keeps the current object.
     */
    public void updateLastMemory() {
        Trace.i(TAG, "updateLastMemory: ");
        if (null != mContext) {
            mMemory = LastMemoryUtils.updateLastMemory( mContext );
        }

    }


    public void registerPhotoListPresenter(PhotoListPresenter photoListPresenter) {
        Trace.i(TAG, "registerPhotoListPresenter");
        this.mPhotoListPresenter = photoListPresenter;
    }

    public void unRegisterPhotoListPresenter() {
        Trace.i(TAG, "unRegisterPhotoListPresenter");
        this.mPhotoListPresenter = null;
    }

    public void registerPhotoPlayPresenter(PhotoPlayPresenter photoPlayPresenter) {
        Trace.i(TAG, "registerPhotoPlayPresenter");
        this.mPhotoPlayPresenter = photoPlayPresenter;
    }

    /**
     * Pauses playback before dropping the presenter, so the slideshow does not keep stepping while
     * no play screen is attached.
     */
    public void unRegisterPhotoPlayPresenter() {
        Trace.i( TAG, "unRegisterPhotoPlayPresenter" );
        mPlayManager.pause();
        this.mPhotoPlayPresenter = null;
    }

    /**
     * Reflects the saved flag, not the player's live state that getIsPlay returns.
     */
    private boolean isPlaying() {
        return mMemory.getPlayState();
    }

    public void registerMessagePresenter(MessagePresenter messagePresenter) {
        this.mMessagePresenter = messagePresenter;
    }


    /**
     * Clears the view the same way removeView does; later UI calls are then skipped or only
     * logged.
     */
    public void releaseViewChangeCallback( ) {
        Trace.i( TAG, "releaseViewChangeCallback: " );
        this.mView = null;
    }




    public void unRegisterMessagePresenter() {
        Trace.i(TAG, "unRegisterMessagePresenter: ");
        this.mMessagePresenter = null;
    }




    /**
     * Releases the photo source through ISource; the exit timer also reaches here.
     */
    public void backToPrevSource() {
        Trace.i(TAG, "backToPrevSource: ");
        PictureBPContainer.getInstance().getISource().sourceRelease();
    }

    /**
     * Returns the storage stored in the last memory, which can differ from the live selection that
     * getCurrentUsbPort returns.
     */
    public MediaConstants.STORAGE_PORT getCurrentStorage() {
        return mMemory.getSelectStorage();
    }

    public int getLastMemoryFileType() {
        return mMemory.getFileType();
    }

    /**
     * Undoes the registrations made in initListener and sourceStart and detaches the player
     * callback; mISystem must have been set by initListener first.
     */
    public void sourceStop() {
        Trace.i(TAG, "sourceStop: ");

        PictureBPContainer.getInstance().getIKeyAction().unRegisterKeyDepandListener( mIKeyDependListener );
        PictureBPContainer.getInstance().getISpeech().removeSpeechListener(mISpeechListener);
        PictureBPContainer.getInstance().getIAutoTest().unRegisterAutoTestChangeListener(mIAutoTestDependListener);
        PictureBPContainer.getInstance().getIBackCar().removeBackCarStatusListener(mIFBackCarListener);
        PictureBPContainer.getInstance().getISource().removeSourceUIFinishListener(mIFSourceUIFinishListener);
        PictureBPContainer.getInstance().getIMediaScanner().unRegisterMediaScannerCallBack(mIFilesStateChangedListener);

        mISystem.unRegisterAccDepandListener( mIAccStatusDependListener );
        mISystem.unRegisterParkingDependListener( mIParkingStatusDependListener );
        mISystem.unregisterServiceConnectionListener(new IVallanixServiceConnectionListener() {
            @Override
            public void onServiceConnectionChanged(boolean connected) {

            }
        });
        if (mPlayManager != null)
            mPlayManager.releasePlayCallBack();


    }


    /**
     * Sets the context before reloading, since updateLastMemory does nothing without one.
     */
    public void sourceStart(Context context ) {
        Trace.i(TAG, "sourceStart: " + context);
        this.mContext = context;
        updateLastMemory();
    }


    /**
     * Only one exit timer is pending at a time: any earlier one is cancelled before the new
     * message is scheduled.
     */
    public void showMessage( Constant.MSG_TYPE type ) {
        Trace.i( TAG, "showMessage: " + type );
        mLoadingType = type;
        if (mView != null) {
            mView.showMessage( type );
        } else {
            Trace.w( TAG, "mView ==null" );
        }

        if (mShowMessageTimer != null) {
            Trace.i( TAG, "mShowMessageTimer.cancel()" );
            mShowMessageTimer.cancel();
            mShowMessageTimer = null;
        }
        makeSchedule( type );
    }


    /**
     * Arms an exit timer for the unmounted, no-device and no-file messages when their
     * configuration flag is set, and always for unsupported files; other types just stay shown.
     */
    private void makeSchedule( Constant.MSG_TYPE messageType ) {
        Trace.i( TAG, "makeSchedule: msg: " + messageType );
        boolean isNeedTimer = false;
        int showTime = TIMER_MSG_SHOW;
        // Example: MSG_NO_FILE with the default 3000 ms and getNoFileExit true releases the source
        // about 3 s after the message appears.
        if (mMapShowTime != null && mMapShowTime.containsKey( messageType )) {
            showTime = (int) mMapShowTime.get( messageType );
        }
        switch (messageType) {
            case MSG_UNMOUNTED:
                if (PictureFPContainer.getInstance().getPictureConfigureInfo().getDeviceUnmountedExit())
                    isNeedTimer = true;
                break;
            case MSG_NO_DEVICE:
                if (PictureFPContainer.getInstance().getPictureConfigureInfo().getNoDeviceExit())

                    isNeedTimer = true;
                break;
            case MSG_FILE_UNSUPPORTED:
                isNeedTimer = true;
                break;
            case MSG_NO_FILE:
                if (PictureFPContainer.getInstance().getPictureConfigureInfo().getNoFileExit())
                    isNeedTimer = true;
                break;
        }

        if (isNeedTimer) {
            Trace.i( TAG, "makeSchedule: isNeedTimer: " + isNeedTimer );
            // A new Timer each time; showMessage cancels it, and the task runs on the Timer's own
            // thread.
            mShowMessageTimer = new Timer();
            mShowMessageTimer.schedule( new MSGTimerTask(), showTime );
        }
    }

    /**
     * Runs on the Timer thread and forwards to mHandler, so backToPrevSource runs on that
     * handler's looper.
     */
    private static class MSGTimerTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            PhotoPlayManager.getInstance().mHandler.sendMessage( msg );
        }
    }

    /**
     * Built by a field initializer during construction, so it uses the looper of the thread that
     * first calls getInstance; what 1 releases the source.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            switch (msg.what) {
                case 1:
                    Trace.w( TAG, "finishUI after (time you can set) " );
                    backToPrevSource();
                    break;
                default:

                    break;
            }
        }
    };

    public Constant.MSG_TYPE getMsgType() {
        return mLoadingType;
    }

    /**
     * Sends an updated list to the list presenter if one is registered; otherwise the play
     * presenter redisplays from index 0.
     */
    public void updateList(int type, List<ListItem> list , MediaConstants.STORAGE_PORT storage ) {
        Trace.i( TAG, "updateList: " + storage );


        if (null != mPhotoListPresenter) {
            Trace.i(TAG, "updateList: updateView");
            mPhotoListPresenter.updateView( type, list, storage );
        } else if (null != mPhotoPlayPresenter) {
            // For folder lists, playback switches to the files inside the first folder; list must
            // not be empty here, and a null result keeps the old mList.
            if (getListType() == PhotoListPresenter.LIST_TYPE.ALL_PIC_FOLDERS) {
                List<ListItem> listItems = ListManager.getFilesInFolder( list.get( 0 ).getFilePath() );
                if (listItems != null)
                    mList = listItems;
            }
            mPhotoPlayPresenter.display( 0 );
            Trace.i( TAG, "-----mPhotoListPresenter == null---" );
        } else {
            Trace.w( TAG, "-----update none---" );
        }


    }

    /**
     * Chooses between no-device, loading, no-file and list update for a port, based on device
     * presence and whether that port's list has been built.
     */
    public void updateSongList(MediaConstants.STORAGE_PORT port ) {
        Trace.i( TAG, "updateSongList: port: " + port );
        String deviceId = DeviceUtils.getDeviceId( port );

        if (null != mPhotoListPresenter) {
            Trace.i(TAG, "updateSongList: in");
            // An id equal to "DEVID.NULL" or no device at all shows no-device; that message can
            // arm an exit timer.
            if ("DEVID.NULL".equals(deviceId) || !DeviceUtils.hasDevice()) {
                showMessage(Constant.MSG_TYPE.MSG_NO_DEVICE);
            } else {
                // A present device with no cached list means the worker build has not finished, so
                // loading is shown until updateView runs.
                if (DeviceUtils.hasDevice() && mListMap.get( port ) == null) {
                    showLoading(Constant.MSG_TYPE.MSG_LOADING);
                } else {
                    // For an empty list the update happens only when whetherShowNoFile shows the
                    // message; otherwise it returns and leaves the screen as it is.
                    if ((mListMap.get(port) == null) || (mListMap.get(port).size() == 0)) {
                        if (!whetherShowNoFile(port))
                            return;
                    }
                    Trace.i(TAG, "updateSongList: updateView");
                    mPhotoListPresenter.updateView( getListType().ordinal(), mListMap.get( port ), port );
                }
            }

        } else {
            Trace.w( TAG, "updateSongList: still loading ... " );
            showLoading( Constant.MSG_TYPE.MSG_LOADING );
        }
    }


    /**
     * Returns true after showing no-file when exactly one storage is mounted, or when two are
     * mounted and the other's list is built and empty. Example: USB1 empty and USB2 not yet built
     * gives false.
     */
    private boolean whetherShowNoFile(MediaConstants.STORAGE_PORT storage ) {
        Trace.i(TAG, "whetherShowNoFile: storage: " + storage + " ,mountedList.size: " + getCurrentMountedList().size());
        //如果只有一个存储器
        if (getCurrentMountedList().size() == 1)
        {
            showMessage( Constant.MSG_TYPE.MSG_NO_FILE );
            return true;
        }
        //如果车机挂载两个存储器
        if (getCurrentMountedList().size() == 2) {
            for (int i = 0; i < getCurrentMountedList().size(); i++) {
                MediaConstants.STORAGE_PORT port = getCurrentMountedList().get( i );
                if (!port.equals( storage ) && mListMap.get( port ) != null) {
                    if (mListMap.get( port ).size() == 0) {
                        Trace.w( TAG, "whetherShowNoFile: showMessage: MSG_NO_FILE" );
                        showMessage( Constant.MSG_TYPE.MSG_NO_FILE );
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Switches the selection and working list together; mList is null if that port's list has not
     * been built yet.
     */
    public void setCurrentDevice(MediaConstants.STORAGE_PORT port ) {
        Trace.i(TAG, "setCurrentDevice: port: " + port);
        this.mCurrentSelectUsbPort = port;
        mCurrentDeviceID = DeviceUtils.getDeviceId( port );
        mList = mListMap.get( port );
    }


    public MediaConstants.STORAGE_PORT getCurrentUsbPort() {
        Trace.i( TAG, "getCurrentUsbPort: port: " + mCurrentSelectUsbPort );
        return mCurrentSelectUsbPort;
    }


    public String getCurentDeviceID() {

        return mCurrentDeviceID;
    }


    public List<MediaConstants.STORAGE_PORT> getCurrentMountedList() {
        return mMountedPortList;
    }


    /**
     * Stores the type even with no view attached, so getMsgType reports loading until a result
     * arrives.
     */
    public void showLoading(Constant.MSG_TYPE loadType) {
        Trace.i( TAG, "showLoading: type: " + loadType );
        mLoadingType = loadType;
        if (mView != null) {
            mView.showLoading(loadType);
        }
    }

    public void hideLoading() {
        Trace.i( TAG, "hideLoading" );
        if (mView != null) {
            mView.hideLoading();
        } else {
            Trace.w( TAG, "mView == null" );
        }
    }

    /**
     * Player callback: positions outside mList are ignored. A PAUSE refreshes the play/pause
     * button; any other state displays the item, and PLAY also marks it in the list.
     */
    @Override
    public void onStateChanged(Constant.PLAY_STATE type, int position ) {
        Trace.i( TAG, "onStateChanged: type:" + type + " pos:" + position );
        if (mList == null) {
            Trace.i( TAG, "onStateChanged: list is null , return " );
            return;
        }
        if ((position < 0) || (position >= mList.size())) {
            Trace.i( TAG, "onStateChanged: IndexOutOfBounds , return " );
            return;
        }
        if (mPhotoPlayPresenter != null) {
            if (type == Constant.PLAY_STATE.PAUSE)
                mPhotoPlayPresenter.updatePlayPauseBtn();
            else

                mPhotoPlayPresenter.display( position );
        } else
            Trace.i( TAG, "mPhotoPlayPresenter == null " );

        if ((null != mPhotoListPresenter) && (type == Constant.PLAY_STATE.PLAY)) {
            mPhotoListPresenter.markCurrentPlay( position );
        }
    }

    public void init() {

    }


    @Override
    public void setView(IPictureWndManagerContract.IView view) {
        Trace.i(TAG, "setView: " + view);
        mView = view;

    }

    @Override
    public void removeView(IPictureWndManagerContract.IView view) {
        Trace.i(TAG, "removeView: " + view);
        mView = null;

    }



    /**
     * Does nothing on an empty list; after stepping, the new path and play flag are saved so a
     * restart resumes here.
     */
    public void next() {
        Trace.i( TAG, "next: " );
        if (mPlayManager == null || mList == null||mList.size()<=0)
            return;
        mPlayManager.next();
        mMemory.setFilePath(mPlayManager.getPlayPhotoPath());
        mMemory.setPlayState(mPlayManager.getIsPlay());
        saveLastMemory();
    }


    /**
     * Toggles the player and stores the interval for later resumes; the saved play flag follows
     * the player's new state.
     */
    public void playOrPause(long interval ) {
        Trace.i( TAG, "playOrPause: interval: " + interval );
        mInterval = interval;
        if (mPlayManager != null) {
            if (mPlayManager.getIsPlay())
                mPlayManager.pause();
            else
                mPlayManager.play( interval );
            mMemory.setPlayState( mPlayManager.getIsPlay() );
            saveLastMemory();
        }
    }

    /**
     * Restarts with the new interval only while playing; when paused it just stores the interval
     * for the next play or recovery.
     */
    public void changePlayTime(long interval) {
        Trace.i(TAG, "changePlayTime: interval: " + interval);
        mInterval = interval;
        if (mPlayManager != null) {
            if (mPlayManager.getIsPlay())
                mPlayManager.play( interval);
            mMemory.setPlayState(mPlayManager.getIsPlay());
            saveLastMemory();
        }
    }


    /**
     * Mirrors next: steps back, then saves the new path and play flag.
     */
    public void prev() {
        Trace.i(TAG, "prev: ");
        if (mPlayManager == null || mList == null||mList.size()<=0)
            return;

        mPlayManager.prev();
        mMemory.setFilePath( mPlayManager.getPlayPhotoPath() );
        mMemory.setPlayState( mPlayManager.getIsPlay() );
        saveLastMemory();

    }


    public void scale() {
        Trace.i(TAG, "scale: ");
        mPlayManager.scale();
    }

    public void rotate() {
        Trace.i(TAG, "rotate: ");
        mPlayManager.pause();
    }


    /**
     * Records the paused flag in memory without persisting it; a later save writes it.
     */
    public void pause() {
        Trace.i( TAG, "pause: play ? " + mPlayManager.getIsPlay() );
        mPlayManager.pause();
        mMemory.setPlayState( mPlayManager.getIsPlay() );

    }

    /**
     * Pauses without touching the saved flag, so recoveryState can resume playback that was
     * running before the interruption.
     */
    public void interrupt() {
        Trace.i(TAG, "interrupt: ");
        mPlayManager.pause();
    }


    /**
     * 恢复上次的播放状态
     */
    public void recoveryState() {
        // Resumes only if the saved flag says playing, using the last stored interval, then
        // refreshes the play/pause button.
        Trace.i(TAG, "recoveryState : " + getLastPlayState());
        if (getLastPlayState()) {
            mPlayManager.play(mInterval);
            if (mPhotoPlayPresenter != null) {
                mPhotoPlayPresenter.updatePlayPauseBtn();
            }
        }
    }


    /**
     * acc on
     */

    public void accOn() {
        // Relies on accOff having saved the play flag before the interrupt.
        Trace.i( TAG, "accOn: play ? " + getLastPlayState() );
        recoveryState();
    }


    /**
     * acc off
     */

    public void accOff() {
        // Saves the live play flag before interrupting, so accOn knows whether to resume.
        Trace.i(TAG, "accOff: in");
        mMemory.setPlayState(getIsPlay());
        saveLastMemory();
        mPlayManager.interrupt();

    }

    public String getPlayingPhotoName() {
        if (mPlayManager == null)
            return null;
        return mPlayManager.getPlayPhotoName();
    }

    /**
     * Reads the player's live state, unlike getLastPlayState, which reads the saved flag.
     */
    public boolean getIsPlay() {
        return mPlayManager.getIsPlay();
    }

    /**
     * "list" opens the list screen in showDefaultView; any other value opens the play screen.
     */
    public void setDefaultPlayFragment(String flag ) {
        Trace.i(TAG, "setDefaultPlayFragment " + flag);
        mFragmentFrag = flag;
    }

    public String getDefaultPlayFragment() {
        return mFragmentFrag;
    }


    /**
     * 根据名称搜索列表
     */
    public List<ListItem> search(String key ) {
        // Case-insensitive substring match on item names within the current port's cached list;
        // key must not be null, and an unbuilt or empty list gives an empty result.
        Trace.i( TAG, "search: " + key );
        List<ListItem> list = mListMap.get( mCurrentSelectUsbPort );
        List<ListItem> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get( i ).getName().toLowerCase().contains( key.toLowerCase() )) {
                    result.add( list.get( i ) );
                }
            }
            return result;
        }
        return result;
    }


    /**
     * Builds an info item from a path: the name, the text after the last dot as the type, and size
     * and modified time only when the file exists. An empty path gives null.
     */
    public ListItem getPlayingPictureInfo(String path ) {
        Trace.i(TAG, "getPlayingPictureInfo: " + path);
        ListItem pic = null;
        if (!TextUtils.isEmpty(path)) {
            String name = getFileName(path);
            // Example: "/sd/a/photo.jpg" gives "jpg"; a path with no dot yields the whole path,
            // since lastIndexOf returns -1.
            String picType = path.substring(path.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(picType)) {
                pic = new ListItem();
                pic.setPictureType(picType);
                pic.setName(name);
                File file = new File(path);
                if (file.exists()) {
                    pic.setPictureSize(file.length());
                    pic.setPictureModifyTime(file.lastModified());
                }
            }
        }
        return pic;
    }

    /**
     * Returns the last path segment, ignoring one trailing slash; "/a/b/" gives "b", "photo" gives
     * "photo", and an empty path gives "".
     */
    public String getFileName(String path ) {
        Trace.i( TAG, "getFileName: " + path );
        if (TextUtils.isEmpty( path )) {
            return "";
        }
        if (path.charAt( path.length() - 1 ) == '/') {
            path = path.substring( 0, path.length() - 1 );
        }
        int idx = path.lastIndexOf( '/' );
        return idx < 0 ? path : path.substring( idx + 1 );
    }
}
