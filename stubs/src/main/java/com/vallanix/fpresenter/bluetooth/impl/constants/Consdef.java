package com.vallanix.fpresenter.bluetooth.impl.constants;

/**
 * Stand-in for the outside Bluetooth stack constants.
 */
public class Consdef {
    /** The last media-button command the stack received. */
    public static class MediaButtonCMD {
        public static final int BUTTON_NONE = 0;
        public static final int BUTTON_PLAY = 1;
        public static final int BUTTON_PAUSE = 2;
        public static final int BUTTON_PLAY_PAUSE = 3;
    }
}
