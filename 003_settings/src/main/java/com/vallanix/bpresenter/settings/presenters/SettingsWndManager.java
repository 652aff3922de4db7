/*
 * Turns an incoming Intent into a page switch on the inherited window manager. The deprecated path
 * matches on the Intent action. The newer path reads a "pageType" string from a HashMap stored
 * under "map" in the extras, blanks it, and maps "soundEq", "btSettings" or "wifi" to a fragment
 * type. Both paths end in switch2Page, whose overrides only pass the call on to the base class.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.WndManagerPresenter;
import com.vallanix.component.log.Trace;

import java.util.HashMap;

public class SettingsWndManager extends WndManagerPresenter {
    private final static String TAG = "SettingsWndManager";

    /**
     * 根据intent的action跳转界面
     *
     * @param intent
     */
    @Deprecated
    public void check(Intent intent) {
        // A null intent or an unmatched action leaves the current page as it is.
        if (intent != null)
            if ("vallanix.app.settings.SoundEq".equals(intent.getAction())) {
                switch2Page(EnumConstant.FRAGMENT_TYPE.SOUND_EQ);
            } else if ("vallanix.app.settings.bt".equals(intent.getAction())) {
                switch2Page(EnumConstant.FRAGMENT_TYPE.BT);
            }
    }

    public void checkNewIntent(Intent intent) {
        // Unlike check, this method reads the intent without a null check, so the caller must pass
        // a non-null intent.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Trace.d(TAG, "onNewIntent() bundle is null");
            return;
        }
        // The cast expects a HashMap under "map"; any other stored type throws ClassCastException.
        HashMap<String, Object> business = (HashMap) bundle.get("map");
        if (business == null) {
            Trace.d(TAG, "onNewIntent() map is null");
            return;
        }

        String page = (String) business.get("pageType");
        // The page is read before it is blanked, so this call still switches. A later read of the
        // same map finds an empty string, which the isEmpty check skips.
        business.put("pageType", "");
        bundle.putSerializable("map", business);


        // A null, empty or unrecognised page value switches nothing.
        if (!TextUtils.isEmpty(page)) {
            if (page.equals("soundEq")) {
                Trace.d(TAG, "onNewIntent(): page = [" + page + "]");
                switch2Page(EnumConstant.FRAGMENT_TYPE.SOUND_EQ);
            } else if (page.equals("btSettings")) {
                Trace.d(TAG, "onNewIntent(): page = [" + page + "]");
                switch2Page(EnumConstant.FRAGMENT_TYPE.BT);
            } else if (page.equals("wifi")) {
                Trace.d(TAG, "onNewIntent(): page = [" + page + "]");
                switch2Page(EnumConstant.FRAGMENT_TYPE.WIFI);
            }
        }
    }

    @Override
    public boolean switch2Page(Object o) {
        return super.switch2Page(o);
    }

    @Override
    public boolean switch2Page(Object pageType, Bundle bundle) {
        return super.switch2Page(pageType, bundle);
    }

}
