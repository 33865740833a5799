/*
 * Robolectric tests of the BroadCast module. Every NdkCallBack posted on EventBus reaches the
 * listener set through setEventListener. Login opens a native session and stores the credentials
 * without the plain password. start sends an exec_manual_tsk XML, and the module tracks the task
 * guid from the status event that follows. stop, or a busy result, ends that tracking. logout ends
 * the session. The main looper is idled to deliver posted work.
 */
package com.obrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrotix.android.android_aio_lite.app.LiteApplication;
import com.obrotix.android.android_aio_lite.model.AppEvent;
import com.obrotix.android.android_aio_lite.model.LocalUsrInfo;
import com.obrotix.android.android_aio_lite.model.NdkCallBack;
import com.obrotix.android.android_aio_lite.model.bcusr.BcUsrTskRoot;
import com.obrotix.android.android_sta_jni_avsz.NdkHelper;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BroadCastTest {
    private BroadCast module;
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> replies = new ArrayList<>();
    private final List<String> appEvents = new ArrayList<>();

    @Before
    public void setUp() {
        module = new BroadCast(new UZWebView());
        // The listener records only the result object of each reply.
        module.jsmethod_setEventListener(new UZModuleContext(new JSONObject(), null, (r, e) -> events.add(r.optJSONObject("result"))));
        // The test subscribes itself to record the type of each AppEvent.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The module hears EventBus posts, so it is unregistered to keep it away from later tests.
        EventBus.getDefault().unregister(module);
        EventBus.getDefault().unregister(this);
        // Resets the native session so the next test starts logged out.
        NdkHelper.logout();
    }

    @Subscribe
    public void onAppEvent(AppEvent event) {
        appEvents.add(event.getType());
    }

    private UZModuleContext call(String json) throws Exception {
        return new UZModuleContext(new JSONObject(json), null, (r, e) -> replies.add(r));
    }

    private void login() throws Exception {
        module.jsmethod_login(call("{usr_name:'u1',usr_pwd:'secret',ip:'127.0.0.1',port:'1220'}"));
        // Runs work posted to the main looper, such as the login result event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject lastReply() {
        return replies.get(replies.size() - 1);
    }

    private JSONObject lastEvent() {
        return events.get(events.size() - 1);
    }

    /**
     * Reads a private BroadCast field by reflection.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = BroadCast.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private String tracked() throws Exception {
        BcUsrTskRoot root = (BcUsrTskRoot) field(module, "mBcUsrTskRoot");
        return root == null ? null : root.getTsk_guid();
    }

    private static String guidOf(JSONObject event) {
        // Extracts the text between the tsk_guid tags, with (?s) letting dots match newlines. A
        // value without the tags comes back whole.
        return event.optString("value").replaceAll("(?s).*<tsk_guid>(.*)</tsk_guid>.*", "$1");
    }

    @Test
    public void everyNativeEventReachesTheListener() throws Exception {
        EventBus.getDefault().post(new NdkCallBack("usr_list", "7", "<root/>"));
        // JSONObject.toString escapes the slash in the value.
        assertEquals("{\"type\":\"usr_list\",\"key\":\"7\",\"value\":\"<root\\/>\"}", lastEvent().toString());
        EventBus.getDefault().post(new NdkCallBack("usr_list", "8", "<root/>"));
        // A second event of the same type is still delivered.
        assertEquals(2, events.size());
    }

    @Test
    public void loginMakesASessionAndStoresTheCredentials() throws Exception {
        login();
        int sess = NdkHelper.getLoginedSess();
        assertNotEquals(0, sess);
        assertTrue(NdkHelper.getLogined());
        assertEquals("login_svr_ret", lastEvent().optString("type"));
        LocalUsrInfo info = NdkHelper.getLocalUsrInfo();
        assertEquals("127.0.0.1 u1 secret 1220", info.getSvrIp() + " " + info.getUsr() + " " + info.getPwd() + " " + info.getPort());
        String stored = LiteApplication.getContext().getSharedPreferences("com.talvovio_preferences", 0).getString("key_store_local_usr", "");
        // The stored record does not contain the plain password.
        assertFalse(stored.contains("secret"));

        // A second login keeps the same session and sends no new listener event, yet posts the
        // success AppEvent again.
        login();
        assertEquals(sess, NdkHelper.getLoginedSess());
        assertEquals(1, events.size());
        assertEquals("[type_login_svr_success, type_login_svr_success]", appEvents.toString());
    }

    @Test
    public void startSendsTheTaskAndAdoptsItsStatus2() throws Exception {
        module.jsmethod_start(call("{guid_list:['abc']}"));
        // start before login fails.
        assertFalse(lastReply().getBoolean("status"));

        login();
        module.jsmethod_start(call("{}")); // no guid_list: a task with no destinations
        assertTrue(lastReply().getBoolean("status"));
        module.jsmethod_start(call("{guid_list:['abc','def']}"));
        assertEquals("{\"status\":true,\"code\":0,\"msg\":\"onResult\",\"type\":\"onResult\"}", lastReply().toString());
        // The sent XML is read back from the ndk_wrapper log.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ndk_wrapper");
        String xml = logs.get(logs.size() - 1).msg;
        assertTrue(xml, xml.contains("<ord>exec_manual_tsk</ord>"));
        assertTrue(xml.contains("<tsk_play_volumn>70</tsk_play_volumn>"));
        assertTrue(xml.contains("<src_info>" + NdkHelper.getUsrGuid() + "</src_info>"));
        // Each guid is wrapped in braces, one per line with a six-space indent.
        assertTrue(xml.contains("<usr_guid>{abc}</usr_guid>\n      <usr_guid>{def}</usr_guid>"));
        // Nothing is tracked until the status event arrives on the main looper.
        assertNull(tracked());

        shadowOf(Looper.getMainLooper()).idle();
        // The result event comes just before the status event whose guid becomes tracked.
        assertEquals("exec_manual_tsk_ret", events.get(events.size() - 2).optString("type"));
        assertEquals(guidOf(lastEvent()), tracked());
    }

    @Test
    public void stopEndsTheTaskAndANonOkResultStopsToo() throws Exception {
        // stop with no tracked task fails.
        module.jsmethod_stop(call("{}")); // no task to stop
        assertFalse(lastReply().getBoolean("status"));
        login();
        module.jsmethod_start(call("{guid_list:[]}"));
        shadowOf(Looper.getMainLooper()).idle();
        String guid = tracked();
        module.jsmethod_stop(call("{}"));
        assertTrue(lastReply().getBoolean("status"));
        shadowOf(Looper.getMainLooper()).idle();
        // After stop, a status-0 event for the same guid arrives, tracking clears and started
        // becomes false.
        assertTrue(lastEvent().optString("value").contains("<status>0</status>"));
        assertEquals(guid, guidOf(lastEvent()));
        assertNull(tracked());
        assertEquals(false, field(module, "started"));

        module.jsmethod_start(call("{guid_list:[]}"));
        shadowOf(Looper.getMainLooper()).idle();
        guid = tracked();
        // A ret of busy clears started at once. After idling, a status for the tracked guid
        // arrives and tracking clears.
        EventBus.getDefault().post(new NdkCallBack("exec_manual_tsk_ret", "1", "<root><ret>busy</ret></root>"));
        assertEquals(false, field(module, "started"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(guid, guidOf(lastEvent()));
        assertNull(tracked());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        login();
        module.jsmethod_logout(call("{}"));
        assertTrue(lastReply().getBoolean("status"));
        assertEquals(0, NdkHelper.getLoginedSess());
        assertFalse(NdkHelper.getLogined());
        module.jsmethod_start(call("{guid_list:['abc']}"));
        // After logout, start replies with code -1.
        assertEquals(-1, lastReply().getInt("code"));
    }
}
