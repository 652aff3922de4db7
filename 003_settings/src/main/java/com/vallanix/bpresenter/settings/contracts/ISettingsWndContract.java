/*
 * Declares the settings window view as the window manager view specialised to FRAGMENT_TYPE,
 * adding no methods.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IWndMangerContract;

public interface ISettingsWndContract {

    interface ISettingsWndView extends IWndMangerContract.IWndMangerView<EnumConstant.FRAGMENT_TYPE> {


    }
}
