/*
 * Contract between the photo list screen and its presenter. The presenter builds lists from all
 * storage, from one storage port, from a folder or from all-picture folders, with or without
 * counts. It navigates into and out of folders and starts playback of a chosen entry. The view
 * receives each list along with its port and list type, plus tab, current index and path,
 * back-button and empty or no-device states.
 */
package com.vallanix.bpresenter.picture.contracts;

import com.vallanix.bpresenter.picture.presenters.PhotoListPresenter;
import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.commontools.MediaConstants;
import com.vallanix.commontools.base.presenter.IBaseView;
import com.vallanix.commontools.base.presenter.IExtendBasePresenter;

import java.util.List;

public class IPhotoListContract {
    public interface IPhotoListView extends IBaseView<IPhotoListPresenter> {
        /**
         * Port and list type come with the items so the view can tell which tab and mode the list
         * belongs to.
         */
        void updatePhotoListView(MediaConstants.STORAGE_PORT storageport, PhotoListPresenter.LIST_TYPE listType, List<ListItem> photoList);

        void updateCurrentIndex(int index);

        void updateCurrentPlayPath(String path);

        void updateCurrentListTab(PhotoListPresenter.LIST_TYPE type);

        void updateUSBTab(List<MediaConstants.STORAGE_PORT> storagePorts);

        void selectUSBTab(MediaConstants.STORAGE_PORT port);

        /**
         * The back button is driven by a ListItem instead of a boolean.
         */
        void updateBackBtn(ListItem item);

        void showNoFile(boolean show);

        void showNoDevice(boolean show);
    }

    public interface IPhotoListPresenter extends IExtendBasePresenter<IPhotoListView> {
        void updateListAll();

        void updateListByPort(MediaConstants.STORAGE_PORT port);

        void updateAllPicFolderListByPort(MediaConstants.STORAGE_PORT port);

        void updateAllPicFolderListWithCountByPort(MediaConstants.STORAGE_PORT port);

        void goToFolders();

        void goToAllPicFolders();

        void goPreFolder();

        void updateListByFolder(String folderName);

        void updatePicListByFolder(String folderName);

        void update();

        /**
         * index is a position in the list passed with it, not in the presenter's own list.
         */
        void playSelected(int index, List<ListItem> list);

    }
}
