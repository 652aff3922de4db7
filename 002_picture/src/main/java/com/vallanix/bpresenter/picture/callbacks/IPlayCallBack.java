/*
 * Callback reporting a new play state together with the index of the item it concerns.
 */
package com.vallanix.bpresenter.picture.callbacks;

import com.vallanix.common.picture.constant.Constant;

public interface IPlayCallBack {
    void onStateChanged(Constant.PLAY_STATE state, int index);
}
