package com.vallanix.fpresenter.settings.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * Stand-in base of the car's settings backends: keeps the listeners, and what Android has no
 * place for in one SharedPreferences file.
 */
public abstract class BaseFuncPresenter<L> {
    public static final String PREFS = "fp_settings";
    protected final Context mContext;
    protected final SharedPreferences mPrefs;
    protected final Set<L> mListeners = new CopyOnWriteArraySet<>();

    protected BaseFuncPresenter(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void registerChangedListener(L listener) {
        mListeners.add(listener);
    }

    public void unregisterChangedListener(L listener) {
        mListeners.remove(listener);
    }

    protected void fire(Consumer<L> event) {
        for (L l : mListeners) event.accept(l);
    }

    protected boolean bool(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    protected void putBool(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    protected int integer(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    protected void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    protected String string(String key, String def) {
        return mPrefs.getString(key, def);
    }

    protected void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    protected <E extends Enum<E>> E enumValue(String key, E def) {
        String name = mPrefs.getString(key, null);
        return name == null ? def : Enum.valueOf(def.getDeclaringClass(), name);
    }

    protected void putEnum(String key, Enum<?> value) {
        mPrefs.edit().putString(key, value.name()).apply();
    }

    protected static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
