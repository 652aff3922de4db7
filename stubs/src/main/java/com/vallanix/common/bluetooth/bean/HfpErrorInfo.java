package com.vallanix.common.bluetooth.bean;

/**
 * Stand-in for the outside phone error report; no member of it is used here.
 */
public class HfpErrorInfo {
}
