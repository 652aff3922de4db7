package com.vallanix.commontools;

/**
 * Stand-in for the outside commontools auto-test constants.
 */
public class AutoTestConstantsDef {
    public enum AutoTestDVDOperate {
        PLAY, PAUSE, NEXT, PREV
    }
}
