/*
 * Defines the favorites screen's view and presenter pair. The presenter loads, adds (one contact
 * or a list), deletes and dials favorites; the change methods return a boolean result.
 */
package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.common.bluetooth.bean.PeopleInfo;

import java.util.List;

/**
 * $ IFavoriteContactsContract
 * $ 功能描述：收藏夹联系人界面contract
 */
public interface IFavoriteContactsContract {

    /**
     * Contacts View
     */
    interface IFavoriteContactsView extends IBTBaseContract.IBTView<IFavoriteContactsPresenter>{

        /**
         * 显示无联系人提示
         */
        void showNoContactsAlert();

        /**
         * 隐藏无联系人提示
         */
        void hideNoContactsAlert();

        /**
         * Takes the full favorites list to display; the empty case has its own alert pair above.
         */
        void updateFavoriteContactsList(List<PeopleInfo> peopleInfos);
    }

    /**
     * Contacts Presenter
     */
    interface IFavoriteContactsPresenter extends IBTBaseContract.IBTPresenter<IFavoriteContactsView> {

        /**
         * 加载收藏夹联系人
         */
        boolean loadAllFavoriteContacts();

        /**
         * 新增收藏夹联系人
         */
        boolean addNewFavoriteContact(PeopleInfo people);


        /**
         * List form of addNewFavoriteContact. Deletion below takes a list only.
         */
        boolean addNewFavoriteContacts(List<PeopleInfo> peopleInfos);
        /**
         * 拨打收藏夹联系人电话
         */
        void dialCall(String phoneNumber);

        /**
         * 移除收藏夹联系人
         */
        boolean deleteFavoriteContacts(List<PeopleInfo> peopleInfos);
    }
}
