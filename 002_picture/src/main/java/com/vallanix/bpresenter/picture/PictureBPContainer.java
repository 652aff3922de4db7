/*
 * Lazily built singleton that collects the picture module's service interfaces from
 * PictureFPContainer once, in its constructor, and hands the same objects out through getters. The
 * first call has to be getInstance(Context), because only that path runs the constructor; the
 * no-argument getInstance just returns whatever is stored, which is null before then and after
 * release. getISource is the one getter with its own logic: it starts a service connection
 * whenever the source interface reports it is not connected. release clears the singleton and
 * releases PictureFPContainer, so the next getInstance(Context) builds a fresh set.
 */
package com.vallanix.bpresenter.picture;

import android.content.Context;

import com.vallanix.commontools.base.presenter.IWndLifeManagerContract;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.picture.PictureFPContainer;
import com.vallanix.fpresenter.picture.interfaces.IAutoTest;
import com.vallanix.fpresenter.picture.interfaces.IBackCar;
import com.vallanix.fpresenter.picture.interfaces.IKeyAction;
import com.vallanix.fpresenter.picture.interfaces.IMediaScanner;
import com.vallanix.fpresenter.picture.interfaces.ISource;
import com.vallanix.fpresenter.picture.interfaces.ISpeech;
import com.vallanix.fpresenter.picture.interfaces.ISystem;
import com.vallanix.proxy.service.IVallanixServiceConnectionListener;

public class PictureBPContainer {

    private static final String TAG = "PictureBPContainer";

    /**
     * volatile so a thread reading it outside the lock sees a fully constructed container.
     */
    private static volatile PictureBPContainer mContainer;
    private IMediaScanner mIMediaScanner;
    private ISource mISource;
    private ISystem mISystem;
    private IKeyAction mIKeyAction;
    private IAutoTest mIAutoTest;
    private IBackCar mIBackCar;
    private ISpeech mISpeech;
    private IWndLifeManagerContract.IWndLifePresenter mIWndLifePresenter;

    private PictureBPContainer(Context context) {
        //打印模块版本名
        String versionName ="01.02.220322";
        Trace.i(TAG, "versionName:" + versionName);
        // This is the only PictureFPContainer call here that passes the context. The calls after
        // it use the no-argument form, so it stays first.
        mIMediaScanner = PictureFPContainer.getInstance(context).getIMediaScanner();
        mISource = PictureFPContainer.getInstance().getISourceAction();
        mISystem = PictureFPContainer.getInstance().getIACC();
        mIKeyAction = PictureFPContainer.getInstance().getIKeyAction();
        mIAutoTest = PictureFPContainer.getInstance().getIAutoTest();
        mIBackCar = PictureFPContainer.getInstance().getIBackCar();
        mISpeech = PictureFPContainer.getInstance().getISpeech();
        mIWndLifePresenter = PictureFPContainer.getInstance().getPictureWndLifeManagerPresenter();
    }
    /**
     * Being static synchronized, the method already holds the class lock, so the inner
     * synchronized block on PictureBPContainer.class re-enters that same lock.
     */
    public static synchronized PictureBPContainer getInstance(Context context) {
        if (mContainer == null) {
            synchronized (PictureBPContainer.class) {
                if (mContainer == null) {
                    mContainer = new PictureBPContainer(context);
                }
            }
        }
        return mContainer;
    }

    public static synchronized PictureBPContainer getInstance() {
        return mContainer;
    }

    public IMediaScanner getIMediaScanner() {
        return mIMediaScanner;
    }

    /**
     * Returns mISource right after asking for a connection, possibly before it is connected. Each
     * call made while it is still disconnected registers another logging listener and connects
     * again.
     */
    public synchronized ISource getISource() {
        if (!mISource.isConnected()) {
            mISource.registerServiceConnectionListener(new IVallanixServiceConnectionListener() {
                @Override
                public void onServiceConnectionChanged(boolean connected) {
                    Trace.i(TAG, "mISource onServiceConnectionChanged:" + connected);
                }
            });
            mISource.connectServiceUseServiceManager();
        }
        return mISource;
    }

    public synchronized ISystem getIACC() {
        return mISystem;
    }

    public synchronized IKeyAction getIKeyAction() {
        return mIKeyAction;
    }

    public synchronized IAutoTest getIAutoTest() {
        return mIAutoTest;
    }

    public synchronized IBackCar getIBackCar() {
        return mIBackCar;
    }

    public synchronized ISpeech getISpeech() {
        return mISpeech;
    }

    /**
     * Despite its name, returns the presenter obtained from getPictureWndLifeManagerPresenter in
     * the constructor.
     */
    public synchronized IWndLifeManagerContract.IWndLifePresenter getAudioWndLifeManagerPresenter() {
        return mIWndLifePresenter;
    }


    /**
     * Not synchronized. Callers that still hold the old instance keep its interface references
     * after this.
     */
    public void  release(){
        mContainer = null;
        PictureFPContainer.getInstance().release();
    }
}
