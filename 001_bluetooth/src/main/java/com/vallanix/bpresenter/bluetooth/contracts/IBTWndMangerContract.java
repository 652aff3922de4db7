package com.vallanix.bpresenter.bluetooth.contracts;

import android.content.Intent;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;

/**
 * $ IBTWndMangerContract
 * $ 功能描述：窗口管理类业务定义接口
 */
public interface IBTWndMangerContract {
    /**
     * 窗口管理类view
     */
    interface IBTWndMangerView extends IBaseWndMangerContract.IBaseWndMangerView<BusinessConstants.FRAGMENT_INDEX> {
        /**
         * 显示或者可用底部Bar
         */
        void showOrEnableBottomBar();

        /**
         * 隐藏或者不可用底部Bar
         */
        void hideOrDisableBottomBar();

        /**
         * 选中状态改变
         * @param newIndex  新的索引
         */
        void onTabSelectedChanged(BusinessConstants.FRAGMENT_INDEX newIndex);
    }

    /**
     * 窗口管理类P
     */
    interface IBTWndManagerPresenter extends IBaseWndMangerContract.IBaseWndManagerPresenter<BusinessConstants.FRAGMENT_INDEX, IBTWndMangerView> {

        /**
         * 启动时传入参数进行初始化
         * @param intent  传入参数
         */
        void init(Intent intent);
    }
}
