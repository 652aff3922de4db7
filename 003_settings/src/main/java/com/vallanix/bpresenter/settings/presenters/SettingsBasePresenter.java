package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.component.log.Trace;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 描述: BasePresenter抽象类
 */
abstract class SettingsBasePresenter<V> {

    /**
     * 获取类名TAG
     **/
    protected final String TAG = getClass().getSimpleName();
    /**
     * 保存View对象
     **/
    protected Set<V> mCallbacks = Collections.synchronizedSet(new HashSet<>());
    /**
     * 定义Context
     **/
    protected Context mContext;

    /**
     * 提供子类构造函数
     *
     * @param context Context
     */
    public SettingsBasePresenter(Context context) {
        // Keeps only the application context, so the long-lived singleton subclasses never hold an
        // Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * 方法描述：下面是在Presenter层里面添加view对象的方法
     *
     * @param v v
     */
    public void setView(V v) {
        Trace.i(TAG, "setView() called with: v = [" + v + "]");
        // Held in a set, so the same view added twice is notified once, and one removeView drops
        // it.
        mCallbacks.add(v);
    }

    /**
     * 方法描述：从Presenter层里面移除View对象的方法
     *
     * @param v v
     */
    public void removeView(V v) {
        Trace.i(TAG, "removeView() called with: v = [" + v + "]");
        mCallbacks.remove(v);
    }

    /**
     * 方法描述：初始化的方法
     */
    public void init() {

    }

    /**
     * Gets string.
     *
     * @param resId the res id
     * @return the string
     */
    protected String getString(int resId) {
        return mContext.getString(resId);
    }
}
