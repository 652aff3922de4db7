/*
 * Declares the miscellaneous settings contract covering system language, standby display, the
 * traffic video restriction with its maximum speed level, and the accepted terms state. Each has
 * set, get and update methods on a presenter typed on the view, and an update callback on the
 * view.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IBasePresenter;

public interface IMiscContract {

    interface IMiscView {
        void updateSystemLanguage(EnumConstant.SYSTEM_LANGUAGE systemLanguage);
        /**
         * Language is the only setting here with its own failure callback.
         */
        void updateSystemLanguageFail();

        void updateStandbyDisplay(EnumConstant.STANDBY_DISPLAY standbyDisplay);

        void updateStandbyDisplayState(boolean isOpen);
        void updateTrafficWatchVideo(boolean enable);
        void updateTrafficWatchVideoMaxSpeed(int speedLevel);
        void updateAcceptedTermState(boolean openOrClosed);
    }

    interface IMiscPresenter extends IBasePresenter<IMiscView> {

        void setSystemLanguage(EnumConstant.SYSTEM_LANGUAGE systemLanguage);

        void setStandbyDisplay(EnumConstant.STANDBY_DISPLAY standbyDisplay);

        /**
         * Setter and getter speak of forbidding, while the matching view callback
         * updateTrafficWatchVideo takes an enable flag.
         */
        void setForbidWatchVideo(boolean forbid);

        void setTrafficWatchVideoMaxSpeed(int speedLevel);

        void update();

        EnumConstant.SYSTEM_LANGUAGE getSystemLanguage();
        EnumConstant.STANDBY_DISPLAY getStandbyDisplay();
        boolean getForbidWatchVideo();
        int getTrafficWatchVideoMaxSpeed();

        void updateSystemLanguage();

        void updateStandbyDisplay();

        void updateTrafficWatchVideo();

        void updateTrafficWatchVideoMaxSpeed();

        void setAcceptedTermState(boolean acceptedTerm);

        boolean getAcceptedTermState();

        void updateAcceptedTermState();
    }
}
