package com.vallanix.fpresenter.settings.constant;

/**
 * Stand-in for the outside settings backend constants.
 */
public class FPConstant {
    /** How a Wi-Fi network is secured. */
    public enum WifiCipherType { WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA }
}
