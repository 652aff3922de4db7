/*
 * Publishes the presenter's "clear found devices" action to the service center under the name
 * "clearFoundDevices". Each call posts the clear message to the presenter's handler, sends the
 * incoming bundle back to the calling module as the result, and returns 1.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.os.Bundle;
import android.os.RemoteException;

import com.vallanix.module.servicecenterproxy.IFunction;
import com.vallanix.module.servicecenterproxy.ServiceCenterManager;

 class ClearFoundDevicesFunction implements IFunction {
    final ScanningPresenter  presenter;

     /**
      * Keeps the presenter so calls can reach its package-visible handler and clear-message id.
      */
     ClearFoundDevicesFunction(final ScanningPresenter presenter) {
        this.presenter = presenter;
    }

    public String getName() {
        return "clearFoundDevices";
    }

    public void syncRequsetGet(String fromModule, String function, long timeStamp, Bundle request, Bundle result) {
    }

    public int functionCall(String  fromModule , String  functionName , long timeStamp , Bundle bundle ) {
        // The clear runs on the presenter's handler. An already empty list triggers no redraw.
        presenter.mHandler.sendEmptyMessage(presenter.MSG_ID_CLEAR_MSG);
        try {
            // A failed result delivery is only printed, and the call still returns 1.
            ServiceCenterManager.getInstance().notifyResult("VALLANIX_SOURCE_BT_SETTING", fromModule, "clearFoundDevices", 0L, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return 1;
    }

}
