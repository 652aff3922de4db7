/*
 * A concrete HFP presenter that keeps no view or state of its own; its only behavior is
 * isOnCalling, which asks the service manager for the current call count. It extends
 * HfpBasePresenter without a type argument, and its view, update, message and callback hooks all
 * do nothing.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.os.Message;

import com.vallanix.component.log.Trace;

public class HfpPresenter extends HfpBasePresenter{

    private static final String TAG = HfpPresenter.class.getSimpleName();
    private Context mContext;

    public HfpPresenter(Context context) {
        super(context);
        Trace.i("BT:BP:Call:"+TAG, "---CallLogPresenter()---");
        mContext = context;
    }

    /**
     * Accepts any object and ignores it; no view is stored, and removeView likewise does nothing.
     */
    public void setView(Object v){

    }

    public void removeView(Object v){

    }

    /**
     * True when the service reports at least one call: one call gives 1 and returns true, and zero
     * returns false.
     */
    public boolean isOnCalling(){
        Trace.i(TAG, "----isOnCalling()----");
        return mBTServiceManagerDP.getHfpCallCounts()>0;
    }


    @Override
    public void update() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onHfpStateChanged(String address, int prevState, int newState) {

    }

    @Override
    public void onHfpScoStateChanged(String address, int prevState, int newState) {

    }

    @Override
    public void onHfpCallStateChanged(String address, int prevState, int newState) {

    }

    @Override
    public void onHfpCallStateChanged2(String address, int prevState, int newState) {

    }

    @Override
    public void onHfpActiveNumberChanged(String address, String activeNumber, String holdNumber) {

    }

    @Override
    public void onHfpIncomingCallNumber(String address, String callNumber) {

    }

    @Override
    public void onHfpOutgoingCallNumber(String address, String callNumber) {

    }

    @Override
    public void onHfpCallingTimeChanged(String time) {

    }

    @Override
    public void retBluetoothPairedDevices(int elements, String[] address, String[] name, int[] supportProfiles, byte[] category) {

    }

    @Override
    public void onActiveDeviceChanged(String address, String name) {

    }

    @Override
    public void onServiceConnected(boolean connected) {

    }

    @Override
    public void onMapStateChanged(String address, int prevState, int newState) {

    }


}
