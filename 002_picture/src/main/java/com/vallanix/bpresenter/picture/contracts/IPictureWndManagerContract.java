/*
 * Window-manager contract for the picture UI, with the view typed on Constant.SHOW_PAGE. The view
 * switches between the list and play screens, shows and hides loading and messages by
 * Constant.MSG_TYPE, shows and dismisses the driving warning and closes the UI. The presenter
 * declares nothing beyond IBasePresenter.
 */
package com.vallanix.bpresenter.picture.contracts;

import com.vallanix.common.picture.constant.Constant;
import com.vallanix.commontools.base.presenter.IBasePresenter;
import com.vallanix.commontools.base.presenter.IWndMangerContract;

public class IPictureWndManagerContract {

    public interface IView extends IWndMangerContract.IWndMangerView<Constant.SHOW_PAGE> {


        void showLoading(Constant.MSG_TYPE type);

        void hideLoading();

        void showMessage(Constant.MSG_TYPE type);


        void hideMsg();

        void showList();

        void showPlay();

        void showDrivingWarning();

        void dismissDrivingWarning();

        /**
         * 退出界面
         */
        void finishUI();


        /**
         * Loading stages: none, file parsing, file loading and file querying.
         */
        enum LOAD_TYPE  {
            LOAD_NONE,
            LOAD_FILE_PARSING,
            LOAD_FILE_LOADING,
            LOAD_FILE_QUERYING
        }

    }

    public interface IPresenter extends IBasePresenter<IView> {

    }

}
