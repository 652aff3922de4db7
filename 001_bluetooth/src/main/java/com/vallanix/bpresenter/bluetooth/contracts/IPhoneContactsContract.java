package com.vallanix.bpresenter.bluetooth.contracts;

import android.app.Activity;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.common.bluetooth.bean.PeopleInfo;

import java.util.List;

/**
 * Contract pairing the contacts screen with its presenter. Each side is typed on the other through
 * the base Bluetooth view and presenter interfaces.
 */
public interface IPhoneContactsContract {
    interface IPhoneContactsView extends IBTBaseContract.IBTView<IPhoneContactsPresenter> {
        /**
         * Ask to load the contacts list.
         */
        void showAsk2LoadContacts();

        void updateContactsSyncState(BusinessConstants.SyncState state);

        /**
         * Notify the user that the contacts is empty.
         */
        void showNoContactsAlert();
        void hideNoContactsAlert();

        /**
         * Notify the user that no contact was found.
         */
        void showNotFoundContactsAlert(String queryStr);
        void hideNotFoundContactsAlert();

        /**
         * Update the contacts list.
         * @param peopleList The list of PeopleInfo in contact data.
         */
        void updateContactsList(List<PeopleInfo> peopleList);
        /**
         * Overload that passes a second list with the people. Nothing in the signature ties the
         * two lists together, so callers and views must agree on how their entries line up.
         */
        void updateContactsList(List<PeopleInfo> peopleList, List<String> firstLetters);


        /**
         * Update the contacts download progress.
         * @param totalItems The total items to download
         * @param currItems The current download items
         */
        void onPbapDownloadNotify(int pbapStorage, int syncType, int totalItems, int currItems);
        void updateSyncButtonState(boolean enableSync);
        void updateFatchContactsState(int progressState);
        void updateNumbersByContactsName(List<PeopleInfo> peopleInfoList);
        void updateCallNumbersByNumbers(List<PeopleInfo> peopleInfoList);
        void UpdateContactsAndCallsInfo(List<PeopleInfo> peopleInfoList);
    }

    interface IPhoneContactsPresenter extends IBTBaseContract.IBTPresenter<IPhoneContactsView> {

        void downloadContacts();

        void setSearchMode(boolean isSearchMode);

        void searchContacts(String key);

        boolean addNewFavoriteContact(PeopleInfo info);
        boolean addNewFavoriteContacts(List<PeopleInfo> infos);

        boolean deleteFavoriteContacts(List<PeopleInfo> infos);

        boolean deleteAllContacts();

        boolean cancelDownloadContacts();

        boolean deleteSingleContact(long id);

        void dialCall(String phoneNumber);

        void setResumeActivity(Activity activity);
        void setContactRecordType(int type);
        int getContactRecordType();
        /**
         * These request methods return only a boolean for the request itself. The view declares
         * separate update methods that take lists of results.
         */
        boolean reqNumbersByContactsName(String name);
        boolean reqCallsByNumber(String number);
        boolean reqContactsAndCallsByPeopleName(String name);
    }
}
