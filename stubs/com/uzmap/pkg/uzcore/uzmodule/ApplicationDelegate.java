package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the APICloud engine's application delegate (the engine is not served): the engine
 * calls a module's delegate when the app is created and when its activity pauses, resumes or
 * finishes.
 */
public abstract class ApplicationDelegate {

    public abstract boolean supportMulti();

    public abstract void onApplicationCreate(Context context, AppInfo appInfo);

    public abstract void onActivityPause(Activity activity, AppInfo appInfo);

    public abstract void onActivityResume(Activity activity, AppInfo appInfo);

    public abstract void onActivityFinish(Activity activity, AppInfo appInfo);
}
