package com.vallanix.commontools;

/**
 * Stand-in for the outside commontools media constants.
 */
public class MediaConstants {
    /** The USB ports; STORAGE_ALL means every mounted port and INVALID tags path queries. */
    public enum STORAGE_PORT {
        INVALID, STORAGE_ALL, STORAGE_USB1, STORAGE_USB2
    }
}
