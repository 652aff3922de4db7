/*
 * Control interface for list-based picture playback: setPlayList supplies the items and a start
 * index, and the remaining methods act on that list.
 */
package com.vallanix.bpresenter.picture.callbacks;

import com.vallanix.common.picture.bean.ListItem;

import java.util.List;

public interface IPlayManager {
    void setPlayList(List<ListItem> pictureInfos, int index);

    void play(long delayed);

    void prev();

    void next();

    void pause();

    void scale();

    void interrupt();

    void rotate();
}
