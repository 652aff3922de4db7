/*
 * Specializes the generic window-manager view and presenter pair to FRAGMENT_INDEX for the call
 * module, adding no methods to either interface.
 */
package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;

public interface IBTCallWndMangerContract {
    /**
     * 窗口管理类view
     */
    interface IBTCallWndMangerView extends IBaseWndMangerContract.IBaseWndMangerView<BusinessConstants.FRAGMENT_INDEX> {
    }

    /**
     * 窗口管理类P
     */
    interface IBTCallWndManagerPresenter extends IBaseWndMangerContract.IBaseWndManagerPresenter<BusinessConstants.FRAGMENT_INDEX, IBTCallWndMangerView> {

    }
}
