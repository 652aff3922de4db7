/*
 * Tracks the HFP, A2DP and MAP connection states reported by a Bluetooth dependency manager and
 * pushes them to a set of registered views. Service and MAP callbacks arrive through two listener
 * objects, which only enqueue message IDs on mHandler. The handler then queries the manager for
 * the current state and passes the boolean to every view while holding a lock on the view set.
 * Callers construct the presenter, add views with setView, then call init, which registers the
 * listeners and sends an initial bind state. removeView drops a view and unregisters both
 * listeners.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vallanix.bpresenter.bluetooth.BluetoothBPContainer;
import com.vallanix.bpresenter.bluetooth.contracts.IConnectStateContract;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothMapCallbackListener;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothServiceCallbackListener;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.interfaces.IBluetoothDependManager;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothMapCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothServiceCallbackListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 描述:蓝牙原子功能 接口对接FPresenter层
 */
public class ConnectStatePresenter implements IConnectStateContract.IConnectStatePresenter {
    /**
     * Combined with the three prefixes below to build log tags, for example
     * "BT:BP:Call:ConnectStatePresenter".
     */
    private final String TAG = ConnectStatePresenter.class.getSimpleName();
    /** 进行调试时候的打印Tag,适合于主动调用接口的tag区分(一般用于VIEW,PRESENTER等对于UI或主动操作的调用)*/
    public final String CALL_TAG = "BT:BP:Call:";
    /** 进行调试时候的打印Tag,适合于Service回调接口或BroadcastReceiver输出的接收tag区分*/
    public final String CALLBACK_TAG = "BT:BP:Callback:";
    /** 进行调试时候的打印Tag,Callback注册抽象用来区分被动接收动作tag*/
    public final String RECEIVER_TAG = "BT:BP:Receive:";

    protected Context mContext;
    protected IBluetoothDependManager mBTServiceManagerDP;
    /**
     * Registered views; as a HashSet it ignores duplicates, and every method that iterates or
     * changes it synchronizes on the set itself.
     */
    private Set<IConnectStateContract.IConnectStateView> mConnViews;

    /**
     * Handler message IDs naming which state to re-query; MSG_ID_BT_STATE_CHANGED refreshes all
     * three profiles in one pass.
     */
    protected final static int MSG_ID_HFP_STATE_CHANGED = 1101;
    protected final static int MSG_ID_A2DP_STATE_CHANGED = 1102;
    protected final static int MSG_ID_MAP_STATE_CHANGED = 1103;
    protected final static int MSG_ID_BT_STATE_CHANGED = 1104;

    /**
     * 初始化日志并获取蓝牙依赖管理器
     * @param context context参数
     */
    public ConnectStatePresenter(Context context) {
        Trace.init(3);
        Trace.i(CALL_TAG+TAG,"---ConnectStatePresenter()---");
        mConnViews = new HashSet<IConnectStateContract.IConnectStateView>();
        mBTServiceManagerDP = BluetoothBPContainer.getInstance(context).getBluetoothDepand();
    }

    /**
     * 注册蓝牙接口服务/MAP服务监听
     */
    protected void registerServiceListener(){
        // Callbacks can reach mHandler only after both listeners are registered; init calls this
        // before reading any state.
        mBTServiceManagerDP.registerServiceCallBackListener(mServiceCallbackListener);
        mBTServiceManagerDP.registerMapCallBackListener(mMapCallbackListener);
    }

    /**
     * 注销蓝牙接口服务/MAP服务监听
     */
    protected void unregisterServiceListener(){
        mBTServiceManagerDP.unRegisterServiceBackListener(mServiceCallbackListener);
        mBTServiceManagerDP.unRegisterMapCallBackListener(mMapCallbackListener);
    }

    /**
     * Each override only logs and enqueues, so the state query runs later in handleMessage rather
     * than on the callback's thread.
     */
    private IBluetoothServiceCallbackListener mServiceCallbackListener = new BaseBluetoothServiceCallbackListener(){

        @Override
        public void onServiceReady(int profilesEnable) {
            Trace.i(RECEIVER_TAG+TAG,"---onServiceReady() profilesEnable : "+profilesEnable);
            // Only this exact profilesEnable value triggers the bind notice and a full refresh;
            // any other value is just logged.
            if(profilesEnable == 110){
                // The bind notice goes through the handler, so views get it on the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyBindServiceChanged(true);
                    }
                });
                // The hasMessages check merges bursts of callbacks: a queued message reads the
                // latest state when handled, so a second copy would add nothing. For example,
                // three A2DP callbacks arriving before the handler runs lead to a single
                // notifyA2dpStateChanged.
                if(!mHandler.hasMessages(MSG_ID_BT_STATE_CHANGED)) {
                    mHandler.sendEmptyMessage(MSG_ID_BT_STATE_CHANGED);
                }
            }
        }

        @Override
        public void onA2dpStateChangedService(String address, int prevState, int newState) {
            Trace.i(RECEIVER_TAG+TAG, "---onA2dpStateChangedService() address = " + address+"; prevState=" + prevState + " ;newState=" + newState);
            if(!mHandler.hasMessages(MSG_ID_A2DP_STATE_CHANGED)) {
                mHandler.sendEmptyMessage(MSG_ID_A2DP_STATE_CHANGED);
            }
        }
        @Override
        public void onHfpStateChangedService(String address, int prevState, int newState) {
            Trace.i(RECEIVER_TAG+TAG, "---onHfpStateChangedService() address = " + address+"; prevState=" + prevState + " ;newState=" + newState);
            if(!mHandler.hasMessages(MSG_ID_HFP_STATE_CHANGED)){
                mHandler.sendEmptyMessage(MSG_ID_HFP_STATE_CHANGED);
            }
        }
    };

    /**
     * Uses the same merging as the service listener; the address, states and reason are logged but
     * never passed to the views.
     */
    private IBluetoothMapCallbackListener mMapCallbackListener = new BaseBluetoothMapCallbackListener(){

        @Override
        public void onMapStateChanged(String address, int prevState, int newState, int reason) {
            Trace.i(RECEIVER_TAG+TAG, "---onMapStateChangedService() address = " + address + "; prevState=" + prevState + " ;newState=" + newState);
            if(!mHandler.hasMessages(MSG_ID_MAP_STATE_CHANGED)) {
                mHandler.sendEmptyMessage(MSG_ID_MAP_STATE_CHANGED);
            }
        }
    };

    @Override
    public boolean isHfpConnected() {
        Trace.i(CALL_TAG+TAG,"---isHfpConnected() getConnectedHfpDeviceCount()=" + mBTServiceManagerDP.getConnectedHfpDeviceCount());
        // At least one connected HFP device counts as connected, so a count of 0 gives false.
        return mBTServiceManagerDP.getConnectedHfpDeviceCount() > 0;
    }

    @Override
    public boolean isA2dpConnected() {
        Trace.i(CALL_TAG+TAG,"---isA2dpConnected()----");
       // Passes a null address instead of a specific device.
       return mBTServiceManagerDP.isA2dpConnected(null);
    }

    @Override
    public boolean isMapConnected() {
        return mBTServiceManagerDP.isMapConnected(null);
    }

    /**
     * Call this after setView, because notifications sent here reach only views already in
     * mConnViews. If the manager reports connected, views get bind=true at once and a full refresh
     * is queued. Otherwise they get only bind=false and no profile states.
     */
    public void init() {
        registerServiceListener();
        if(mBTServiceManagerDP.isConnected()){
            notifyBindServiceChanged(true);
            mHandler.sendEmptyMessage(MSG_ID_BT_STATE_CHANGED);
        }else{
            notifyBindServiceChanged(false);
        }
    }

    @Override
    public void setView(IConnectStateContract.IConnectStateView view) {
        Trace.i(CALL_TAG+TAG,"setView()");
        synchronized (mConnViews){
            // Null views are ignored, and adding a view that is already registered leaves the set
            // unchanged.
            if(null != view && !mConnViews.contains(view)){
                mConnViews.add(view);
            }
        }
    }

    @Override
    public void removeView(IConnectStateContract.IConnectStateView view) {
        Trace.i(CALL_TAG+TAG,"removeView()");
        // Only a registered view triggers removal, and removing it unregisters both listeners no
        // matter how many views remain.
        if(null != mConnViews && mConnViews.contains(view)){
            synchronized (mConnViews){
                mConnViews.remove(view);
            }
            unregisterServiceListener();
        }
    }


    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * presenter, so handleMessage and the view updates run on that thread.
     */
    protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each case re-queries the manager when the message is handled, so views see the
            // current state rather than the value from the callback that queued it. Unknown
            // message IDs fall through and do nothing.
            switch (msg.what) {
                case MSG_ID_HFP_STATE_CHANGED:
                    notifyHfpStateChanged(isHfpConnected());
                    break;
                case MSG_ID_A2DP_STATE_CHANGED:
                    notifyA2dpStateChanged(isA2dpConnected());
                    break;
                case MSG_ID_MAP_STATE_CHANGED:
                    notifyMapStateChanged(isMapConnected());
                    break;
                case MSG_ID_BT_STATE_CHANGED:
                    notifyHfpStateChanged(isHfpConnected());
                    notifyA2dpStateChanged(isA2dpConnected());
                    notifyMapStateChanged(isMapConnected());
                    break;
            }
        }
    };

    /**
     * Like the other notify methods, this one holds the set's lock for the whole loop, so setView
     * and removeView cannot change the set during iteration. A view update that blocks also blocks
     * those callers.
     */
    private void notifyHfpStateChanged(final boolean enable){
        Trace.i(CALL_TAG+TAG,"---notifyHfpStateChanged() Hfp State="+enable);
        synchronized (mConnViews){
            Iterator<IConnectStateContract.IConnectStateView> iterator = mConnViews.iterator();
            while(iterator.hasNext()){
                IConnectStateContract.IConnectStateView view = iterator.next();
                view.updateHfpState(enable);
            }
        }
    }

    private void notifyA2dpStateChanged(final boolean enable){
        Trace.i(CALL_TAG+TAG,"---notifyA2dpStateChanged() A2dp State="+enable);
        synchronized (mConnViews){
            Iterator<IConnectStateContract.IConnectStateView> iterator = mConnViews.iterator();
            while(iterator.hasNext()){
                IConnectStateContract.IConnectStateView view = iterator.next();
                view.updateA2DPState(enable);
            }
        }
    }

    private void notifyMapStateChanged(final boolean enable){
        Trace.i(CALL_TAG+TAG,"---notifyMapStateChanged() Map State="+enable);
        synchronized (mConnViews){
            Iterator<IConnectStateContract.IConnectStateView> iterator = mConnViews.iterator();
            while(iterator.hasNext()){
                IConnectStateContract.IConnectStateView view = iterator.next();
                view.updateMapState(enable);
            }
        }
    }

    /**
     * Receives true after onServiceReady or when init finds the manager connected, and false from
     * init otherwise.
     */
    private void notifyBindServiceChanged(final boolean isShow){
        Trace.i(CALL_TAG+TAG,"---notifyBindServiceChanged() Service State="+isShow);
        synchronized (mConnViews){
            Iterator<IConnectStateContract.IConnectStateView> iterator = mConnViews.iterator();
            while(iterator.hasNext()){
                IConnectStateContract.IConnectStateView view = iterator.next();
                view.onBindServiceSuccess(isShow);
            }
        }
    }
}
