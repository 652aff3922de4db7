package com.vallanix.bpresenter.bluetooth.contracts;

import java.util.Map;

/**
 * $ IA2dpContract
 * $ 功能描述：A2DP Contract
 */
public interface IA2dpContract {

    /**
     * A2DPView
     */
    interface IA2DpView extends IBTBaseContract.IBTView<IA2dpPresenter> {
        /**
         * 更新播放/暂停按钮状态
         * @param enable 播放状态
         */
        void updatePlayState(boolean enable);


        /**
         * 更新音频歌曲id3信息
         * @param title 歌曲标题
         * @param artist 歌手
         * @param album 歌曲所属相册
         */
        void updateId3Info(String title, String artist, String album);


        /**
         * 更新音频歌曲时间
         * @param curTime 当前时间
         * @param sumTime 歌曲时长
         */
        void updateSongTime(long curTime, long sumTime);


        /**
         * 修改播放模式
         * @param model 播放模式
         */
        void updatePlayMode(int model);

        /**
         * Takes no arguments, so the view gets only the event and no track data; notifySwcPrev is
         * the other direction.
         */
        void notifySwcNext();

        /**
         * Counterpart of notifySwcNext for the previous direction.
         */
        void notifySwcPrev();

    }

    /**
     * A2DP Presenter
     */
    interface IA2dpPresenter extends IBTBaseContract.IBTPresenter<IA2DpView> {

        /**
         * 播放音乐
         */
        boolean play();


        /**
         * 停止或暂停歌曲
         */
        boolean pause();


        /**
         * 播放下一首歌曲
         */
        boolean playNext();


        /**
         * 播放上一首歌曲
         */
        boolean playPrevious();


        /**
         * 启动EQ
         */
        void startEQ(Map<String, String> map);
        /**
         * 获取播放模式
         */
        int getAvrcpPlayMode();
        /**
         * 设置播放模式
         */
        boolean setAvrcpPlayMode(int model);
        /**
         * 启播放和停/暂停一体按钮
         */
        boolean playOrPause();
        /**
         * 音源是否播放
         */
        boolean isBtMusicPlaying();
        /**
         * 加载系统EQ
         */
        void startEQ();

        /**
         * 更新id3信息
         */
        void updateID3Info();

        /**
         * The view passes its resume state to the presenter, so the presenter can tell whether the
         * A2DP view is currently resumed.
         */
        void setA2dpViewOnResume(boolean a2dpViewOnResume);
    }



}
