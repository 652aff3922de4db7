package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.commontools.base.presenter.IWndMangerContract;

/**
 * $ IBaseWndMangerContract
 * $ 功能描述：窗口管理类基类业务定义接口
 */
public interface IBaseWndMangerContract {

    /**
     * 窗口管理V
     *
     * @param <T> 枚举索引类型
     */
    interface IBaseWndMangerView<T> extends IWndMangerContract.IWndMangerView<T> {
        /**
         * 显示蓝牙功能初始化界面
         */
        void showWelcomeLoadingView();

        /**
         * 隐藏蓝牙功能初始化界面
         */
        void hideWelcomeLoadingView();

        /**
         * 完成UI操作
         */
        void finishUI();

        /**
         * 更新HFP是否连接
         *
         * @param isConnected 是否HFP连接
         */
        void updateHfpState(boolean isConnected);

        /**
         * 更新A2DP是否连接
         *
         * @param isConnected 是否A2DP连接
         */
        void updateA2DPState(boolean isConnected);
    }

    /**
     * 窗口管理P
     *
     * @param <T> 枚举索引类型
     * @param <V> 窗口管理V接口
     */
    interface IBaseWndManagerPresenter<T, V> extends IWndMangerContract.IWndManagerPresenter<T, V> {
        /**
         * 显示默认的FragMent
         */
        void showDeaultFragment();
    }


}
