/*
 * Reads the scan options from a module call, namely the MIME types to match and the sort
 * direction, and keeps the call context so the reply can reach it.
 */
package com.dorrobex.moduleFileScan.config;

import android.graphics.Bitmap;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ResourcesConfig {

    private Bitmap bgBitmap;
    public UZModuleContext uzModuleContext;

    private UZWidgetInfo widgetInfo;
    public String[] fileTypes;
    public String orderBy;

    public ResourcesConfig(UZModuleContext moduleContext, UZWidgetInfo widgetInfo) {
        this.widgetInfo = widgetInfo;
        this.uzModuleContext = moduleContext;
        JSONArray arrayJson = moduleContext.optJSONArray("fileType");
        // With no fileType array the scan defaults to image/jpeg. Entries that fail to read are
        // skipped, and an array that yields no entries leaves fileTypes null.
        if (arrayJson != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    list.add(arrayJson.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (list.size() > 0) {
                fileTypes = list.toArray(new String[list.size()]);
            }
        } else {
            fileTypes = new String[]{"image/jpeg"};
        }
        String orderBy = moduleContext.optString("orderBy", "desc");
        if (orderBy != null) {
            // The check ignores case and keeps the given spelling, so "ASC" stays "ASC" while
            // "newest" becomes "desc".
            if (orderBy.equalsIgnoreCase("asc") || orderBy.equalsIgnoreCase("desc")) {
                this.orderBy = orderBy;
            } else {
                this.orderBy = "desc";
            }
        }
    }
}
