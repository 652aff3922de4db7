package com.vallanix.common.bluetooth.bean;

/**
 * Stand-in for the outside phone status report; no member of it is used here.
 */
public class HfpStatusInfo {
}
