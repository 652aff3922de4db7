/*
 * A concrete service with call view type 1, so OnStartCommandHandler clears the call-state
 * listener and the call-view and float-view hooks only log.
 */
package com.vallanix.bpresenter.bluetooth.services;

import com.vallanix.component.log.Trace;

public class LocalBluetoothService extends BluetoothService {

	private static final String TAG = "LocalBtAppService_03.08.230410";

	@Override
	public int getCallViewType() {
		return 1;
	}

	@Override
	public void showCallView() {
		Trace.i(TAG, "----showCallView()----");
	}

	@Override
	public void hideCallView() {
		Trace.i(TAG, "----hideCallView()----");
	}

	@Override
	public void initFloatView() {
		Trace.i(TAG, "----initFloatView()----");
	}

}
