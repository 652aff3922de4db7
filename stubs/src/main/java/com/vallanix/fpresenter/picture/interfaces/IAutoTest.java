package com.vallanix.fpresenter.picture.interfaces;

import com.vallanix.fpresenter.picture.listeners.IAutoTestDependListener;

/** Stand-in for the outside auto-test service. */
public interface IAutoTest {
    void unRegisterAutoTestChangeListener(IAutoTestDependListener listener);
}
