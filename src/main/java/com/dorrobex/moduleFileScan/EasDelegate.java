/*
 * An application delegate whose hooks for application creation and for activity pause, resume and
 * finish all do nothing, and which answers false to supportMulti.
 */
package com.dorrobex.moduleFileScan;

import android.app.Activity;
import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class EasDelegate extends ApplicationDelegate {
    @Override
    public boolean supportMulti() {
        return false;
    }

    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {
    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {
    }
}
