/*
 * Defines the call screen's view and presenter pair. The presenter takes user actions such as
 * answering, hanging up, muting, sending DTMF digits, switching audio, and holding or switching
 * between two calls. It also answers contact name and image lookups by phone number. The view
 * exposes show methods for each call page (incoming, outgoing, active, two-call, second incoming,
 * end, hold and invalid) and update methods for caller details, call time, keypad input and
 * microphone or audio-channel state. The view extends IBaseView directly, while the presenter
 * extends IBTPresenter, so the presenter also carries the shared connection and remote-device
 * queries.
 */
package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.commontools.base.presenter.IBaseView;

/**
 * $ ICallContract
 * $ 功能描述：通话（接通，去电，来电等）contract
 */
public interface ICallContract {

    /**
     * ICall View
     */
    interface ICallView extends IBaseView<ICallPresenter> {
        /**
         * 显示来电
         */
        void showIncomingCallView();

        /**
         * 显示去电
         */
        void showOutgoingCallView();

        /**
         * 显示通话页面
         */
        void showActiveCallView();
        /**
         * 显示多方来电页面
         */
        void showMutiIncomingCallView();

        /**
         * 显示两通电话的页面
         */
        void showMutiCallView();
        /**
         * 更改三方通话带有接通电话的显示的隐藏
         */
        void on3WayCallActiveChanged(int number);

        /**
         * 显示通话结束的页面
         */
        void showEndCallView();

        /**
         * 显示通话保持的页面
         */
        void showHoldCallView();

        /**
         * 更新通话中的来电名称
         */
        void updateCallerName(String newStatus);

        /**
         * 更新通话中的来电号码
         */
        void updateCallerNumber(String newStatus);

        /**
         * 更新通话中的通话时长
         */
        void updateCallingTime(String newStatus);

        /**
         * 更新两通通话中的来电名称
         */
        void updateMutiCallerName(String newStatus);

        /**
         * 更新两通通话中的来电号码
         */
        void updateMutiCallerNumber(String newStatus);

        /**
         * 更新两通通话中的通话时长
         */
        void updateMutiCallingTime(String newStatus);

        /**
         * 更新麦克风控制的状态
         */
        void showMicUnmuteState();

        /**
         * 更新麦克风麦克风关闭的状态
         */
        void showMicMuteState();

        /**
         * 更新询问模式切换时候的开关状态，默认是询问模式，则检测到车模式后显示
         */
        void showAudioOnCarState();

        /**
         * 更新询问模式切换时候的开关状态，默认是询问模式，则检测到手机模式后显示
         */
        void showAudioOnPhoneState();


        /**
         * 更新键盘输入数字
         */
        void updateInputNumber(String number);

        /**
         * 显示二方通话切换的按钮
         */
        void showSwitchCallButton();

        /**
         * 隐藏二方通话切换的按钮
         */
        void hideSwitchCallButton();

        /**
         * 显示无效来电页面
         */
        void showInvalidCallView();

        /**
         * 隐藏无效来电页面
         */
        void hideInvalidCallView();

        /**
         * 更改显示出返回的来电的名称
         */
        void updateInvalidCallInfo(String number, String name, int status);

        /**
         * 更新显示图片
         */
        void updateCallerImage(String pathName);

        /**
         * 更新显示图片
         */
        void updateMutiCallerImage(String pathName);
        /**
         * Counterpart of updateMutiCallerName for the second incoming call, the page shown by
         * showMutiIncomingCallView. Like the other update methods here, it takes a single string.
         */
        void updateMutiIncomingCallerName(String status);

        /**
         * Number counterpart of the method above for the second incoming call; it follows the same
         * single-string form as updateMutiCallerNumber.
         */
        void updateMutiIncomingCallerNumber(String status);

    }

    /**
     * ICall Presenter
     */
    interface ICallPresenter extends IBTBaseContract.IBTPresenter<ICallView> {
        /**
         * 摘挂机操作
         */
        void answerCall();



        /**
         * 挂断电话
         */
        void handupCall();

        /**
         * 切换Mic状态
         */
        void switchMicMute();

        /**
         * 发送Dmtf
         */
        void sendDtmf(String dtmfNumber);

        /**
         * 切换声道
         */
        void switchAudioChannel();

        /**
         * 设置拨号键盘最大长度
         */
        void setInputNumberMaxLength(int length);

        /**
         * 键盘点击操作
         */
        void onKeyboardClick(String dtmfNumber);

        /**
         * Switch Call
         */
        void switchCall();
        /**
         * 保持当前并接通第二路电话
         */
        void holdActiveCallAndAnwserCall();
        /**
         * 挂断当前并接通当前第二路电话
         */
        void handupActiveCallAndAnwserCall();

        /**
         * 挂断当前正在来电的第二路电话
         */
        void handupWaitingCall();
        /**
         * 判断当前拿到的来电号码是不是服务器没有返回的
         */
        boolean isCurrentWeChatCall();

        /**
         * 挂断或者拒接无效的来电
         */
        void handupCallInvalid();
        /**
         * Reports on the present call, unlike isThreePartyCallEnable below, which is declared
         * separately to tell whether three-party calling is supported at all.
         */
        boolean isCurrentThreePartyCall();
        /**
         * 请求Hfp拒接电话
         */
        void reqHfpRejectIncomingCall();

        /**
         * 请求Hfp挂断电话
         */
        void reqHfpTerminateOngoingCall();

        /**
         * 根据手机号获取Contact图片地址
         * @param phoneNumber
         */
        String getContactImagePath(String phoneNumber);
        /**
         * 判断是否支持三方通话
         */


        boolean isThreePartyCallEnable();

        /**
         * 根据手机号获取Contact
         * @param phoneNumber
         */
        String getCallerName(String phoneNumber);
        /**
         * HOLD当前通话
         */
        void switchHoldCall();
    }
}
