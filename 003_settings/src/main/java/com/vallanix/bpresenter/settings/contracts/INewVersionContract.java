/*
 * Declares a single new-version mode switch that the presenter sets, reads and refreshes and the
 * view receives as a boolean.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.commontools.base.presenter.IBasePresenter;

public interface INewVersionContract {

    interface INewVerView{

        void updateNewVersionMode(boolean isOpen);

    }

    interface INewVersionPresenter extends IBasePresenter<INewVerView>{

        void update();

        void setNewVersionMode(boolean isOpen);

        boolean getNewVersionMode();

    }

}
