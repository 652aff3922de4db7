package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;

/**
 * $ IBTMusicWndMangerContract
 * $ 功能描述：音频模块窗口管理类业务定义接口
 */
public interface IBTMusicWndMangerContract {
    /**
     * 窗口管理类view
     */
    interface IBTMusicWndMangerView extends IBaseWndMangerContract.IBaseWndMangerView<BusinessConstants.FRAGMENT_INDEX> {
    }

    /**
     * 窗口管理类P
     */
    interface IBTMusicWndManagerPresenter extends IBaseWndMangerContract.IBaseWndManagerPresenter<BusinessConstants.FRAGMENT_INDEX,IBTMusicWndMangerView> {
    }
}
