package com.vallanix.module.servicecenterproxy;

import android.os.Bundle;

/**
 * Stand-in for the outside service-center function: a named call that other modules can make.
 */
public interface IFunction {
    String getName();

    void syncRequsetGet(String caller, String name, long requestId, Bundle in, Bundle out);

    int functionCall(String caller, String name, long requestId, Bundle args);
}
