package com.vallanix.fpresenter.picture.interfaces;

import com.vallanix.fpresenter.picture.listeners.IKeyDependListener;

/** Stand-in for the outside steering-wheel key service. */
public interface IKeyAction extends IServiceConnect {
    void registerKeyDepandListener(IKeyDependListener listener);

    void unRegisterKeyDepandListener(IKeyDependListener listener);
}
