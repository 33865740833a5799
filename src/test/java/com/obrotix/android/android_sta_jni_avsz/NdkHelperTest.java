/*
 * Checks NdkHelper's calls into the native layer by reading the "ndk_wrapper" log. setUp logs in a
 * user and keeps that user's session number. The test also subscribes to the default EventBus to
 * record the type of each AppEvent the helper posts. setUp clears both records after login, so
 * each test sees only what it triggers itself; tearDown unregisters and logs out.
 */
package com.obrotix.android.android_sta_jni_avsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrotix.android.android_aio_lite.dao.DbUtils;
import com.obrotix.android.android_aio_lite.model.AppEvent;
import com.obrotix.android.android_aio_lite.model.task.TaskRoot;
import com.obrotix.android.android_aio_lite.model.usr.Usr;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NdkHelperTest {
    private final List<String> appEvents = new ArrayList<>();
    private int sess;

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        NdkHelper.login("u1", "p", "127.0.0.1", 1220);
        // The main looper is idled before the session is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Every expected native message embeds this session number.
        sess = NdkHelper.getLoginedSess();
        appEvents.clear();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        NdkHelper.logout();
    }

    @Subscribe
    public void onAppEvent(AppEvent event) {
        appEvents.add(event.getType());
    }

    private static List<String> nativeCalls() {
        return ShadowLog.getLogsForTag("ndk_wrapper").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void callReqPicksTheModeAndPostsTheStatusOnce() {
        DbUtils.getUsrDao().insert(new Usr("{v}", "0", "1"));
        DbUtils.getUsrDao().insert(new Usr("{a}", "0", "0"));
        // "{v}", stored with a third field of "1", is requested in mode 3, and "{a}", stored with
        // "0", in mode 2. "{gone}" is not stored and sends nothing.
        NdkHelper.callReq(new Usr("{v}", null, null));
        NdkHelper.callReq(new Usr("{v}", null, null));
        NdkHelper.callReq(new Usr("{a}", null, null));
        NdkHelper.callReq(new Usr("{gone}", null, null));
        assertEquals("[avsz_usr_call_req sess=" + sess + " guid={v} mode=3, avsz_usr_call_req sess=" + sess
                + " guid={v} mode=3, avsz_usr_call_req sess=" + sess + " guid={a} mode=2]", nativeCalls().toString());
        // Three requests are sent but only two status updates are posted, so the repeated request
        // for "{v}" posts no second event.
        assertEquals("[type_usr_status_update, type_usr_status_update]", appEvents.toString());
    }

    @Test
    public void callReqRetSendsOnlyResultsZeroToTwo() {
        // -1 and 3 fall outside 0 to 2 and the empty guid is refused, so only the results 0 and 2
        // reach the native side.
        NdkHelper.callReqRet("{c}", -1);
        NdkHelper.callReqRet("{c}", 3);
        NdkHelper.callReqRet("", 1);
        NdkHelper.callReqRet("{c}", 0);
        NdkHelper.callReqRet("{c}", 2);
        assertEquals("[avsz_usr_call_req_ret sess=" + sess + " guid={c} result=0, avsz_usr_call_req_ret sess=" + sess
                + " guid={c} result=2]", nativeCalls().toString());
    }

    @Test
    public void otherCallsReachTheNativeSide() {
        DbUtils.getUsrDao().insert(new Usr("{m}", "1", "0"));
        // The call returns 0 even for the unknown user, yet only "{m}" appears in the native log.
        assertEquals(0, NdkHelper.monitorReq(new Usr("{m}", null, null), 4));
        assertEquals(0, NdkHelper.monitorReq(new Usr("{gone}", null, null), 4));
        // The empty task guid, the null guid and the null XML each produce no native call.
        NdkHelper.stopTsk("");
        NdkHelper.stopTsk("{t}");
        NdkHelper.reqIdr(null);
        NdkHelper.reqIdr("{m}");
        TaskRoot task = new TaskRoot();
        task.setOrd("get_usr_list");
        // The task is serialized in XmlUtils' indented layout, as shown in the expected xml= part.
        NdkHelper.sendSvrXml(task);
        NdkHelper.sendSvrXml(null);
        assertEquals("[avsz_start_monitor sess=" + sess + " guid={m} mode=4, avsz_stop_task sess=" + sess
                + " guid={t}, avsz_req_idr sess=" + sess + " guid={m}, avsz_send_svr_xml sess=" + sess
                + " xml=<root>\n  <ord>get_usr_list</ord>\n</root>]", nativeCalls().toString());

        // Each true call posts a broadcast event, even a repeat, and false posts a stop event
        // after the status update recorded earlier in this test.
        NdkHelper.setBroadStatus(true);
        NdkHelper.setBroadStatus(true);
        NdkHelper.setBroadStatus(false);
        assertEquals("[type_usr_status_update, type_mp3_broadcast, type_mp3_broadcast, type_stop_mp3_broadcast]",
                appEvents.toString());
        assertFalse(NdkHelper.isBroadStatus());
    }
}
