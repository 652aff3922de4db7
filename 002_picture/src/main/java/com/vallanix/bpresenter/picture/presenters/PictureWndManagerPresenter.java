/*
 * Manages the picture window. Building the singleton sets up PhotoPlayManager's listeners and
 * starts PhotoService. Attaching a view hands it to the manager, then shows a loading indicator if
 * the current port is still being scanned, or the list if not. stopMyService stops the service and
 * drops the singleton, so the next getInstance sets everything up again.
 */
package com.vallanix.bpresenter.picture.presenters;

import android.content.Context;
import android.content.Intent;

import com.vallanix.bpresenter.picture.contracts.IPictureWndManagerContract;
import com.vallanix.bpresenter.picture.service.PhotoService;
import com.vallanix.bpresenter.picture.utils.DeviceUtils;
import com.vallanix.common.picture.constant.Constant;
import com.vallanix.commontools.base.presenter.WndManagerPresenter;
import com.vallanix.component.log.Trace;

public class PictureWndManagerPresenter extends WndManagerPresenter<Constant.SHOW_PAGE, IPictureWndManagerContract.IView> {
    private static final String TAG = PictureWndManagerPresenter.class.getSimpleName();
    private Context mContext;
    //界面引用
    private IPictureWndManagerContract.IView mWndView;
    private static volatile PictureWndManagerPresenter mInstance;

    /**
     * Only the context from the first call is kept; it is used to start and stop PhotoService.
     */
    public static PictureWndManagerPresenter getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PictureWndManagerPresenter.class) {
                if (mInstance == null) {
                    mInstance = new PictureWndManagerPresenter(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void setView(IPictureWndManagerContract.IView view) {
        Trace.i(TAG, "--setView--" + view);
        // Stored before updateView, because its non-scanning branch calls methods on mWndView.
        mWndView = view;
        PhotoPlayManager.getInstance().setView(view);
        updateView();
        super.setView(view);
    }

    @Override
    public void removeView(IPictureWndManagerContract.IView view) {
        Trace.i(TAG, "--removeView--");
        // Cleared before the manager and the base class drop the view.
        mWndView = null;
        PhotoPlayManager.getInstance().removeView(view);
        super.removeView(view);
    }

    /**
     * 更新界面状态
     */
    public void updateView() {
        Trace.i(TAG, "updateView: has device: " + DeviceUtils.hasDevice() + " ,view: " + mWndView + " ,isScanning: " + DeviceUtils.isScanningFile(PhotoPlayManager.getInstance().getCurrentUsbPort()));
        // With no device, only the no-device message is shown; while the current port is scanning
        // the manager shows loading, otherwise the stored view hides loading and shows the list.
        if (!DeviceUtils.hasDevice()) {
            PhotoPlayManager.getInstance().showMessage(Constant.MSG_TYPE.MSG_NO_DEVICE);
            return;
        }
        if (DeviceUtils.isScanningFile(PhotoPlayManager.getInstance().getCurrentUsbPort())) {
            PhotoPlayManager.getInstance().showLoading(Constant.MSG_TYPE.MSG_LOADING);
        } else {
            mWndView.hideLoading();
            mWndView.showList();
        }
    }
    private PictureWndManagerPresenter(Context context){
        Trace.i(TAG,"init PictureWndManagerPresenter");
        mContext = context;
        // Runs once per instance, so listeners are set up and the service is started only when a
        // new singleton is built.
        PhotoPlayManager.getInstance().initListener(context);
        startMyService();
    }
    /**
     * 开启图片服务
     */
    private void startMyService(){
        Trace.i(TAG, "[startMyService] in");
        Intent intent = new Intent(mContext,PhotoService.class);
        mContext.startService(intent);
    }

    /**
     * 停止图片服务
     */
    public void stopMyService(){
        Trace.i(TAG, "[stopMyService] in");
        Intent intent = new Intent(mContext,PhotoService.class);
        mContext.stopService(intent);
        // Clearing mInstance makes the next getInstance build a new presenter, which starts the
        // service again.
        mWndView = null;
        mInstance = null;
    }
}
