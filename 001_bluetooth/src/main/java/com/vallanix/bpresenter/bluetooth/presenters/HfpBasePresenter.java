/*
 * Adapts the service manager's HFP and service callbacks to abstract methods that each HFP-based
 * presenter implements, and tracks the latest HFP state in mCurrentHfpState. Each presenter
 * creates two listener objects. registerHfpCallbackListener attaches both to mBTServiceManagerDP
 * and unRegisterHfpCallbackListener detaches the same two, so the two calls are used as a pair.
 * Between them, every HFP event goes to the subclass, and service-ready and device-UUID events are
 * turned into onServiceConnected and onActiveDeviceChanged.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;

import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothServiceCallbackListener;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseIBluetoothHfpCallbackListener;
import com.vallanix.commontools.base.presenter.IBaseView;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothHfpCallbackListener;

public abstract class HfpBasePresenter<T extends IBaseView> extends BTBasePresenter<T> {
    private static final String TAG = "HfpBasePresenter";

    /*****
     * Methods to be implemented in their derived presenter classes.
     *****/
    /** IBluetoothHfpCallbackListener methods */
    public abstract void onHfpStateChanged(String address, int prevState, int newState);
    public abstract void onHfpScoStateChanged(String address, int prevState, int newState);
    public abstract void onHfpCallStateChanged(String address, int prevState, int newState);
    public abstract void onHfpCallStateChanged2(String address, int prevState, int newState);
    public abstract void onHfpActiveNumberChanged(String address, String activeNumber, String holdNumber);
    public abstract void onHfpIncomingCallNumber(String address, String callNumber);
    public abstract void onHfpOutgoingCallNumber(String address, String callNumber);
    public abstract void onHfpCallingTimeChanged(String time);

    /** BaseBluetoothServiceCallbackListener methods */
    public abstract void retBluetoothPairedDevices(int elements, String[] address, String[] name, int[] supportProfiles, byte[] category);
    public abstract void onActiveDeviceChanged(String address, String name);
    public abstract void onServiceConnected(boolean connected);
    public abstract void onMapStateChanged(String address, int prevState, int newState);

    /**
     * Handler message id shared with subclasses. FavoriteContactsPresenter posts it on HFP connect
     * and disconnect and keeps its own ids different from it.
     */
    protected static final int MSG_ID_CONNECTD_STATE_CHANGED = 1001;
    public static final int MSG_ID_UPDATE_ACTIVE_DEVICE = 1003;

    /**
     * Last HFP state seen. It is read from the service in the constructor and updated after each
     * onHfpStateChanged callback. If the service was not connected at construction, it stays 0
     * until the first state callback.
     */
    public int mCurrentHfpState;

    /**
     * getHfpCurrentState is queried with a null address, and only when the service is connected.
     */
    public HfpBasePresenter(Context context) {
        super(context);
        if (mBTServiceManagerDP.isConnected()){
            mCurrentHfpState = mBTServiceManagerDP.getHfpCurrentState(null);
        }
        Trace.i("BT:BP:Call:" + TAG, "---"+TAG+"() mCurrentHfpState="+mCurrentHfpState);
    }

    /**
     * Subclasses call this when they start taking events; FavoriteContactsPresenter does so from
     * init. Both listeners are attached together.
     */
    public void registerHfpCallbackListener(){
        mBTServiceManagerDP.registerHfpCallBackListener(mHfpCallbackListener);
        mBTServiceManagerDP.registerServiceCallBackListener(mServiceCallbackListener);
    }
    public void unRegisterHfpCallbackListener(){
        mBTServiceManagerDP.unRegisterHfpCallBackListener(mHfpCallbackListener);
        mBTServiceManagerDP.unRegisterServiceBackListener(mServiceCallbackListener);
    }



    /**
     * Forwards each HFP event to the subclass method of the same name. This includes
     * onMapStateChanged, which arrives on this HFP listener.
     */
    private IBluetoothHfpCallbackListener mHfpCallbackListener = new BaseIBluetoothHfpCallbackListener(){

        @Override
        public void onHfpStateChanged(String address, int prevState, int newState) {
            Trace.i("BT:BP:Receive:" + TAG, "onHfpStateChanged(), State : "+prevState+" -> "+newState);
            // The subclass runs before mCurrentHfpState is updated, so inside its
            // onHfpStateChanged the field still holds the state from before this event, for
            // example 0 while it handles 0 -> 140.
            HfpBasePresenter.this.onHfpStateChanged(address, prevState, newState);
            mCurrentHfpState = newState;
        }

        @Override
        public void onHfpScoStateChanged(String address, int prevState, int newState) {
            HfpBasePresenter.this.onHfpScoStateChanged(address, prevState, newState);
        }

        @Override
        public void onHfpCallStateChanged(String address, int prevState, int newState) {
            HfpBasePresenter.this.onHfpCallStateChanged(address, prevState, newState);
        }

        @Override
        public void onHfpCallStateChanged2(String address, int prevState, int newState) {
            HfpBasePresenter.this.onHfpCallStateChanged2(address, prevState, newState);
        }

        @Override
        public void onHfpActiveNumberChanged(String address, String activeNumber, String holdNumber) {
            HfpBasePresenter.this.onHfpActiveNumberChanged(address, activeNumber, holdNumber);
        }

        @Override
        public void onHfpIncomingCallNumber(String address, String callNumber) {
            HfpBasePresenter.this.onHfpIncomingCallNumber(address, callNumber);
        }

        @Override
        public void onHfpOutgoingCallNumber(String address, String callNumber) {
            HfpBasePresenter.this.onHfpOutgoingCallNumber(address, callNumber);
        }

        @Override
        public void onHfpCallingTimeChanged(String time) {
            HfpBasePresenter.this.onHfpCallingTimeChanged(time);
        }

        @Override
        public void onMapStateChanged(String address, int prevState, int newState) {
            HfpBasePresenter.this.onMapStateChanged(address, prevState, newState);
        }
    };

    /**
     * Overrides three service events and forwards them to the subclass.
     */
    BaseBluetoothServiceCallbackListener mServiceCallbackListener = new BaseBluetoothServiceCallbackListener(){

        @Override
        public void retBluetoothPairedDevices(int elements, String[] address, String[] name, int[] supportProfiles, byte[] category) {
            HfpBasePresenter.this.retBluetoothPairedDevices(elements, address, name, supportProfiles, category);
        }

        // The arrival of a device's UUIDs is reported to subclasses as an active-device change,
        // and supportProfile is dropped.
        @Override
        public void onDeviceUuidsGot(String address, String name, int supportProfile) {
            HfpBasePresenter.this.onActiveDeviceChanged(address, name);
        }

        // Only the exact value 110 reports true. Any other value, such as 100, reports false, so
        // subclasses get one callback for every ready event.
        @Override
        public void onServiceReady(int profilesEnable) {
            Trace.i("BT:BP:Receive:"+TAG, "---onServiceReady() profilesEnable : "+profilesEnable);
            // 110: all profiles enabled
            if (profilesEnable == 110) {
                HfpBasePresenter.this.onServiceConnected(true);
            } else {
                HfpBasePresenter.this.onServiceConnected(false);
            }
        }
    };

}
