package com.vallanix.commontools;

/**
 * Stand-in for the outside commontools key constants.
 */
public class KeyConstantsDef {
    public enum KeyType {
        NEXT, PREV
    }

    public enum KeyState {
        NONE, PRESS_UP
    }
}
