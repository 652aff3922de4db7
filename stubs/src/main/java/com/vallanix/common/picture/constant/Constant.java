package com.vallanix.common.picture.constant;

/**
 * Stand-in for the outside picture constants.
 */
public class Constant {
    /** The pages of the picture window. */
    public enum SHOW_PAGE {
        LIST, PLAY
    }

    public enum MSG_TYPE {
        MSG_NONE, MSG_LOADING, MSG_NO_DEVICE, MSG_NO_FILE, MSG_UNMOUNTED, MSG_FILE_UNSUPPORTED
    }

    public enum PLAY_STATE {
        PLAY, PAUSE
    }
}
