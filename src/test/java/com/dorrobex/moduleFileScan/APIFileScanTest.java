/*
 * Robolectric tests of APIFileScan's script-facing methods. Each call gets a UZModuleContext whose
 * callback puts replies into a blocking queue, and reply() reads them back. The tests insert rows
 * into a MediaStore provider registered under the "media" authority. They then check scan listings
 * and order, stream-URI-to-path resolution including a scan nested inside a lookup, GPS setting
 * replies, and the EasDelegate multi flag.
 */
package com.dorrobex.moduleFileScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.Settings;

import com.dorrobex.moduleFileScan.config.ResourcesConfig;
import com.dorrobex.moduleFileScan.utils.FileScan;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mediastore.MediaStoreProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIFileScanTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh activity, module
     * and reply queue.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final APIFileScan module = new APIFileScan(new UZWebView());
    private final BlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();

    private UZModuleContext call(String args) throws Exception {
        return new UZModuleContext(new JSONObject(args), activity, (reply, error) -> replies.add(reply));
    }

    private JSONObject reply() throws Exception {
        // Returns null after 10 s, so a missing reply fails the assertion instead of hanging.
        return replies.poll(10, TimeUnit.SECONDS);
    }

    private long addRow(String path, String mimeType) {
        ContentValues row = new ContentValues();
        row.put(FileColumns.DATA, path);
        row.put(FileColumns.MIME_TYPE, mimeType);
        row.put(FileColumns.SIZE, 7);
        row.put(FileColumns.TITLE, "t");
        // A fixed DATE_ADDED lets createTime be compared as the string "1700000000".
        row.put(FileColumns.DATE_ADDED, 1700000000);
        Uri uri = activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        // The row id is the inserted URI's last segment, later used to build content URIs.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Joins the path values with single spaces, e.g. "/s/a.JPG /s/b.png".
     */
    private static String paths(JSONObject reply) throws Exception {
        JSONArray data = reply.getJSONArray("data");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            s.append(data.getJSONObject(i).getString("path")).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void openFileScanListsAskedTypesInOrder() throws Exception {
        // Registering the provider under "media" makes MediaStore URIs resolve to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addRow("/s/a.JPG", "image/jpeg");
        addRow("/s/b.png", "image/png");
        addRow("/s/c.gif", "image/gif");
        addRow("/s/nodot", "image/png");

        // The expected list shows that c.gif, whose type was not asked for, and /s/nodot, which
        // has a PNG type but no extension, are both left out.
        module.jsmethod_openFileScan(call("{fileType:['image/jpeg','image/png'],orderBy:'ASC'}"));
        JSONObject ret = reply();
        assertTrue(ret.getBoolean("status"));
        assertEquals("/s/a.JPG /s/b.png", paths(ret));
        // fileType is the lowercased extension with its dot: "a.JPG" gives ".jpg".
        assertEquals(".jpg", ret.getJSONArray("data").getJSONObject(0).getString("fileType"));
        assertEquals("1700000000", ret.getJSONArray("data").getJSONObject(0).getString("createTime"));

        // Without orderBy the same two rows come back in reverse.
        module.jsmethod_openFileScan(call("{fileType:['image/jpeg','image/png']}"));
        assertEquals("/s/b.png /s/a.JPG", paths(reply()));

        // With no arguments, only the JPEG row is listed.
        module.jsmethod_openFileScan(call("{}"));
        assertEquals("/s/a.JPG", paths(reply()));
    }

    @Test
    public void streamToAbsolutePathResolvesFiles() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File file = new File(activity.getCacheDir(), "Pic.JPG");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[5]);
        }
        long id = addRow(file.getPath(), "image/jpeg");
        File noDot = new File(activity.getCacheDir(), "snapshot");
        noDot.createNewFile();
        // The six inputs are a file URI, a media content URI by id, a documents URI with an
        // encoded "image:" id, a missing file, an unknown id 999, and a file with no extension.
        String[] uris = {Uri.fromFile(file).toString(), "content://media/external/images/media/" + id,
                "content://com.android.providers.media.documents/document/image%3A" + id,
                "file:///none/x.jpg", "content://media/external/file/999", Uri.fromFile(noDot).toString()};

        module.jsmethod_streamToAbsolutePath(call(new JSONObject().put("streamPath", new JSONArray(uris)).toString()));
        JSONObject ret = reply();
        assertTrue(ret.getBoolean("status"));
        JSONArray data = ret.getJSONArray("data");
        // The first three URIs all resolve to the same 5-byte file.
        for (int i = 0; i < 3; i++) {
            JSONObject found = data.getJSONObject(i);
            assertTrue(found.getBoolean("isTrans"));
            assertEquals("Pic.JPG", found.getString("name"));
            assertEquals(file.getPath(), found.getString("path"));
            assertEquals(".jpg", found.getString("fileType"));
            assertEquals(5, found.getLong("fileSize"));
        }
        // Unresolved entries keep their positions with isTrans false.
        assertFalse(data.getJSONObject(3).getBoolean("isTrans"));
        assertFalse(data.getJSONObject(4).getBoolean("isTrans"));
        assertTrue(data.getJSONObject(5).getBoolean("isTrans"));
        // A name with no dot gives an empty fileType.
        assertEquals("", data.getJSONObject(5).getString("fileType"));

        module.jsmethod_streamToAbsolutePath(call("{streamPath:null}"));
        ret = reply();
        assertFalse(ret.getBoolean("status"));
        // A null streamPath yields status false and a message rather than an exception.
        assertEquals("请传入文件路径", ret.getString("msg"));

        // A scan that lands while a lookup is under way answers its own caller, and so does the lookup.
        final BlockingQueue<JSONObject> scans = new LinkedBlockingQueue<>();
        final UZModuleContext scan = new UZModuleContext(new JSONObject(), activity, (reply, error) -> scans.add(reply));
        FileScan.getInstance(activity).streamToAbsolutePath(new UZModuleContext(new JSONObject(), activity, (reply, error) -> replies.add(reply)) {
            @Override
            public Context getContext() {
                // The scan starts from inside the lookup's getContext, so it lands while the
                // lookup is under way. The isEmpty check stops later getContext calls from
                // starting another scan once the first has answered.
                if (scans.isEmpty()) {
                    try {
                        FileScan.getInstance(activity).openFileScan(new ResourcesConfig(scan, null));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.getContext();
            }
        }, Collections.singletonList(Uri.fromFile(file).toString()));
        // poll does not wait, so both answers must already be present when streamToAbsolutePath
        // returns, each in its own caller's queue.
        assertEquals(file.getPath(), paths(replies.poll()));
        assertEquals(file.getPath(), paths(scans.poll()));
        // Only one scan answered.
        assertTrue(scans.isEmpty());
    }

    @Test
    public void gpsChangeAfterJumpFirstAndStateReachLastCaller() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        module.jsmethod_jumpGpsSetting(call("{}"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        // No reply is sent while GPS stays off.
        assertNull(replies.poll());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Turning GPS on answers the jump caller with data true.
        assertTrue(replies.poll().getBoolean("data"));

        BlockingQueue<JSONObject> last = new LinkedBlockingQueue<>();
        module.jsmethod_checkGpsOpen(new UZModuleContext(new JSONObject(), activity, (reply, error) -> last.add(reply)));
        // checkGpsOpen answers at once with the current state.
        assertTrue(last.poll().getBoolean("data"));
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The later change reaches only this latest caller; the jump caller's queue stays empty.
        JSONObject ret = last.poll();
        assertTrue(ret.getBoolean("status"));
        assertFalse(ret.getBoolean("data"));
        assertTrue(replies.isEmpty());
    }

    @Test
    public void easDelegateSupportsNoMulti() {
        assertFalse(new EasDelegate().supportMulti());
    }
}
