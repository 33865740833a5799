/*
 * Answers module calls with file data from the Android media store. openFileScan queries the
 * external files table for the configured MIME types and replies with one object per matching row.
 * streamToAbsolutePath resolves content URIs to local paths through ContentUriUtils and reports
 * each file's details. Both build a JSON reply with status and data and send it to the given call
 * context, or send an error reply with the exception message if anything throws.
 */
package com.dorrobex.moduleFileScan.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorrobex.moduleFileScan.config.ResourcesConfig;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileScan {

    private Context context;
    private static FileScan mInstance;

    public FileScan(Context context) {
        this.context = context;
    }

    /**
     * Later calls reuse the first instance and ignore their argument, so the first context passed
     * is the one kept.
     */
    public static FileScan getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FileScan(context);
        }
        return mInstance;
    }

    public void openFileScan(ResourcesConfig resourcesConfig) throws JSONException {
        // Each call replies to its own context, since calls run on their own threads at once.
        UZModuleContext uzModuleContext = resourcesConfig.uzModuleContext;
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.putOpt("data", getFileListData(resourcesConfig.fileTypes, resourcesConfig.orderBy));
            uzModuleContext.success(ret);
        } catch (Exception e) {
            e.printStackTrace();
            ret.put("msg", e.getMessage());
            uzModuleContext.error(ret);
        }
    }

    public void streamToAbsolutePath(UZModuleContext moduleContext, List<String> streamPath) throws JSONException {
        JSONObject ret = new JSONObject();
        try {
            JSONArray dataArray = new JSONArray();
            // The reply array has one object per input entry, in input order. An entry whose URI
            // does not resolve to a path, or whose file is absent, gets only isTrans false.
            for (int i = 0; i < streamPath.size(); i++) {
                JSONObject fileObject = new JSONObject();
                String filePath = ContentUriUtils.getFilePath(moduleContext.getContext(), Uri.parse(streamPath.get(i)));
                if (filePath != null){
                    File file = new File(filePath);
                    if (file.exists()) {
                        // The extension keeps its dot and is lowercased, so "a.JPG" becomes
                        // ".jpg". A file name with no dot has an empty type.
                        String fileType = filePath.lastIndexOf(".") > filePath.lastIndexOf(File.separator)
                                ? filePath.substring(filePath.lastIndexOf(".")).toLowerCase() : "";
                        fileObject.put("name", file.getName());
                        fileObject.put("path", filePath);
                        fileObject.put("fileType", fileType);
                        // fileSize is the length in bytes read from the file system, not the media
                        // store value that the scan uses.
                        fileObject.put("fileSize", file.length());
                        fileObject.put("isTrans", true);
                    } else {
                        fileObject.put("isTrans", false);
                    }
                }else {
                    fileObject.put("isTrans", false);
                }

                dataArray.put(fileObject);
            }
            ret.put("data", dataArray);
            ret.put("status", true);
            moduleContext.success(ret, true);
        } catch (Exception e) {
            ret.put("status", false);
            ret.put("msg", e.getMessage());
            moduleContext.error(ret);
            e.printStackTrace();
        }
    }

    /**
     * Builds an OR of mime_type equality tests with one placeholder per type, binds the types as
     * arguments and orders by row id in the given direction.
     */
    private JSONArray getFileListData(String[] fileTypes, String orderBy) throws JSONException {
        JSONArray dataArray = new JSONArray();
        Cursor cursor = null;
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATE_ADDED
        };
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String selection = "";

        String[] selectionArgs = fileTypes;
        // For types {"image/jpeg", "image/png"} the loop yields "mime_type = ? OR mime_type = ?",
        // which matches the two bound arguments in order.
        for (int i = 0; i < selectionArgs.length; i++) {
            if (i != 0) {
                selection = selection + " OR ";
            }
            selection = selection + MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
        }
        //query 最后一个可以控制字段排序
        cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs,
                MediaStore.Files.FileColumns._ID + " " + orderBy);

        int path_col = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        int size_col = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
        int title_col = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE);
        int createTime_col = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(path_col);
                    String fileTitle = cursor.getString(title_col);
                    String createTime = cursor.getString(createTime_col);
                    // Rows whose path has no dot are left out of the result, so the array can be
                    // shorter than the cursor.
                    if(filePath.lastIndexOf(".") == -1) continue;
                    // The type keeps the dot and is lowercased, so "/sdcard/DCIM/a.JPG" gives
                    // ".jpg".
                    String fileType = filePath.substring(filePath.lastIndexOf(".")).toLowerCase();
                    long size = cursor.getLong(size_col);
                    JSONObject object = new JSONObject();
                    object.put("name", fileTitle);
                    object.put("path", filePath);
                    object.put("fileType", fileType);
                    object.put("fileSize", size);
                    // createTime is the DATE_ADDED column read as a string, which the media store
                    // keeps in seconds since the epoch.
                    object.put("createTime", createTime);
                    dataArray.put(object);
                }
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return dataArray;
    }

}
