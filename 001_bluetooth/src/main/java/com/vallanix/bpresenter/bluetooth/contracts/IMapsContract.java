/*
 * Defines the messages screen's view and presenter pair. The presenter downloads, cancels,
 * deletes, sends (single or group), marks messages read and requests one message's body. It also
 * holds download filters as get/set pairs: folder, storage, content flag, count, start position,
 * period start and end, sender, recipient and read status. The view gets message lists,
 * per-message state callbacks, a sending animation, MAP device changes and a contacts list with
 * its letter index. The view's callbacks identify a message by a String handle, while one
 * deleteSingleMapMessage overload takes an int handle, so callers convert between the two forms.
 */
package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.common.bluetooth.bean.MessageInfo;
import com.vallanix.common.bluetooth.bean.PeopleInfo;

import java.util.List;

/**
 * $ IMapsContract
 * $ 功能描述：短信界面contract
 */
public interface IMapsContract {

    /**
     * Maps View
     */
    interface IMapsView extends IBTBaseContract.IBTView<IMapsPresenter> {


        /**
         * Takes the same SyncState enum as updateContactsSyncState below, but reports message sync
         * separately from contact sync. Besides progress states, SyncState includes READY and
         * DISABLE.
         */
        void updateMapsSyncState(BusinessConstants.SyncState state);

        /**
         * 显示无短信提示
         */
        void showNoMassagesAlert();

        /**
         * 隐藏短信提示
         */
        void hideNoMassagesAlert();

        /**
         * 更新消息列表
         */
        void updateMessagesList(List<MessageInfo> messageInfoList);

        /**
         * 更新消息列表中具体消息的内容
         */
        void updateMessageDataList(List<MessageInfo> messageInfoList);

        /**
         * 更新短信是否可用
         */
        void updateSyncButtonState(boolean enable);

        /**
         * 通知有新的短信需要显示
         *
         * @param messageHandle 新的短信的Handle
         */
        void notifyNewMessage(String name, String number, String messageHandle);

        /**
         * 更新是否删除消息的状态
         *
         * @param messageHandle 消息的Handle
         * @param status        是否删除done:1;deleting:0
         */
        void updateDeleteMessageState(String messageHandle, int status);

        /**
         * 更新是否已读消息的状态
         *
         * @param messageHandle 消息的Handle
         * @param isReaded      是否已读true;false
         */
        void updateMessageReadState(String messageHandle, boolean isReaded);

        /**
         * 更新发送短信的状态
         *
         * @param isFinish 是否发送完成finish:1;fail:0
         */
        void updateSendMessageState(String messageHandle, int isFinish);

        /**
         * 通知消息发送失败
         */
        void notifyErrorState();

        /**
         * 显示正在发送的短信动画
         */
        void showMassagesSendingView();

        /**
         * 隐藏正在发送的短信动画
         */
        void hideMassagesSendingView();

        /**
         * MAP设备发生改变
         *
         * @param address 地址
         * @param name    名称
         */
        void updateMapDeviceChanged(String address, String name);

        /**
         * 更新联系人列表
         */
        void updateContactsList(List<PeopleInfo> people, List<String> letterList);

        /**
         * 更新联系人同步状态
         * @param state
         */
        void updateContactsSyncState(BusinessConstants.SyncState state);

        /**
         * 新短信提醒
         * @param info
         */
        void notifyNewMessage(MessageInfo info);
    }

    /**
     * Maps Presenter
     */
    interface IMapsPresenter extends IBTBaseContract.IBTPresenter<IMapsView>{
        /**
         * 下载短信
         */
        boolean downloadMapMessages();

        /**
         * 删除所有短信
         */
        boolean deleteAllMapMessages();

        /**
         * 停止下载短信
         */
        boolean cancelDownloadMapMessages();

        /**
         * 删除单条短信
         *
         * @param messageHandle 消息的Handle
         */
        boolean deleteSingleMapMessage(int messageHandle, String folderType);

        /**
         * 删除单条短信
         *
         * @param messageHandle 消息的Handle
         */
        boolean deleteSingleMapMessage(MessageInfo messageHandle);

        /**
         * 发送短信
         *
         * @param content 短信内容数据
         * @param target 短信电话
         */
        boolean sendMessage(String content, String target);

        /**
         * 设置短信已读
         */
        boolean setMessageReaded(MessageInfo info);

        /**
         * 设置短信存储目标
         */
        void setMapsStorage(int storage);

        /**
         * 获取消息文件夹路径
         */
        public int getMapFolder();

        /**
         * 设置消息文件夹路径
         */
        void setMapFolder(int storage);

        /**
         * 获取短信详细内容同步状态
         */
        boolean isMapsContentDownload();

        /**
         * 设置短信详细内容同步状态
         */
        void setMapsContentDownload(boolean storage);

        /**
         * 获取短信同步条数限制
         */
        int getMapsDownloadCount();

        /**
         * 设置短信同步条数限制
         */
        void setMapsDownloadCount(int storage);

        /**
         * 获取短信同步开始位置
         */
        int getMapsStartPos();

        /**
         * 设置短信同步开始位置
         */
        void setMapsStartPos(int storage);

        /**
         * 获取短信同步开始时间
         */
        String getMapsPeriodStart();

        /**
         * 设置短信同步开始时间
         */
        void setMapsPeriodStart(String storage);

        /**
         * 获取短信同步结束时间
         */
        String getMapsPeriodEnd();

        /**
         * 设置短信同步结束时间
         */
        void setMapsPeriodEnd(String storage);

        /**
         * 获取短信过滤发送者
         */
        String getMapsSender();

        /**
         * 设置短信过滤发送者
         */
        void setMapsSender(String storage);

        /**
         * 获取短信过滤接收者
         */
        String getMapsRecipient();

        /**
         * 设置短信过滤接收者
         */
        void setMapsRecipient(String storage);

        /**
         * 获取短信过滤已读状态
         */
        int getMapsReadStatus();

        /**
         * 设置短信过滤已读状态
         */
        void setMapsReadStatus(int storage);

        /**
         * 获取短信存储位置
         */
        int getMapsStorage();

        /**
         * 更新单条短信的具体内容
         * @param messageInfo 未更新过具体内容的短信info
         * @return true:更新成功；false:更新失败
         */
        boolean reqMessageData(MessageInfo messageInfo);


        /**
         * 请求消息数据内容
         */
        void reqAllMessages();

        /**
         * 群发短信
         *
         * @param message 消息内容
         * @param peopleInfoList 联系人列表
         */

        boolean sendGroupMessage(String message, List<PeopleInfo> peopleInfoList);

        /**
         * 搜索通讯录联系人
         * @param searchWords
         */
        void searchContacts(String searchWords);

        /**
         * 请求通讯录联系人并同步
         */
        void downloadContacts();

        /**
         * 获取MAP已连接设备地址
         */
        String getMapConnectedDeviceAddress();
    }

}
