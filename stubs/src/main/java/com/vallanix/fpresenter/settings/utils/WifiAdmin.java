package com.vallanix.fpresenter.settings.utils;

/**
 * Stand-in for the outside Wi-Fi helper that a backend may hand to the settings pages; no member of
 * it is used.
 */
public class WifiAdmin {
}
