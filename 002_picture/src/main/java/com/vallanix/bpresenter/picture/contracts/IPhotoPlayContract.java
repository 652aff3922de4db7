/*
 * Contract for the photo playback screen. The presenter handles play or stop with a delay,
 * previous and next, the slide interval, lookup of an item by path, the play state and showing a
 * given index. The view shows a picture by name and path, switches full screen and reflects play
 * or pause on its button.
 */
package com.vallanix.bpresenter.picture.contracts;

import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.commontools.base.presenter.IBaseView;
import com.vallanix.commontools.base.presenter.IExtendBasePresenter;

public class IPhotoPlayContract {


    public interface IPhotoPlayView extends IBaseView<IPhotoPlayPresenter> {

        void display(String name, String path);


        void showFullScreenPhoto(boolean fullScreen);

        void updatePlayPauseBtn(boolean state);

    }

    public interface IPhotoPlayPresenter extends IExtendBasePresenter<IPhotoPlayView> {

        void playOrStop(long delayed);

        void prev();

        void next();

        void changePlayTime(long time);

        ListItem getPlayPictureInfo(String path);

        boolean getPlayState();

        void display(int index);

        void update();

        void pause();
    }


}
