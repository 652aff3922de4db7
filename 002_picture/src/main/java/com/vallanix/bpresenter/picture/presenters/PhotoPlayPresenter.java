/*
 * Connects the photo viewer screen to PhotoPlayManager. Previous, next, pause, play/pause with an
 * interval and interval changes go straight to the manager. The manager is given this presenter at
 * construction and calls back into display and updatePlayPauseBtn to refresh every registered
 * view. Play-state changes pass through a main-looper Handler, while display calls the views
 * directly on the caller's thread.
 */
package com.vallanix.bpresenter.picture.presenters;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vallanix.bpresenter.picture.contracts.IPhotoPlayContract;
import com.vallanix.bpresenter.picture.utils.DeviceUtils;
import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.common.picture.constant.Constant;
import com.vallanix.component.log.Trace;

import java.util.HashSet;
import java.util.Set;

public class PhotoPlayPresenter implements IPhotoPlayContract.IPhotoPlayPresenter{
    private final String TAG = "PhotoPlayPresenter";
    private Set<IPhotoPlayContract.IPhotoPlayView> mViewCallBackList =new HashSet<>();
    //更新图片
    private static final int MSG_UPDATE_PROGRESS = 0;
    //更新播放状态
    private static final int MSG_UPDATE_PLAY_STATE = 1;
    //更新播放模式图标
    private static final int MSG_UPDATE_PLAY_MODE_ICON = 2;
    //更新文件夹循环模式图标
    private static final int MSG_UPDATE_FOLDER_CYCLE_MODE_ICON = 3;
    private static volatile PhotoPlayPresenter mInstance;
    /**
     * Double-checked locking on the volatile field; construction registers this presenter with
     * PhotoPlayManager.
     */
    public static PhotoPlayPresenter getInstance() {
        if (mInstance == null) {
            synchronized (PhotoPlayPresenter.class) {
                if (mInstance == null)
                    mInstance = new PhotoPlayPresenter();
            }
        }
        return mInstance;
    }

    /**
     * Clears only the static reference and leaves unregistering to unInit.
     */
    public void releaseInstance() {
        mInstance = null;
    }
    private PhotoPlayPresenter(){
            Trace.i(TAG, "init");
            init();
    }

    /**
     * 注册图片播放的presenter
     */
    public void registerPhotoPlayPresenter(){
        Trace.i(TAG, "--registerPhotoPlayPresenter--");
        PhotoPlayManager.getInstance().registerPhotoPlayPresenter(this);
    }

    /**
     * 取消注册图片播放的presenter
     */
    public void unRegisterPhotoPlayPresenter(){
        Trace.i(TAG, "--unRegisterPhotoPlayPresenter--");
        PhotoPlayManager.getInstance().unRegisterPhotoPlayPresenter();
    }

    /**
     * 将当前播放的图片路径和名称交给界面显示
     * @param position
     */
    @Override
    public void display(int position) {
        Trace.i(TAG, "--display--");
        // With an empty playing path, views keep whatever they show.
        if(TextUtils.isEmpty(PhotoPlayManager.getInstance().getPlayingPhoto())){
            return;
        }
        for(IPhotoPlayContract.IPhotoPlayView view:mViewCallBackList){
            view.display(PhotoPlayManager.getInstance().getPlayingPhotoName(),
                    PhotoPlayManager.getInstance().getPlayingPhoto());
        }
    }

    /**
     * 获得当前播放图片信息
     * @param path
     * @return
     */
    @Override
    public ListItem getPlayPictureInfo(String path) {
        Trace.i(TAG, "--getPlayPictureInfo--");
        return PhotoPlayManager.getInstance().getPlayingPictureInfo(path);
    }

    /**
     * 更新UI
     */
    @Override
    public void update() {
        Trace.i(TAG, "--update--");
        //当前是否有USB
        if(!DeviceUtils.hasDevice()){
            PhotoPlayManager.getInstance().showMessage(Constant.MSG_TYPE.MSG_NO_DEVICE);
            return;
        } else if (DeviceUtils.isStorageExisted(PhotoPlayManager.getInstance().getCurrentUsbPort())) {
            updatePlayInfo();//更新播放信息
            updatePlayPauseBtn();
        }
    }

    /**
     * 更新当前播放状态
     */
    private void updatePlayState(){
        PhotoPlayManager.getInstance().recoveryState();
    }

    /**
     * 设置当前播放信息
     */
    private void updatePlayInfo(){
        // Feeds the manager's current position back into setPosition rather than changing it.
        PhotoPlayManager.getInstance().setPosition(PhotoPlayManager.getInstance().getPosition());
    }

    /**
     * 获得当前播放状态
     * @return
     */
    @Override
    public boolean getPlayState() {
        Trace.i(TAG, "--getPlayState--");
        return PhotoPlayManager.getInstance().getIsPlay();
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        Trace.i(TAG, "--pause--");
        PhotoPlayManager.getInstance().pause();
    }

    /**
     * 上一张图片
     */
    @Override
    public void prev() {
        Trace.i(TAG, "--prev--");
        PhotoPlayManager.getInstance().prev();
    }

    /**
     * 下一张图片
     */
    @Override
    public void next() {
        Trace.i(TAG, "--next--");
        PhotoPlayManager.getInstance().next();
    }

    /**
     * 播放暂停全部图片
     */
    @Override
    public void playOrStop(long interval) {
        Trace.i(TAG, "--playOrStop--");

        // The button is refreshed after the toggle, so it reflects the new playing state.
        PhotoPlayManager.getInstance().playOrPause(interval);
        //设置播放暂停图标
        updatePlayPauseBtn();
    }

    /**
     * 修改播放间隔
     */
    @Override
    public void changePlayTime(long interval) {
        Trace.i(TAG, "--changePlayTime--");
        PhotoPlayManager.getInstance().changePlayTime(interval);
    }

    public void updatePlayPauseBtn() {
        Trace.i(TAG, "--updatePlayPauseBtn--");
        // The state is read now on the calling thread and boxed into msg.obj; the handler applies
        // that value on the main thread.
        boolean isPlaying = PhotoPlayManager.getInstance().getIsPlay();
        Message msg = mHandler.obtainMessage(MSG_UPDATE_PLAY_STATE, isPlaying);
        mHandler.sendMessage(msg);
    }

    public void init() {
        Trace.i(TAG, "--init--");
        registerPhotoPlayPresenter();
    }

    @Override
    public void setView(IPhotoPlayContract.IPhotoPlayView view) {
        Trace.i(TAG, "--setView--");
        // A set, so adding a view twice keeps a single entry.
        mViewCallBackList.add(view);
    }

    @Override
    public void removeView(IPhotoPlayContract.IPhotoPlayView view) {
        Trace.i(TAG, "--removeView--");
        mViewCallBackList.remove(view);
        // Removing a view also calls pause on the manager.
        pause();
    }

    public void unInit() {
        Trace.i(TAG, "--unInit--");
        unRegisterPhotoPlayPresenter();
    }

    /**
     * 更新UI
     */
    private Handler mHandler  = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_UPDATE_PLAY_STATE:
                    for(IPhotoPlayContract.IPhotoPlayView view:mViewCallBackList){
                        view.updatePlayPauseBtn((Boolean)msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
