package com.vallanix.commontools;

/**
 * Stand-in for the outside commontools source constants. Bundles carry a source as its ordinal.
 */
public class SourceConstantsDef {
    public enum MEDIA_SOURCE_ID {
        NONE, RADIO, USBMUSIC, VIDEO, PHOTO, BTAUDIO, BTPHONE
    }
}
