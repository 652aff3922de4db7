package com.vallanix.module.servicecenterproxy;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the outside service center: it keeps the registered functions and calls one by
 * name; a result a function notifies has no caller here to go to.
 */
public class ServiceCenterManager {
    private static ServiceCenterManager sInstance;
    private final Map<String, IFunction> mFunctions = new ConcurrentHashMap<>();

    public static synchronized ServiceCenterManager getInstance() {
        if (sInstance == null) sInstance = new ServiceCenterManager();
        return sInstance;
    }

    public void registerFunction(IFunction function) {
        mFunctions.put(function.getName(), function);
    }

    /** Calls a registered function as another module would; -1 when none has that name. */
    public int call(String caller, String name, long requestId, Bundle args) {
        IFunction f = mFunctions.get(name);
        return f == null ? -1 : f.functionCall(caller, name, requestId, args);
    }

    public void notifyResult(String caller, String name, String result, long requestId, Bundle data) throws RemoteException {
    }
}
