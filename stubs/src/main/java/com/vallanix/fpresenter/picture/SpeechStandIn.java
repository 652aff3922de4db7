package com.vallanix.fpresenter.picture;

import com.vallanix.fpresenter.picture.interfaces.IAutoTest;
import com.vallanix.fpresenter.picture.interfaces.ISpeech;
import com.vallanix.fpresenter.picture.listeners.IAutoTestDependListener;
import com.vallanix.fpresenter.picture.listeners.ISpeechListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the car's speech and auto-test services, which only have their listeners removed.
 */
public class SpeechStandIn implements ISpeech, IAutoTest {
    private final Set<Object> mListeners = new CopyOnWriteArraySet<>();

    @Override
    public void removeSpeechListener(ISpeechListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void unRegisterAutoTestChangeListener(IAutoTestDependListener listener) {
        mListeners.remove(listener);
    }
}
