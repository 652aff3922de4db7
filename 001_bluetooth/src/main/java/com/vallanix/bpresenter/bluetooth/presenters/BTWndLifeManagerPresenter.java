/*
 * Window-lifecycle presenter whose constructor takes the window-life dependency from the Bluetooth
 * container singleton and passes it to WndLifeManagerPresenter.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;

import com.vallanix.bpresenter.bluetooth.BluetoothBPContainer;
import com.vallanix.commontools.base.presenter.WndLifeManagerPresenter;

public class BTWndLifeManagerPresenter extends WndLifeManagerPresenter {

	public BTWndLifeManagerPresenter(Context context) {
		super(BluetoothBPContainer.getInstance(context).getWndLifeDepand());
	}
}
