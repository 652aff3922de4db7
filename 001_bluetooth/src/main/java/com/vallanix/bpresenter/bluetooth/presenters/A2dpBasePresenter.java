/*
 * Relays A2DP and AVRCP events from the Bluetooth service manager to abstract hooks that each
 * subclass presenter implements. The constructor seeds mCurA2dpState from the manager, but only
 * when it is already connected. An inner listener forwards every callback unchanged to the
 * matching hook and tracks the latest A2DP state. Events arrive only between
 * registerA2dpCallbackListener and unRegisterA2dpCallbackListener.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;

import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBlutoothA2dpCallbackListener;
import com.vallanix.commontools.base.presenter.IBaseView;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothA2dpCallbackListener;

public abstract class A2dpBasePresenter<T extends IBaseView> extends BTBasePresenter<T>
{

	private final static String TAG = "A2dpBasePresenter";
	/**
	 * Stays at the int default 0 if the manager was not connected at construction, until the first
	 * A2DP state change arrives.
	 */
	public int mCurA2dpState;

	/**
	 * While this runs, mCurA2dpState still holds the value from before the change, which matches
	 * prevState.
	 */
	public abstract void onA2dpStateChanged(String address, int prevState, int newState);

	public abstract void onAvrcpStateChanged(String address, int prevState, int newState);

	public abstract void retAvrcpElementAttributesPlaying(String address, int[] metadataAttributeIds, String[] texts);

	public abstract void retAvrcpUpdateSongStatus(String artist, String album, String title);

	public abstract void retAvrcpItemAttributes(String address, int[] metadataAttributeIds, String[] texts);

	public abstract void retAvrcpPlayStatus(String address, long songLen, long songPos, byte statusId);

	public abstract void onAvrcpEventPlaybackStatusChanged(String address, byte statusId);

	public A2dpBasePresenter(Context mContext)
	{
		super(mContext);
		if (mBTServiceManagerDP.isConnected())
		{
			// The query is made with a null address.
			mCurA2dpState = mBTServiceManagerDP.getA2dpCurrentState(null);
		}
		Trace.i("BT:BP:Call:A2dpBasePresenter", "----A2dpBasePresenter() mCurA2dpState=" + mCurA2dpState);
	}

	public void registerA2dpCallbackListener()
	{
		// Registers the single mA2dpCallbackListener instance, so unregistering later removes
		// exactly this one.
		mBTServiceManagerDP.registerA2DPCallBackListener(mA2dpCallbackListener);
	}

	public void unRegisterA2dpCallbackListener()
	{
		mBTServiceManagerDP.unRegisterA2DPCallBackListener(mA2dpCallbackListener);
	}

	/**
	 * Java runs this field initializer after the BTBasePresenter constructor returns, so the field
	 * is still null while that constructor runs.
	 */
	private IBluetoothA2dpCallbackListener mA2dpCallbackListener = new BaseBlutoothA2dpCallbackListener()
	{
		@Override
		public void onA2dpStateChanged(String address, int prevState, int newState)
		{
			Trace.i("BT:BP:Receive:A2dpBasePresenter",
					"----onA2dpStateChanged(), State : " + prevState + " -> " + newState);
			A2dpBasePresenter.this.onA2dpStateChanged(address, prevState, newState);
			// The field is updated only after the subclass hook returns, so the hook can still
			// read the old state from it.
			mCurA2dpState = newState;
		}

		@Override
		public void retAvrcpElementAttributesPlaying(String address, int[] metadataAttributeIds, String[] texts)
		{
			A2dpBasePresenter.this.retAvrcpElementAttributesPlaying(address, metadataAttributeIds, texts);
		}

		@Override
		public void retAvrcpUpdateSongStatus(String artist, String album, String title)
		{
			A2dpBasePresenter.this.retAvrcpUpdateSongStatus(artist, album, title);
		}

		@Override
		public void retAvrcpItemAttributes(String address, int[] metadataAttributeIds, String[] texts)
		{
			A2dpBasePresenter.this.retAvrcpItemAttributes(address, metadataAttributeIds, texts);
		}

		@Override
		public void retAvrcpPlayStatus(String address, long songLen, long songPos, byte statusId)
		{
			A2dpBasePresenter.this.retAvrcpPlayStatus(address, songLen, songPos, statusId);
		}

		@Override
		public void onAvrcpEventPlaybackStatusChanged(String address, byte statusId)
		{
			A2dpBasePresenter.this.onAvrcpEventPlaybackStatusChanged(address, statusId);
		}

		@Override
		public void onAvrcpStateChanged(String address, int prevState, int newState)
		{
			Trace.i("BT:BP:Receive:A2dpBasePresenter",
					"----onAvrcpStateChanged(), State : " + prevState + " -> " + newState);
			A2dpBasePresenter.this.onAvrcpStateChanged(address, prevState, newState);
		}

	};
}
