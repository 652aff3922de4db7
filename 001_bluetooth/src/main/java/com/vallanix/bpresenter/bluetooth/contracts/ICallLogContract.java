/*
 * Defines the call-log screen's view and presenter pair. The presenter loads all, missed, received
 * and outgoing call lists and can delete one entry by id or all entries, reporting success as a
 * boolean. It also keeps a selected record type through a set/get pair of ints. The view has one
 * update method per list kind, an empty-list alert pair and a sync-state update that takes
 * BusinessConstants.SyncState.
 */
package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.common.bluetooth.bean.PeopleInfo;

import java.util.List;

/**
 * $ ICallLogContract
 * $ 功能描述：通话记录界面contract
 */
public interface ICallLogContract {

    /**
     * CallLog View
     */
    interface ICallLogView extends IBTBaseContract.IBTView<ICallLogPresenter>{

        /**
         * 更新全部通话记录
         */
        void updateAllCallLog(List<PeopleInfo> peopleInfos);

        /**
         * 更新未接通话记录
         */
        void updateMissCallCallLog(List<PeopleInfo> peopleInfos);
        /**
         * 更新呼入通话记录
         */
        void updateReceivedCallCallLog(List<PeopleInfo> peopleInfos);
        /**
         * 更新呼出通话记录
         */
        void updateOutGoingCallCallLog(List<PeopleInfo> peopleInfos);

        /**
         * 显示无通话记录提示
         */
        void showNoCallLogDataAlert();

        /**
         * 隐藏无通话记录提示
         */
        void hideNoCallLogDataAlert();

        /**
         * 更新通话记录同步状态
         * @param state 同步状态
         */
        void updateCalllogSyncState(BusinessConstants.SyncState state);

    }

    /**
     * CallLog Presenter
     */
    interface ICallLogPresenter extends IBTBaseContract.IBTPresenter<ICallLogView> {

        /**
         * Paired with cancelDownloadCallLog below. Both return void, so the only feedback channel
         * declared here is the view, for example updateCalllogSyncState with a SyncState value.
         */
        void downloadCallog();

        void cancelDownloadCallLog();
        /**
         * 加载全部通话记录
         */
        void loadAllCallLog();

        /**
         * 加载未接通话记录
         */
        void loadMissCallCallLog();

        /**
         * 加载拨入通话记录
         */
        void loadReceivedCallCallLog();

        /**
         * 加载拨出通话记录
         */
        void loadOutgoingCallCallLog();

        /**
         * 点击通话记录进行呼叫
         */
        void dialCall(String addr);


        /**
         * 删除一条通话记录
         * @param id 通话记录id
         */
        boolean deleteOneCallLog(long id);


        /**
         * 删除所有通话记录
         */
        boolean deleteAllCallLog();


        /**
         * 复位未接来电数目提醒
         */
        void resetMissedCallCount();

        /**
         * 设置默认的通话记录类型
         */
        void setDefaultCallLogType(int type);

        /**
         * 设置通话记录类型
         */
        void setCallLogRecordType(int type);

        /**
         * 获取通话记录类型
         */
        int getCallLogRecordType();

        /**
         * Device-scoped variants of the load methods, keyed by a device id string. Because they
         * return void, their results can only reach the screen through the view's matching update
         * methods.
         */
        void getAllCallLog(String deviceId);

        void getMissCallCallLog(String deviceId);

        void getReceivedCallCallLog(String deviceId);

        /**
         * Same lookup as ICallContract.ICallPresenter.getContactImagePath, so both presenters
         * resolve caller images from a phone number the same way.
         */
        void getOutgoingCallCallLog(String deviceId);
        /**
         * 根据手机号获取Contact图片地址
         * @param phoneNumber
         */
        String getContactImagePath(String phoneNumber);
    }
}
