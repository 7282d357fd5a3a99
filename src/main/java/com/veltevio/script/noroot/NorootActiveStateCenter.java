/*
 * Process-wide registry that forwards root or shell activation results to registered StateListener
 * instances, in the order they were added.
 */
package com.veltevio.script.noroot;

import java.util.ArrayList;
import java.util.List;

import com.xxlib.utils.LogUtils.Logger;

public class NorootActiveStateCenter {

    public interface StateListener {
        void onStateChanged(boolean activeSucc, boolean rootMode);
    }

    private List listeners = new ArrayList();

    public static NorootActiveStateCenter instance;

    /**
     * Creates the instance lazily while holding the class lock, so concurrent first calls share
     * one object.
     */
    public static NorootActiveStateCenter getInstance() {
        synchronized (NorootActiveStateCenter.class) {
            if (instance == null) {
                synchronized (NorootActiveStateCenter.class) {
                    instance = new NorootActiveStateCenter();
                }
            }
            return instance;
        }
    }

    private NorootActiveStateCenter() {

    }

    public void addListener(StateListener listener) {
        // No null or duplicate check: a listener added twice is notified twice and needs two
        // removals.
        listeners.add(listener);

    }

    public void removeListener(StateListener listener) {
        if (listener != null) {
            try {
                listeners.remove(listener);
            } catch (Exception e) {
                Logger.logException("NorootActiveStateCenter", e);
            }
        }
    }

    public void notifyStateChanged(boolean activeSuccess, boolean rootMode) {
        // Null entries are skipped. A listener must not add or remove listeners from
        // onStateChanged, since the ArrayList iterator would then throw
        // ConcurrentModificationException.
        for (StateListener listener : (List<StateListener>) listeners) {
            if (listener != null) {
                listener.onStateChanged(activeSuccess, rootMode);
            }
        }
    }
}
