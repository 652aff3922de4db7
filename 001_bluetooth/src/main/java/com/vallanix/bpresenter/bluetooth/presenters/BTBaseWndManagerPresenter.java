/*
 * Abstract base for window-manager presenters. It adds a set of window views and stores the last
 * chosen fragment tab in preferences under a single key through BluetoothUtils. The stored string
 * is read back as a FRAGMENT_INDEX constant. The tab fields start at PAIR.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.bpresenter.bluetooth.contracts.IBTWndMangerContract;
import com.vallanix.bpresenter.bluetooth.utils.BluetoothUtils;
import com.vallanix.component.log.Trace;

import java.util.HashSet;
import java.util.Set;

public abstract class BTBaseWndManagerPresenter extends
		BaseWndManagerPresenter {
    private static final String SUB_TAG = BTBaseWndManagerPresenter.class
			.getSimpleName();
	protected static final String PREF_LAST_SELECTED_TAB = "last_manually_selected_tab";


	protected Set<IBTWndMangerContract.IBTWndMangerView> mWndViews;

	protected abstract void communicateWithService();

	public BTBaseWndManagerPresenter(Context context) {
		super(context);
		if (null == mWndViews) {
			mWndViews = new HashSet<>();
		}
		Trace.i("BT:BP:Call:" + SUB_TAG,
				"---BTBaseWndManagerPresenter()---");
	}

	/**
	 * The stored or default string must exactly match a FRAGMENT_INDEX constant name. Otherwise
	 * valueOf throws IllegalArgumentException, or NullPointerException if the value is null.
	 */
	protected BusinessConstants.FRAGMENT_INDEX getLastFragmentIndex(String def) {
		String value = BluetoothUtils.getPreference(PREF_LAST_SELECTED_TAB
				, def);
		return BusinessConstants.FRAGMENT_INDEX.valueOf(value);
	}

	protected void setLastFragmentIndex(String value) {
		BluetoothUtils.setPreference(PREF_LAST_SELECTED_TAB, value);
	}

	protected BusinessConstants.FRAGMENT_INDEX	mSelFragmentTab = BusinessConstants
			.FRAGMENT_INDEX.PAIR;
	/**
	 * Field initializers run in source order, so this copies PAIR from mSelFragmentTab.
	 * mLastFragmentIndex stays null until a subclass assigns it.
	 */
	protected BusinessConstants.FRAGMENT_INDEX	mCurrentFragmentIndex = mSelFragmentTab;
	protected BusinessConstants.FRAGMENT_INDEX	mLastFragmentIndex;


}
