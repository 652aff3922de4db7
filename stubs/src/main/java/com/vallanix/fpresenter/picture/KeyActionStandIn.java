package com.vallanix.fpresenter.picture;

import com.vallanix.commontools.KeyConstantsDef;
import com.vallanix.commontools.SourceConstantsDef;
import com.vallanix.fpresenter.picture.interfaces.IKeyAction;
import com.vallanix.fpresenter.picture.listeners.IKeyDependListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the car's steering-wheel key service: press acts as the driver.
 */
public class KeyActionStandIn extends ServiceConnectStandIn implements IKeyAction {
    private final Set<IKeyDependListener> mListeners = new CopyOnWriteArraySet<>();

    @Override
    public void registerKeyDepandListener(IKeyDependListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unRegisterKeyDepandListener(IKeyDependListener listener) {
        mListeners.remove(listener);
    }

    public void press(SourceConstantsDef.MEDIA_SOURCE_ID source, KeyConstantsDef.KeyType type, KeyConstantsDef.KeyState state) {
        for (IKeyDependListener l : mListeners) l.onKeyCall(source, type, state);
    }
}
