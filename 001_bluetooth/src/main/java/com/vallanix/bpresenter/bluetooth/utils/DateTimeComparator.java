/*
 * Orders messages newest first: the arguments are swapped in Long.compare, so a message at time
 * 200 sorts before one at 100.
 */
package com.vallanix.bpresenter.bluetooth.utils;

import com.vallanix.common.bluetooth.bean.MessageInfo;

import java.io.Serializable;
import java.util.Comparator;

public class DateTimeComparator implements Comparator<MessageInfo>, Serializable{
	
	@Override
	public int compare(MessageInfo messInfo1, MessageInfo messInfo2) {
		return Long.compare(messInfo2.getTimeMillis(), messInfo1.getTimeMillis());
	}

}
