package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vallanix.bpresenter.bluetooth.BluetoothBPContainer;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothServiceCallbackListener;
import com.vallanix.bpresenter.bluetooth.utils.BluetoothUtils;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.interfaces.IBluetoothDependManager;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothServiceCallbackListener;

/**
 * A BaseWndManagerPresenter
 */
public abstract class BaseWndManagerPresenter {
    private final String TAG = BaseWndManagerPresenter.class.getSimpleName();

    /** The Context. */
    protected Context mContext;

    /** The Bs manager DP. */
    protected IBluetoothDependManager mBTServiceManagerDP;

    /** The is init. */
    protected boolean mIsInit = false;

    /** The call tag. */
    public final String CALL_TAG = "BT:BP:Call:";

    /** The callback tag. */
    public final String CALLBACK_TAG = "BT:BP:Callback:";

    /** The receiver tag. */
    public final String RECEIVER_TAG = "BT:BP:Receive:";

    /** The cur hfp state. */
    public int mCurHfpState;

    /** The cur a 2 dp state. */
    public int mCurA2dpState;

    /**
     * The m handler.
     */
    protected Handler mHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the presenter, so
        // construction must happen on a looper thread. Every message is then handled on that
        // thread.
        @Override
        public void handleMessage(Message msg) {
            // Every message posted to mHandler is handed to the subclass here.
            BaseWndManagerPresenter.this.handleMessage(msg);
        }
    };

    /**
     * Constructor - BaseWndManagerPresenter.
     *
     * @param context The context.
     */
    public BaseWndManagerPresenter(Context context) {
        Trace.init(3);

        Trace.i(CALL_TAG + TAG, "---" + "BaseWndManagerPresenter()" + "---");
        // onServiceReady() below runs before any subclass field or constructor body is set up.
        // mIsInit is false at that point, and that is what keeps the subclass overrides from
        // acting.
        mIsInit = false;
        mBTServiceManagerDP = BluetoothBPContainer.getInstance(context).getBluetoothDepand();
        BluetoothUtils.newSPInstance(context.getApplicationContext());
        // Cache both profile states before notifying, so a subclass reading mCurHfpState or
        // mCurA2dpState in onServiceReady sees current values.
        if (mBTServiceManagerDP.isConnected()) {
            mCurHfpState = mBTServiceManagerDP.getHfpCurrentState(null);
            mCurA2dpState = mBTServiceManagerDP.getA2dpCurrentState(null);

            onServiceReady(true);
        } else {
            // If the service is not connected yet, readiness is reported later by the listener,
            // but only once registerServiceListener() has run.
            onServiceReady(false);
        }
    }

    /**
     * Handle message.
     *
     * @param msg the msg
     */
    protected abstract void handleMessage(android.os.Message msg);

    /**
     * Register service listener.
     */
    protected void registerServiceListener() {
        // The same listener instance is passed to unregister, so the two calls always pair up.
        mBTServiceManagerDP.registerServiceCallBackListener(mServiceCallbackListener);
    }

    /**
     * Unregister service listener.
     */
    protected void unregisterServiceListener() {
        mBTServiceManagerDP.unRegisterServiceBackListener(mServiceCallbackListener);
    }

    /**
     * 蓝牙服务监听器.
     */
    private IBluetoothServiceCallbackListener mServiceCallbackListener = new BaseBluetoothServiceCallbackListener() {
        @Override
        public void onServiceReady(int profilesEnable) {
            Trace.i(RECEIVER_TAG + TAG, "---onServiceReady() profilesEnable : " + profilesEnable);
            // 110: all profiles are available
            if (profilesEnable == 110) {
                // Only value 110 gets here; any other value is ignored, so this listener never
                // reports onServiceReady(false). The states are refreshed before the subclass is
                // told.
                mCurHfpState = mBTServiceManagerDP.getHfpCurrentState(null);
                mCurA2dpState = mBTServiceManagerDP.getA2dpCurrentState(null);
                BaseWndManagerPresenter.this.onServiceReady(true);
            }
        }

        @Override
        public void onAdapterStateChanged(int newState) {
            Trace.i(RECEIVER_TAG + TAG, "---onAdapterStateChanged() newState : " + newState);
            BaseWndManagerPresenter.this.onAdapterStateChanged(newState);
        }
    };

    /**
     * On service ready.
     *
     * @param isReady the is ready
     */
    protected abstract void onServiceReady(boolean isReady);

    /**
     * On adapter state changed.
     *
     * @param newState the new state
     */
    protected abstract void onAdapterStateChanged(int newState);

    /**
     * Checks if is hfp connected.
     *
     * @return true, if is hfp connected
     */
    public boolean isHfpConnected() {
        Trace.i(CALL_TAG + TAG, "---isHfpConnected() getConnectedHfpDeviceCount()="
                + mBTServiceManagerDP.getConnectedHfpDeviceCount());
        // Zero connected HFP devices counts as not connected.
        return (mBTServiceManagerDP.getConnectedHfpDeviceCount() > 0);
    }

    /**
     * Checks if is a 2 dp connected.
     *
     * @return true, if is a 2 dp connected
     */
    public boolean isA2dpConnected() {
        Trace.i(CALL_TAG + TAG, "---isA2dpConnected()----");
        return mBTServiceManagerDP.isA2dpConnected(null);
    }
}
