/*
 * Lazily created singleton presenter that fans the message type out to any number of message
 * views. Constructing it creates an empty view set and registers it with PhotoPlayManager.
 * getMessage reads the type from PhotoPlayManager on each call. When removeView empties the set,
 * the presenter unregisters from PhotoPlayManager but mInstance remains.
 */
package com.vallanix.bpresenter.picture.presenters;

import com.vallanix.bpresenter.picture.contracts.IMessageContract;
import com.vallanix.common.picture.constant.Constant;

import java.util.HashSet;
import java.util.Set;

public class MessagePresenter implements IMessageContract.IMessagePresenter {

    private final static String TAG="MessagePresenter";
    private static volatile MessagePresenter mInstance;

    private Set<IMessageContract.IMessageView> mViewCallBackList;


    public static MessagePresenter getInstance() {
        if (mInstance == null) {
            synchronized (MessagePresenter.class) {
                if (mInstance == null) {
                    mInstance = new MessagePresenter();
                }
            }
        }
        return mInstance;
    }

    private MessagePresenter() {
        registerMessagePresenter();
    }

    /**
     * Replaces the view set with a new empty one, so calling this again drops every view already
     * added.
     */
    public void registerMessagePresenter() {
        mViewCallBackList = new HashSet<>();
        PhotoPlayManager.getInstance().registerMessagePresenter(this);
    }

    public void unRegisterMessagePresenter() {
        PhotoPlayManager.getInstance().unRegisterMessagePresenter();
    }

    @Override
    public void init() {

    }

    @Override
    public Constant.MSG_TYPE getMessage() {
      return   PhotoPlayManager.getInstance().getMsgType();
    }


    @Override
    public void setView(IMessageContract.IMessageView view) {
        // A HashSet ignores duplicates, so a view added twice needs only one removeView.
        mViewCallBackList.add(view);
    }

    @Override
    public void removeView(IMessageContract.IMessageView view) {
        mViewCallBackList.remove(view);
        // After unregistering, getInstance returns this same object without registering again.
        // Registering anew takes an explicit registerMessagePresenter call, which also clears the
        // set.
        if(mViewCallBackList.size() == 0){
            unRegisterMessagePresenter();
        }
    }

    @Override
    public void unInit() {

    }

}
