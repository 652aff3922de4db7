package com.vallanix.common.bluetooth.constant;

import android.os.ParcelUuid;

/**
 * Stand-in for the outside Bluetooth constants.
 */
public class BtDef {
    /** The service UUID that iPhones announce for iAP2. */
    public static final ParcelUuid UUID_IAP = ParcelUuid.fromString("00000000-deca-fade-deca-deafdecacafe");
}
