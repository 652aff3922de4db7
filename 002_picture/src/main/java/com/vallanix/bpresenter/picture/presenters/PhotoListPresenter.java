/*
 * Keeps the photo list screen in step with the player state. It asks ListQueryTask for the files
 * or folders of the current USB port, takes the results in updateView, and passes them to every
 * registered list view. The active tab is held in PhotoPlayManager: getCurrentSelectSongTab reads
 * it and setCurrentSelectSongTab writes it, and mListType keeps a local copy for itemClick. The
 * query codes 0 to 3 passed to ListQueryTask are the same choice values that getSongTab maps back
 * to a tab. Current-index and USB-tab updates are posted to a main-looper Handler, so views are
 * changed on the UI thread.
 */
package com.vallanix.bpresenter.picture.presenters;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vallanix.bpresenter.picture.contracts.IPhotoListContract;
import com.vallanix.bpresenter.picture.utils.DeviceUtils;
import com.vallanix.bpresenter.picture.utils.ListManager;
import com.vallanix.bpresenter.picture.utils.ListQueryTask;
import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.common.picture.constant.Constant;
import com.vallanix.commontools.MediaConstants;
import com.vallanix.component.log.Trace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoListPresenter implements IPhotoListContract.IPhotoListPresenter{

    /**
     * Views told about every change; being a set, adding the same view twice keeps a single entry.
     */
    private Set<IPhotoListContract.IPhotoListView> mViewCallBackList =new HashSet<>();
    private static String TAG = PhotoListPresenter.class.getSimpleName();
    /**
     * Last list given to updateView, which itemClick and goPreFolder index into; it starts empty,
     * so both return early until a result arrives.
     */
    private List<ListItem> mList = new ArrayList<>();
    private static volatile PhotoListPresenter mInstance;
    /**
     * Local copy of the tab, written only by setCurrentSelectSongTab and read only by itemClick;
     * getCurrentSelectSongTab reads PhotoPlayManager instead.
     */
    private PhotoListPresenter.LIST_TYPE mListType = LIST_TYPE.PIC_FILE;
    //更新当前播放索引
    private static final int MSG_UPDATE_INDEX = 0;
    //更新USB Tab
    private static final int MSG_UPDATE_USB_TAB = 1;
    /**
     * Double-checked locking on the volatile field: the outer check skips the lock once the
     * instance exists, and the inner check stops two threads from each building one; construction
     * registers with PhotoPlayManager.
     */
    public static PhotoListPresenter getInstance() {
        if (mInstance == null) {
            synchronized (PhotoListPresenter.class) {
                if (mInstance == null)
                    mInstance = new PhotoListPresenter();
            }
        }
        return mInstance;
    }

    /**
     * Clears only the static reference and leaves unregistering to unInit; the next getInstance
     * builds and registers a new presenter.
     */
    public void releaseInstance() {
        mInstance = null;
    }

    private PhotoListPresenter(){
        init();
    }

    /**
     * 注册presenter
     */
    public void registerPhotoListPresenter(){
        PhotoPlayManager.getInstance().registerPhotoListPresenter(this);
    }

    /**
     * 取消注册presenter
     */
    public void unRegisterPhotoListPresenter(){
        PhotoPlayManager.getInstance().unRegisterPhotoListPresenter();
    }

    /**
     * 更新列表
     */
    @Override
    public void update() {
        Trace.i(TAG, "update: in ");
        // With no device at all, only the no-device message is shown and neither the tab nor the
        // list is touched.
        if(!DeviceUtils.hasDevice()){
            PhotoPlayManager.getInstance().showMessage(Constant.MSG_TYPE.MSG_NO_DEVICE);
            return;
        }
        //刷新tab
        updateUsbTab(PhotoPlayManager.getInstance().getCurrentUsbPort());
        //当前USB是否存在
        if (DeviceUtils.isStorageExisted(PhotoPlayManager.getInstance().getCurrentUsbPort())) {
            // The USB tab is selected even when its storage is missing, but a list reload runs
            // only when that storage exists, and the tab kept in PhotoPlayManager decides which
            // reload.
            switch (getCurrentSelectSongTab()) {
                case PIC_FILE:
                    updateListAll();
                    break;
                case ALL_PIC_FOLDERS:
                    goToAllPicFolders();
                    break;
                case LAYERED_FOLDERS:
                    goToFolders();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新tab
     * @param port
     */
    private void updateUsbTab(MediaConstants.STORAGE_PORT port){
        Trace.i(TAG, "updateUsbTab port: " + port);
        // Posted instead of called directly so views change on the main looper's thread; the port
        // is carried in msg.obj.
        Message msg = mHandler.obtainMessage(MSG_UPDATE_USB_TAB,port);
        mHandler.sendMessage(msg);
    }
    /**
     * Gives the full mounted-port list to every registered view; setView calls it each time a view
     * is added.
     */
    private void initUsbTab(List<MediaConstants.STORAGE_PORT> list){
        Trace.i(TAG, "initUsbTab: ");
        for(IPhotoListContract.IPhotoListView view:mViewCallBackList){
            view.updateUSBTab(list);
        }
    }
    /**
     * 更新全部图片列表
     */
    @Override
    public void updateListAll() {
        Trace.i(TAG, "updateListAll: ");
        setCurrentSelectSongTab(LIST_TYPE.PIC_FILE);
        // Sets the PIC_FILE tab before the manager reloads the file list of the current port.
        PhotoPlayManager.getInstance().updateSongList(PhotoPlayManager.getInstance().getCurrentUsbPort());
    }

    /**
     * 更新列表
     * @param port
     */
    @Override
    public void updateListByPort(MediaConstants.STORAGE_PORT port) {
        Trace.i(TAG, "updateListByPort: " + port);
        // The port becomes the current device even without storage, so later updates use it;
        // missing storage puts every view into the no-device state and stops here.
        PhotoPlayManager.getInstance().setCurrentDevice(port);
        if(!DeviceUtils.isStorageExisted(port)) {
            for(IPhotoListContract.IPhotoListView view:mViewCallBackList){
                view.showNoDevice(true);
            }
            return;
        }
        // The file tab queries the whole port with code 1; either folder tab switches to layered
        // browsing from the port's mount path, which also sets the LAYERED_FOLDERS tab.
        if (getCurrentSelectSongTab()==LIST_TYPE.PIC_FILE) {
            ListQueryTask.getInstance().queryPort(1, port);
        } else {
            updateListByFolder(DeviceUtils.getStorageMountPath(port));
        }
    }

    /**
     * 根据端口更新全部照片文件夹列表
     * @param port
     */
    @Override
    public void updateAllPicFolderListByPort(MediaConstants.STORAGE_PORT port) {
        Trace.i(TAG, "updateAllPicFolderListByPort: " + port);
        setCurrentSelectSongTab(LIST_TYPE.ALL_PIC_FOLDERS);
        // Code 0 is mapped back to ALL_PIC_FOLDERS by getSongTab.
        ListQueryTask.getInstance().queryAllPicFolderByPort(0, port);
    }

    /**
     * 切换到全部照片文件夹Tab
     * @param port
     */
    @Override
    public void updateAllPicFolderListWithCountByPort(MediaConstants.STORAGE_PORT port) {
        setCurrentSelectSongTab(LIST_TYPE.ALL_PIC_FOLDERS);
    }

    @Override
    public void goToFolders() {
        // Reopens the layered list at the parent of the path PhotoPlayManager reports as current.
        String path = ListManager.getParentPath(PhotoPlayManager.getInstance().getCurrentPath());
        Trace.i(TAG, "goToFolders: " + PhotoPlayManager.getInstance().getCurrentPath());
        updateListByFolder(path);
    }

    @Override
    public void goToAllPicFolders() {
        String path = ListManager.getParentPath(PhotoPlayManager.getInstance().getCurrentPath());
        Trace.i(TAG, "goToAllPicFolders: " + path);
        // With no parent path available, falls back to the folder overview of the current port;
        // otherwise it lists that folder with code 3.
        if(TextUtils.isEmpty(path)){
            updateAllPicFolderListByPort(PhotoPlayManager.getInstance().getCurrentUsbPort());
        }else {
            updatePicListByFolder(path);
        }
    }

    /**
     * 返回上一级文件夹
     */
    @Override
    public void goPreFolder() {
        Trace.i(TAG, "goPreFolder: ");
        // Without a loaded list there is no item to take the current folder from.
        if (null==mList||mList.size() <= 0) {
            return;
        }
        // The first item's parent is the folder on screen, and its parent is the target, so this
        // climbs one level; nothing happens when the folder on screen is already a root path.
        String path = ListManager.getParentPath(mList.get(0).getFilePath());
        if (!ListManager.isRootPath(path)) {
            updateListByFolder(ListManager.getParentPath(path));
        }
    }

    /**
     * 更新层叠文件夹列表
     * @param path
     */
    @Override
    public void updateListByFolder(String path) {
        Trace.i(TAG, "updateListByFolder: " + path);
        setCurrentSelectSongTab(LIST_TYPE.LAYERED_FOLDERS);
        // Code 2 is mapped back to LAYERED_FOLDERS by getSongTab.
        ListQueryTask.getInstance().queryLayerFolder(2, path);
    }

    /**
     * 更新文件夹列表
     * @param path
     */
    @Override
    public void updatePicListByFolder(String path) {
        Trace.i(TAG, "updatePicListByFolder: " + path);
        setCurrentSelectSongTab(LIST_TYPE.ALL_PIC_FOLDERS);
        // The same layered query as updateListByFolder, but code 3 makes getSongTab report
        // ALL_PIC_FOLDERS, so the folder's content appears under that tab.
        ListQueryTask.getInstance().queryLayerFolder(3,path);
    }

    /**
     * 获取当前播放列表类型
     * @return
     */
    public LIST_TYPE getCurrentSelectSongTab(){
        Trace.i(TAG, "getCurrentSelectSongTab: ");
        return PhotoPlayManager.getInstance().getListType();
    }
    /**
     * 设置当前的Tab
     * @param type
     */
    public void setCurrentSelectSongTab(LIST_TYPE type){
        Trace.i(TAG, "setCurrentSelectSongTab: " + type);
        // Updates all three places that hold the tab: each view's tab highlight, the manager's
        // value read by getCurrentSelectSongTab, and mListType read by itemClick.
        for(IPhotoListContract.IPhotoListView view:mViewCallBackList){
            view.updateCurrentListTab(type);
        }
        PhotoPlayManager.getInstance().setListType(type);
        mListType = type;
    }

    /**
     * 点击列表播放图片
     * @param pos
     * @param list
     */
    @Override
    public void playSelected(int pos, List<ListItem> list) {
        Trace.i(TAG, "--playSelected--");
        PhotoPlayManager.getInstance().playFromList(pos,list);
    }

    /**
     * 标记当前播放
     * @param position
     */
    public void markCurrentPlay(int position){
        Trace.i(TAG, "markCurrentPlay: " + position);
        // The position is boxed into msg.obj; the handler unboxes it and also passes the manager's
        // current path to each view.
        Message msg = mHandler.obtainMessage(MSG_UPDATE_INDEX,position);
        mHandler.sendMessage(msg);
    }

    /**
     * Maps a query code to the tab its result is shown under: 0 and 3 give ALL_PIC_FOLDERS, 1
     * gives PIC_FILE, 2 gives LAYERED_FOLDERS, and any other value falls back to PIC_FILE.
     */
    private LIST_TYPE getSongTab(int choice){
        Trace.i(TAG, "getSongTab: " + choice);
        switch (choice) {
            case 0:
            case 3:
                return LIST_TYPE.ALL_PIC_FOLDERS;
            case 1:
                return LIST_TYPE.PIC_FILE;
            case 2:
                return LIST_TYPE.LAYERED_FOLDERS;
        }
        return LIST_TYPE.PIC_FILE;
    }

    /**
     * 更新列表
     * @param choice
     * @param fileList
     * @param storage
     */
    public void updateView(int choice, List<ListItem> fileList, MediaConstants.STORAGE_PORT storage){
        // A null result is ignored and mList keeps the previous list; an empty list still replaces
        // it and shows the no-file state.
        if(fileList == null){
            return ;
        }
        Trace.i(TAG, "[updateView]  mViewCallBackList.size= " + mViewCallBackList.size() +" ,list.size= "+fileList.size());
        // Replaced before the views are notified, so clicks on the new rows index into this list.
        mList = fileList;
        if(fileList.size()>0){
            for(IPhotoListContract.IPhotoListView view:mViewCallBackList){
                view.showNoFile(false);
                view.updatePhotoListView(storage,getSongTab(choice),fileList);
                // In the layered tab the back target is derived from the parent of the first
                // item's path; when that target is a root path, its type is set to 3 before the
                // view receives it.
                if(getCurrentSelectSongTab() == LIST_TYPE.LAYERED_FOLDERS){
                    ListItem listItem = ListManager.getBackFolderPath(ListManager.getParentPath(fileList.get(0).getFilePath()));
                    // Without a back target this view gets no back button; later views still get
                    // the list.
                    if(listItem == null){
                        continue;
                    }
                    if(ListManager.isRootPath(listItem.getFilePath())){
                        listItem.setType(3);
                    }
                    view.updateBackBtn(listItem);
                }else if(getCurrentSelectSongTab() == LIST_TYPE.ALL_PIC_FOLDERS){
                    // In the folder tab the back target is derived from the first item's own path,
                    // and it is set to type 3 unless the first item has type 1, the type itemClick
                    // plays as a picture.
                    ListItem listItem = ListManager.getBackFolderPath(fileList.get(0).getFilePath());
                    if(listItem == null){
                        continue;
                    }
                    if(fileList.get(0).getType() != 1){
                        listItem.setType(3);
                    }
                    view.updateBackBtn(listItem);
                }
            }
        }else {
            // Views still get the empty list together with the tab for the choice, so they can
            // clear their rows.
            for(IPhotoListContract.IPhotoListView view:mViewCallBackList){
                view.showNoFile(true);
                view.updatePhotoListView(storage,getSongTab(choice),fileList);
            }
        }
    }

    /**
     * Also called by the constructor; each call registers this presenter with PhotoPlayManager.
     */
    public void init() {
        Trace.i(TAG, "init: ");
        registerPhotoListPresenter();
    }

    @Override
    public void setView(IPhotoListContract.IPhotoListView view) {
        Trace.i(TAG, "setView: " + view);
        // Every call, even for a view already present, pushes the current mounted-port list to all
        // registered views.
        if(!mViewCallBackList.contains(view)){
            mViewCallBackList.add(view);
        }
        initUsbTab(PhotoPlayManager.getInstance().getCurrentMountedList());
    }

    @Override
    public void removeView(IPhotoListContract.IPhotoListView view) {
        Trace.i(TAG, "removeView: " + view);
        mViewCallBackList.remove(view);
    }

    public void unInit() {
        Trace.i(TAG, "unInit: ");
        unRegisterPhotoListPresenter();
    }

    /**
     * 列表类型
     */
    public enum LIST_TYPE
    {
        /**
         * 全部图片文件夹
         */
        ALL_PIC_FOLDERS(0),
        /**
         * 按文件顺序
         */
        PIC_FILE(1),
        /**
         * 层叠文件夹
         */
        LAYERED_FOLDERS(2);

        /**
         * 下标值
         */
        private int mIndex;

        /**
         * 构造方法
         */
        private LIST_TYPE(int aIndex)
        {

            mIndex = aIndex;
        }

        /**
         * 根据下标查询type
         */
        public static LIST_TYPE getByIndex(int aIndex)
        {
            // Indexes are taken to run from 0 to values().length - 1, as the three constants do,
            // and anything outside returns null; for example getByIndex(2) gives LAYERED_FOLDERS
            // and getByIndex(3) gives null.
            if (0 <= aIndex && aIndex < values().length)
            {
                for (int i = 0; i < values().length; i++)
                {
                    LIST_TYPE status = values()[i];
                    if (aIndex == status.mIndex)
                    {
                        return status;
                    }
                }
            }

            return null;
        }
    }

    public void itemClick(int position) {
        Trace.i(TAG, "--itemClick--");
        // Ignores clicks when there is no list or the position is past its end.
        if (null == mList || 0 == mList.size() || mList.size() <= position) {
            Trace.i(TAG, "--itemClick return--");
            return;
        }

        // Type 1 items are played from the whole current list; other items are opened as folders
        // in the way the current tab browses, and in the PIC_FILE tab such a click does nothing.
        if (mList.get(position).getType() == 1) {
                playSelected(position, mList);
        } else {
            if (mListType == LIST_TYPE.LAYERED_FOLDERS) {
                updateListByFolder(mList.get(position).getFilePath());
            } else if (mListType == LIST_TYPE.ALL_PIC_FOLDERS) {
                updatePicListByFolder(mList.get(position).getFilePath());
            }
        }

    }
    /**
     * Bound to the main looper, so both messages are handled on the UI thread whichever thread
     * posted them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_UPDATE_INDEX://更新列表UI当前播放
                    Trace.i(TAG, " MSG_UPDATE_INDEX : " + mViewCallBackList.size());
                    for(IPhotoListContract.IPhotoListView view:mViewCallBackList) {
                        // msg.obj is the Integer boxed by markCurrentPlay.
                        view.updateCurrentIndex((Integer) msg.obj);
                        view.updateCurrentPlayPath(PhotoPlayManager.getInstance().getCurrentPath());
                    }
                    break;
                case MSG_UPDATE_USB_TAB://更新USBTab
                    Trace.i(TAG, " MSG_UPDATE_USB_TAB: " + mViewCallBackList.size());
                    for(IPhotoListContract.IPhotoListView view:mViewCallBackList) {
                        view.selectUSBTab((MediaConstants.STORAGE_PORT)msg.obj);
                        // Every view selects the port, but the no-device state is only cleared
                        // here, when storage exists, and never turned on.
                        if(DeviceUtils.isStorageExisted((MediaConstants.STORAGE_PORT) msg.obj)){
                            view.showNoDevice(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
