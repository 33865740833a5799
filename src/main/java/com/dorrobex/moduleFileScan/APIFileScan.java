/*
 * Bridges script calls to the file scan and GPS helpers. The two file calls each start a new
 * thread, build their inputs from the call context and pass them to the FileScan singleton, which
 * sends the reply itself. The GPS calls run on the calling thread and pass their context to the
 * GpsUtil singleton. The mediaScanner and resourcesConfig fields are overwritten by every file
 * call, so they hold only what the latest thread stored.
 */
package com.dorrobex.moduleFileScan;

import android.util.Log;

import com.dorrobex.moduleFileScan.config.ResourcesConfig;
import com.dorrobex.moduleFileScan.utils.FileScan;
import com.dorrobex.moduleFileScan.utils.GpsUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class APIFileScan extends UZModule {

    private FileScan mediaScanner;
    private ResourcesConfig resourcesConfig;
    private GpsUtil gpsUtil;

    public APIFileScan(UZWebView webView) {
        super(webView);
    }

    /*
     * 开始通过多媒体库扫描文件
     */
    public void jsmethod_openFileScan(final UZModuleContext moduleContext) {
        Thread openFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception here, including a failed config build, is only logged under
                    // the "fileScan" tag, so the caller gets no reply.
                    resourcesConfig = new ResourcesConfig(moduleContext, getWidgetInfo());
                    mediaScanner = FileScan.getInstance(moduleContext.getContext());
                    mediaScanner.openFileScan(resourcesConfig);
                } catch (Exception e) {
                    Log.w("fileScan", e.getMessage());
                }
            }
        });
        openFileThread.start();
    }

    /*
     * 流文件转绝对路径(content://媒体库)
     */
    public void jsmethod_streamToAbsolutePath(final UZModuleContext moduleContext) {
        Thread streamToPathThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject ret = new JSONObject();
                try {
                    List streamPath = moduleContext.optArray("streamPath");
                    // A missing or null streamPath gets an immediate reply with status false and a
                    // message, and no lookup runs.
                    if (moduleContext.isNull("streamPath")) {
                        ret.put("status", false);
                        ret.put("msg", "请传入文件路径");
                        moduleContext.success(ret);
                        return;
                    }
                    mediaScanner = FileScan.getInstance(moduleContext.getContext());
                    mediaScanner.streamToAbsolutePath(moduleContext, streamPath);
                } catch (JSONException e) {
                    Log.w("fileScan", e.getMessage());
                }
            }
        });
        streamToPathThread.start();
    }

    /*
     * 打开Gps设置
     */
    public void jsmethod_jumpGpsSetting(UZModuleContext moduleContext) {
        // GpsUtil is created lazily on the first GPS call and then reused by both GPS methods.
        if (gpsUtil == null) {
            gpsUtil = GpsUtil.getInstance(moduleContext.getContext());
        }
        gpsUtil.jumpGpsSetting(moduleContext);
    }

    /*
     * 检查Gps是否打开
     */
    public void jsmethod_checkGpsOpen(UZModuleContext moduleContext) {
        if (gpsUtil == null) {
            gpsUtil = GpsUtil.getInstance(moduleContext.getContext());
        }
        gpsUtil.checkGpsOpen(moduleContext);
    }
}
