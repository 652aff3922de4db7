/*
 * Declares the voice recognition settings contract. It covers wake-up, multi-round recognition,
 * wake-up-and-recognize, the wake-up tone, display type, wake-up phrase, speaker, sound source
 * location, wake-up interval in seconds, speech-to-text display, initiative reminders and
 * continuous wake-up phrase playback. The presenter, typed on the view, sets and reads each value
 * and offers update methods for some of them plus a general update. The view receives values
 * through its callbacks. The speaker can be handled by name or by int id, with forms for both on
 * each side and getters for all names and all ids.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IBasePresenter;

public interface IVRContract {

    /**
     * Speaker updates come in two overloads: a name with an array of names, or a single int id.
     */
    interface IVRView {
        /**
         * 更新唤醒开关状态
         *
         * @param isOpen 唤醒开关
         */
        void updateVoiceWakeUpState(boolean isOpen);

        /**
         * 更新语音多轮交互开关
         *
         * @param isOpen
         */
        void updateMultiRoundsRecognizeState(boolean isOpen);

        /**
         * 更新唤醒词提示音播放开关
         *
         * @param isOpen
         */
        void updateWakeUpCorpusState(boolean isOpen);

        /**
         * 更新VR显示类型
         *
         * @param nCurrent
         */
        void updateDisplayType(EnumConstant.VR_DISPLAY nCurrent);

        /**
         * 更新唤醒词
         *
         * @param nCurrent
         */
        void updateWakeUpCorpus(String nCurrent);

        /**
         * 更新语音发音人
         *
         * @param weights
         * @param nCurrent
         */
        void updateSpeaker(String[] weights, String nCurrent);

        /**
         * 当更新音源位置时回调
         *
         * @param nCurrent 音源位置
         */
        void updateSoundSourceLocation(EnumConstant.SOUND_SOURCE_LOCATION nCurrent);

        /**
         * 本次唤醒完成后间隔一段时间才能再次唤醒
         *
         * @param nCurrent 间隔秒
         */
        void updateVoiceWakeUpInterval(int nCurrent);

        /**
         * 语音转换文字是否显示开关是否开启
         *
         * @param isOpen 是否开启
         */
        void updateSpeechToTextEnable(boolean isOpen);

        /**
         * Id form of the speaker callback, alongside setSpeaker(int) and getCurrentSpeakerID on
         * the presenter; the String form above also passes the list of names.
         */
        void updateSpeaker(int speakerId);

        void updateInitiativeRemind(boolean isOpen);

        void updateWakeupCorpusContinuouslySpeak(boolean isOpen);

        /**
         * Callback for the switch written by setWakeUpAndRecognizeState.
         */
        void updateWakeUpAndRecognizeState(boolean bOpen);
    }

    /**
     * Several switches the view can receive, such as wake-up, multi-round recognition and display
     * type, have no dedicated update method here. For those, the general update() is the only
     * refresh declared.
     */
    interface IVRPresenter extends IBasePresenter<IVRView> {
        /**
         * 开启语音唤醒功能
         *
         * @param isOpen
         */
        void setVoiceWakeUpState(boolean isOpen);

        /**
         * 获取语音唤醒开关状态
         */
        boolean getVoiceWakeUpState();

        /**
         * 设置语音多轮交互开关
         */
        void setMultiRoundsRecognizeState(boolean isOpen);

        /**
         * 获取语音多轮交互开关状态
         * @return
         */
        boolean getMultiRoundsRecognizeState();

        /**
         * 设置唤醒并识别开关
         *
         * @param isOpen
         */
        void setWakeUpAndRecognizeState(boolean isOpen);

        /**
         * Reads the switch written by setWakeUpAndRecognizeState.
         */
        boolean getWakeUpAndRecognizeState();

        /**
         * 设置VR显示类型
         *
         * @param aCurrent
         */
        void setDisplayType(EnumConstant.VR_DISPLAY aCurrent);

        /**
         * 获取VR显示类型
         */
        EnumConstant.VR_DISPLAY getDisplayType();

        /**
         * 设置开启语音唤醒成功提示音
         */
        void setWakeUpCorpusState(boolean isOpen);

        /**
         * 获取语音唤醒提示音
         * @return 返回语音唤醒提示音开关状态
         */
        boolean getWakeUpCorpusState();

        /**
         * 设置唤醒词名字
         *
         * @param nWakeUpCorpus
         */
        void setWakeUpCorpus(String nWakeUpCorpus);

        /**
         * 获取唤醒词名称
         */
        String getWakeUpCorpus();

        /**
         * 设置当前语音合成发音人
         *
         * @param aCurrent
         */
        void setSpeaker(String aCurrent);

        /**
         * Overload that selects the speaker by int id instead of by name; getCurrentSpeakerID and
         * getAllSpeakerIDs are the id-based readers.
         */
        void setSpeaker(int speakerId);

        /**
         * 获取当前语音合成发音人
         */
        String getCurrentSpeaker();

        /**
         * Id counterpart of getCurrentSpeaker.
         */
        int getCurrentSpeakerID();

        /**
         * 获取语音合成所有发音人
         */
        String[] getAllSpeakers();

        /**
         * 获取所有发音人ID
         */
        int[] getAllSpeakerIDs();

        /**
         * 更新
         */
        void update();

        /**
         * 设置VR获取的音源位置
         *
         * @param nSource
         */
        void setSoundSourceLocation(EnumConstant.SOUND_SOURCE_LOCATION nSource);

        /**
         * 获取当前音源位置
         */
        EnumConstant.SOUND_SOURCE_LOCATION getSoundSourceLocation();

        /**
         * 设置语音唤醒间隔时间 单位秒
         *
         * @param productId
         */
        void setVoiceWakeUpInterval(int productId);

        /**
         * 获取语音唤醒间隔时间。
         *
         * @return 单位：秒
         */
        int getVoiceWakeUpInterval();

        /**
         * 更新语音唤醒间隔时间
         */
        void updateVoiceWakeUpInterval();

        /**
         * 更新音源位置。
         */
        void updateSoundSourceLocation();


        /**
         * 设置语音转换文字是否显示开关开启
         */
        void setSpeechToTextEnable(boolean isOpen);

        /**
         * 获取语音转换文字是否显示开关是否开启
         *
         * @return 返回true表示开关开启，false表示开关关闭。
         */
        boolean getSpeechToTextEnable();

        /**
         * 更新语音转换文字是否显示开关是否开启。
         */
        void updateSpeechToTextEnable();

        /**
         * 设置语音主动提醒
         */
        void setInitiativeRemind(boolean isOpen);

        /**
         * 获取语音主动提醒
         */
        boolean getInitiativeRemind();

        /**
         * 设置唤醒语持续播报
         */
        void setWakeupCorpusContinuouslySpeak(boolean isOpen);

        /**
         * 获取唤醒语持续播报状态
         */
        boolean getWakeupCorpusContinuouslySpeak();
    }
}
