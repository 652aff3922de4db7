/*
 * Holds one process-wide container that hands out the bluetooth, source, speech and
 * window-lifecycle dependency interfaces. Each one is fetched from BluetoothFPContainer on first
 * request and kept in a field afterwards. getInstance(Context) has to run first: it creates the
 * instance and stores the context that every getter later passes to
 * BluetoothFPContainer.getInstance, while getInstance() only returns what already exists. The four
 * getters are synchronized on the container, so two threads asking for the same dependency at once
 * trigger one fetch and share one cached object.
 */
package com.vallanix.bpresenter.bluetooth;

import android.content.Context;

import com.vallanix.commontools.base.presenter.IWndLifeManagerContract;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.BluetoothFPContainer;
import com.vallanix.fpresenter.bluetooth.interfaces.IBluetoothDependManager;
import com.vallanix.fpresenter.bluetooth.interfaces.ISourceDependManager;
import com.vallanix.fpresenter.bluetooth.interfaces.ISpeechDependManager;

/**
 * $ BluetoothBPContainer
 * $ 功能功能管理类，统一各功能的访问入口.
 */
public class BluetoothBPContainer {
    /**
     * TAG
     */
    private static final String TAG = BluetoothBPContainer.class.getSimpleName();

    /**
     * Context from the call that created the singleton. Contexts passed to later
     * getInstance(Context) calls are dropped, so this one serves every dependency lookup.
     */
    private Context                      mContext;
    /**
     * 窗口生命周期管理presenter
     */
    private IWndLifeManagerContract.IWndLifePresenter mWndLifePresenter;

    private IBluetoothDependManager mBluetoothDP;

    private ISpeechDependManager mSpeechDepend;
    /**
     * source依赖接口
     */
    private ISourceDependManager mSourceDepand;


    private static BluetoothBPContainer mContainer;

    public static final String VERSION = "03.12.230413";
    /**
     * 获取容器类单例，不存在时创建.
     *
     * @param context 上下文
     * @return return
     */
    public synchronized static BluetoothBPContainer getInstance(Context context) {
        if (null == mContainer) {
            mContainer = new BluetoothBPContainer(context);
        }
        return mContainer;
    }

    /**
     * 获取容器类单例
     *
     * @return return
     */
    public static BluetoothBPContainer getInstance() {
        // Returns null if getInstance(Context) has not been called yet, so callers that may run
        // before creation must check the result.
        return mContainer;
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    private BluetoothBPContainer(Context context) {
        Trace.i(TAG, "----BluetoothBPContainer() versionName: " + VERSION );
        mContext = context;
        mContainer = this;
    }

    /**
     * 获取蓝牙依赖对象
     *
     * @return return
     */
    public synchronized IBluetoothDependManager getBluetoothDepand() {
        Trace.d(TAG, "getBluetoothDepand()");
        // Lazy cache: a non-null result is kept for the container's lifetime. If the lookup
        // returns null, the field stays null and the next call asks BluetoothFPContainer again.
        // The source, speech and window-lifecycle getters below follow the same pattern.
        if (mBluetoothDP == null) {
            mBluetoothDP = BluetoothFPContainer.getInstance(mContext).getBluetoothDepend();
        }
        return mBluetoothDP;
    }

    /**
     * 获取source依赖对象
     *
     * @return return
     */
    public synchronized ISourceDependManager getSourceDepand() {
        Trace.d(TAG, "getSourceDepand()");
        if (mSourceDepand == null) {
            mSourceDepand = BluetoothFPContainer.getInstance(mContext).getSourceDepend();
        }
        return mSourceDepand;
    }

    /**
     * 获取语音依赖接口
     *
     * @return return
     * */
    public synchronized ISpeechDependManager getSpeechDepend(){
        Trace.d(TAG, "getSpeechDepend()");
        if(mSpeechDepend == null){
            mSpeechDepend = BluetoothFPContainer.getInstance(mContext).getSpeechDepend();

        }
        return mSpeechDepend;
    }

    /**
     * 功能和窗口管理类的依赖注入
     *
     * @return return
     */
    public synchronized IWndLifeManagerContract.IWndLifePresenter getWndLifeDepand() {
        Trace.d(TAG, "getWndLifeFPresenterDepand()");
        if (null == mWndLifePresenter) {
            mWndLifePresenter = BluetoothFPContainer.getInstance(mContext).getWndLifeMngDepend();
        }
        return mWndLifePresenter;
    }
}
