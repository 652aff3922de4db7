/*
 * Drives photo browsing and a timed slideshow for an IPlayCallBack listener. Manual next and prev
 * first pause and then move the position with wrap-around. A MSG_DISPLAY message delayed by 200 ms
 * then reports the new position as PLAY. play(interval) schedules MSG_PLAY_NEXT, whose handler
 * advances one item and schedules itself again with the same interval until pause, interrupt or a
 * manual move removes it. Each callback is skipped while no listener is set.
 */
package com.vallanix.bpresenter.picture.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.vallanix.bpresenter.picture.callbacks.IPlayCallBack;
import com.vallanix.bpresenter.picture.callbacks.IPlayManager;
import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.common.picture.constant.Constant;
import com.vallanix.component.log.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps through a list in which only items of type 1 are shown. Other items are skipped in
 * either direction.
 */
public class PlayManager implements IPlayManager {

	private static final String TAG = "PlayManager";

	/**
	 * setPlayList keeps the caller's list object itself rather than a copy.
	 */
	private List<ListItem> mList = new ArrayList<ListItem>();
	/**
	 * -1 before any list is set and after reset. While the position is out of range, the name and
	 * path getters return an empty string.
	 */
	private int mPosition = -1;
	private boolean mIsPlay = false;
	private IPlayCallBack mPlayCallBack;
	
	private static final int MSG_PLAY_NEXT = 1;
	private static final int MSG_DISPLAY = 2;

	@Override
	public void setPlayList(List<ListItem> list, int position) {
		Trace.i(TAG, "----------setPlayList--------" + list.size());
		mList = list;
		mPosition = position;
		// position must be a valid index. If that item is not type 1, playback advances to the next
		// type 1 item.
		if (list.get(position).getType() != 1) {
			// next() pauses first, so the callback sees PAUSE for the given position and later
			// PLAY for the advanced one.
			next();
		} else
			notifyPlay();
	}

	public void reset() {
		
		mPosition = -1;
		mIsPlay = false;
	}

	@Override
	public void next() {
		Trace.i(TAG, "----------next--------");
		pause();
		playNextOrPrev(1);
	}

	@Override
	public void pause() {
		
		Trace.i(TAG, "----------pause--------");
		mIsPlay = false;
		removePlayHandler();
		if (mPlayCallBack != null) {
			mPlayCallBack.onStateChanged(Constant.PLAY_STATE.PAUSE, mPosition);
		}
	}

	private void removePlayHandler() {
		Trace.i(TAG, "removePlayHandler: ");
		if (mHandler.hasMessages(MSG_PLAY_NEXT)) {
			Trace.i(TAG, "removePlayHandler: then pause");
			mHandler.removeMessages(MSG_PLAY_NEXT);
		}
	}

	@Override
	public void play(long interval) {

		Trace.i(TAG, "----------PLAY--------");
		mIsPlay = true;
		// A pending advance is removed first so that repeated play calls leave a single timer. The
		// interval travels in msg.obj as a boxed Long for the handler to reuse.
		removePlayHandler();
		Message msg = new Message();
		msg.what = MSG_PLAY_NEXT;
		msg.obj = interval;
		mHandler.sendMessageDelayed(msg, interval);

	}

	

	@Override
	public void prev() {

		Trace.i(TAG, "----------prev--------");
		pause();
		playNextOrPrev(-1);
	}
	
	@Override
	public void scale() {
		// Scaling or rotating stops the slideshow and reports PAUSE.
		pause();
	}
	
	@Override
	public void rotate() {
		pause();
		
	}
	
	@Override
	public void interrupt() {
		
		Trace.i(TAG, "----------interrupt--------");
		// Unlike pause, this leaves mIsPlay unchanged, so getIsPlay still reports a slideshow that
		// was running. Only the scheduled advance is cancelled.
		removePlayHandler();
		if (mPlayCallBack != null) {
			mPlayCallBack.onStateChanged(Constant.PLAY_STATE.PAUSE, mPosition);
		}
	}

	private long lastTime;
	
	private boolean checkClickTooFast() {
		long nowTime = System.currentTimeMillis();
		Trace.w(TAG, "checkClickTooFast: " + (nowTime - lastTime) + " ms");
		if ((nowTime - lastTime) < 500) {
			Trace.i(TAG, "checkClickTooFast: too fast");
			return true;
		}

		lastTime = nowTime;

		return false;
	}
	
	/**
	 * 上一张 下一张
	 */
	private void playNextOrPrev(int delta) {

		if (mList != null && mList.size() > 0) {
			if (delta == 1) { // next 1
				// With 3 items, position 2 wraps to 0. From -1 after reset, the first step lands
				// on 0.
				mPosition = mPosition < mList.size() - 1 ? mPosition + 1 : 0;

				if (mList.get(mPosition).getType() != 1) {
					playNextOrPrev(1);
				}
			} else if (delta == -1) { // prev -1
				// Wraps before the start to the last item, and skips other items as next does.
				mPosition = mPosition > 0 ? mPosition - 1 : mList.size() - 1;
				if (mList.get(mPosition).getType() != 1) {
					playNextOrPrev(-1);
				}
			}

			Trace.i(TAG, "---mList.size()---" + mList.size() + "---position---" + mPosition);
		}

		// Each move cancels the pending display message and restarts the 200 ms delay, so only the
		// last of several quick moves is reported.
		if (mHandler.hasMessages(MSG_DISPLAY)) {
			Trace.i(TAG, "mHandler.hasMessages(MSG_DISPLAY)");
			mHandler.removeMessages(MSG_DISPLAY);
		}
        Message msg = new Message();
        msg.what = MSG_DISPLAY;
        mHandler.sendMessageDelayed(msg, 200);
	}

	private void notifyPlay() {
		
		Trace.i(TAG, "---notifyPlay---");
		if (mPlayCallBack != null) {
			mPlayCallBack.onStateChanged(Constant.PLAY_STATE.PLAY, mPosition);
		} else {
			Trace.i(TAG, "---mPlayCallBack == null---");
		}
	}

	public boolean getIsPlay() {
		
		Trace.i(TAG, "---getIsPlay()---" + mIsPlay);
		return mIsPlay;
	}
	
	public int getPlayPosition(){
		
		return mPosition;
	}
	
	public String getPlayPhotoName(){
		
		if (mList != null && mList.size() > 0  && mPosition >= 0 && mPosition < mList.size()) {
			
			return mList.get(mPosition).getName();
		}
		return "";
	}
	
	public String getPlayPhotoPath(){
		
		if (mList != null && mList.size() > 0  && mPosition >= 0 && mPosition < mList.size()) {
			
			return mList.get(mPosition).getFilePath();
		}
		return "";
	}
	

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PLAY_NEXT:
				Trace.i(TAG, "----------MSG_PLAY_NEXT--------");
                // The handler advances first and then re-arms with the same interval. The message
                // being handled is no longer queued, so play's removal has nothing to cancel.
                playNextOrPrev(1);
                play((Long) msg.obj);
				break;
            case MSG_DISPLAY:
                Trace.i(TAG, "---MSG_DISPLAY---");
                notifyPlay();
                break;
			default:
				break;
			}
		}
	};

	public void setPlayCallBack(IPlayCallBack callBack) {
		Trace.i(TAG, "setPlayCallBack: " + callBack);
		mPlayCallBack = callBack;
	}

	public void releasePlayCallBack() {
		Trace.i(TAG, "releasePlayCallBack: ");
		mPlayCallBack = null;
	}
}
