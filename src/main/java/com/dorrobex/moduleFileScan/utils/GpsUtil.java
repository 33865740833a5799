/*
 * Reports whether the GPS location provider is enabled and opens the system location settings.
 * When the shared instance is built, it registers a content observer on the allowed location
 * providers setting. Each change is sent to the call context that either public method stored
 * last, so after opening settings the caller hears about the later toggle.
 */
package com.dorrobex.moduleFileScan.utils;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.provider.Settings;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GpsUtil {

    private Context context;
    private LocationManager mLocationManager;
    private static GpsUtil mInstance;
    private UZModuleContext uzModuleContext;

    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The state is read fresh from LocationManager on each change rather than taken from
            // the setting's value.
            boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("data", enabled);
                uzModuleContext.success(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public GpsUtil(Context context) {
        this.context = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
    }

    public static GpsUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GpsUtil(context);
        }
        return mInstance;
    }

    /*
     * 跳转系统GPS设置
     */
    public void jumpGpsSetting(UZModuleContext moduleContext) {
        this.uzModuleContext = moduleContext;
        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // No reply is sent here; the caller is answered only when the observer sees the setting
        // change.
        moduleContext.getContext().startActivity(gpsIntent);
    }


    /*
     * 检查GPS是否开启
     */
    public void checkGpsOpen(UZModuleContext moduleContext) {
        // Reports the GPS state once, at the time of the call.
        this.uzModuleContext = moduleContext;
        // The stored context also receives later replies from the observer whenever the setting
        // changes.
        boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("data", enabled);
            uzModuleContext.success(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
