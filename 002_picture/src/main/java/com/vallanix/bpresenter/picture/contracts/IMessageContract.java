/*
 * Pairs a message view that shows text with a presenter that reports the current message as a
 * Constant.MSG_TYPE. Each side is typed on the other.
 */
package com.vallanix.bpresenter.picture.contracts;

import com.vallanix.common.picture.constant.Constant;
import com.vallanix.commontools.base.presenter.IBaseView;
import com.vallanix.commontools.base.presenter.IExtendBasePresenter;

public interface IMessageContract {

    interface IMessageView extends IBaseView<IMessagePresenter> {
        void showMessage(String msg);
    }

    interface IMessagePresenter extends IExtendBasePresenter<IMessageView> {
        Constant.MSG_TYPE getMessage();
    }
}
