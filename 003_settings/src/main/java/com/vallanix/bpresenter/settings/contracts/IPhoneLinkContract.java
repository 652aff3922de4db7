/*
 * Declares the phone link contract: connect types per PHONE_LINK_APP and a start app, kept
 * separately for iPhone and Android, plus one generic connect type. The presenter, typed on the
 * view, sets and reads each of these. The view receives them through update callbacks that pass
 * the app together with its connect type.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IBasePresenter;

public interface IPhoneLinkContract {

    interface IPhoneLinkView{

        /**
         * The parameter is named lifeType but has the same enum type as connectType in the other
         * callbacks.
         */
        void updateConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE lifeType);

        void updateIPhoneStartApp(EnumConstant.PHONE_LINK_APP app);

        void updateAndroidStartApp(EnumConstant.PHONE_LINK_APP app);

        void updateAndroidAppConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE connectType);

        void updateIPhoneAppConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE connectType);
    }

    interface IPhoneLinkPresenter extends IBasePresenter<IPhoneLinkView>{

        void setConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE connectType);

        void setIPhoneStartApp(EnumConstant.PHONE_LINK_APP app);

        void setAndroidStartApp(EnumConstant.PHONE_LINK_APP app);

        EnumConstant.PHONE_LINK_APP getAndroidStartApp();

        EnumConstant.PHONE_LINK_APP getIPhoneStartApp();

        EnumConstant.PHONE_LINK_CONNECT_TYPE getConnectType(EnumConstant.PHONE_LINK_APP app);

        void setAndroidAppConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE connectType);

        void setIPhoneAppConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE connectType);

        EnumConstant.PHONE_LINK_CONNECT_TYPE getAndroidAppConnectType(EnumConstant.PHONE_LINK_APP nAPP);

        EnumConstant.PHONE_LINK_CONNECT_TYPE getIPhoneAppConnectType(EnumConstant.PHONE_LINK_APP nAPP);

        /**
         * Unlike the getters, these updates take no app argument, so their signatures do not limit
         * them to one app.
         */
        void updateAndroidAppConnectType();

        void updateIPhoneAppConnectType();

        void update();
    }
}
