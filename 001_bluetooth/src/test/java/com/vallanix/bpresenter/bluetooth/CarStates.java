/*
 * Re-exports the Bluetooth stack's call-state codes under one test-side class, so tests compare
 * states without naming the stack class.
 */
package com.vallanix.bpresenter.bluetooth;

import com.vallanix.fpresenter.bluetooth.CarBluetoothStack;

/** The stack's state codes, as the tests read them. */
final class CarStates {
    static final int IDLE = CarBluetoothStack.IDLE, ALERTING = CarBluetoothStack.ALERTING, ACTIVE = CarBluetoothStack.ACTIVE,
            TWO_CALLS = CarBluetoothStack.TWO_CALLS, DISCONNECTED = CarBluetoothStack.DISCONNECTED;

    private CarStates() {
    }
}
