/*
 * Checks that the application starts LiteService on launch. Once the service is created, a posted
 * caller request is expected to produce a task-status event only for a caller stored in the user
 * table. The test subscribes itself to the default EventBus and records the thread that delivers
 * each "type_tk_tsk_status" event. It then asserts that one event arrived, on a thread other than
 * the main looper's, and that no second one followed.
 */
package com.obrotix.android.android_aio_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obrotix.android.android_aio_lite.dao.DbUtils;
import com.obrotix.android.android_aio_lite.model.AppEvent;
import com.obrotix.android.android_aio_lite.model.NdkCallBack;
import com.obrotix.android.android_aio_lite.model.usr.Usr;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LiteServiceTest {
    /**
     * Filled by onAppEvent from whichever thread EventBus delivers on. A blocking queue lets the
     * test wait with a timeout instead of polling.
     */
    private final BlockingQueue<Thread> found = new LinkedBlockingQueue<>();

    @Subscribe
    public void onAppEvent(AppEvent event) {
        // Only the task-status type counts, so other AppEvents posted during the test cannot
        // satisfy the wait.
        if ("type_tk_tsk_status".equals(event.getType())) {
            found.add(Thread.currentThread());
        }
    }

    private static NdkCallBack callReq(String caller) {
        // Wraps the guid in the XML body of a "usr_call_req" callback. For example, "{known}"
        // gives <root><caller_guid>{known}</caller_guid></root>.
        return new NdkCallBack("usr_call_req", "1", "<root><caller_guid>" + caller + "</caller_guid></root>");
    }

    @Test
    public void applicationStartsTheServiceWhichLooksUpCallers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The default bus's string form shows its subscriber index count, and the test expects
        // exactly one index by the time the application has started.
        assertTrue(EventBus.getDefault().toString().contains("indexCount=1"));
        assertEquals(LiteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ServiceController<LiteService> service = Robolectric.buildService(LiteService.class).create();
        EventBus.getDefault().register(this);
        try {
            // Stored before posting, so the lookup for "{known}" finds a row while "{stranger}"
            // finds none.
            DbUtils.getUsrDao().insert(new Usr("{known}", "0", "0"));
            EventBus.getDefault().post(callReq("{stranger}"));
            EventBus.getDefault().post(callReq("{known}"));
            // Waits up to five seconds; a null result means no status event arrived, and the next
            // assertion fails.
            Thread thread = found.poll(5, TimeUnit.SECONDS);
            assertNotNull(thread);
            assertNotSame(Looper.getMainLooper().getThread(), thread);
            // the background poster handles events in order: the stranger was ignored before
            assertTrue(found.isEmpty());
        } finally {
            // Cleanup sits in finally so a failed assertion does not leave this subscriber
            // registered or the service alive for later tests.
            EventBus.getDefault().unregister(this);
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
