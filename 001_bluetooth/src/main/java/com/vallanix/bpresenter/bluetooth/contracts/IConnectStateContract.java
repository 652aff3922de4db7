package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.commontools.base.presenter.IBasePresenter;
import com.vallanix.commontools.base.presenter.IBaseView;

/**
 * $ IConnectStateContract
 * $ 功能描述：IConnectState contract
 */
public interface IConnectStateContract {

    /**
     * IConnectState view
     */
    interface IConnectStateView extends IBaseView<IConnectStatePresenter> {

        /**
         * Bind bt service complete.
         * @param isServiceConnected:true, bind service success; false: bind service failure.
         */
        void onBindServiceSuccess(boolean isServiceConnected);

        /**
         * 自动连接的情况下更新HFP连接状态
         */
        void updateHfpState(boolean isConnected);

        /**
         * 自动连接的情况下更新A2DP连接状态
         * @param isConnected
         */
        void updateA2DPState(boolean isConnected);

        /**
         * 更新Map连接状态
         * @param isConnected
         */
        void updateMapState(boolean isConnected);
    }

    /**
     * IConnectState Presenter
     */
    interface IConnectStatePresenter extends IBasePresenter<IConnectStateView> {

        /**
         * HFP was connected or not
         *
         * @return true:connected, false: disconnected.
         */
        boolean isHfpConnected();

        /**
         * A2DP was connected or not
         *
         * @return true:connected, false: disconnected.
         */
        boolean isA2dpConnected();

        /**
         * MAP was connected or not
         *
         * @return true:connected, false: disconnected.
         */
        boolean isMapConnected();
    }
}
