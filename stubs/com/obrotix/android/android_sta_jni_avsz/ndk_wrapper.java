/*
 * Stand-in for the native media/session library behind ndk_wrapper and its dispatch server, which
 * can't be had here. It holds the one open session and the manual tasks the server runs, logs each
 * call with its arguments under the tag "ndk_wrapper" (so a run shows what reached the native side),
 * and answers the way the native side does: later (posted to the main looper, as a network answer
 * comes after the call returns), through the project's callbacks (NdkHelper's login state,
 * NdkCallBack events on EventBus whose XML is written with XmlUtils from the project's model
 * classes). Each call returns 0 for success.
 */
package com.obrotix.android.android_sta_jni_avsz;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obrotix.android.android_aio_lite.model.AppEvent;
import com.obrotix.android.android_aio_lite.model.NdkCallBack;
import com.obrotix.android.android_aio_lite.model.bcusr.BcUsrTskRoot;
import com.obrotix.android.android_aio_lite.model.manual.ExecManualTskRet;
import com.obrotix.android.android_aio_lite.model.task.TaskRoot;
import com.obrotix.android.android_aio_lite.utils.XmlUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class ndk_wrapper {
    private static final String TAG = "ndk_wrapper";
    private static final int ERROR = -1;
    private static final ndk_wrapper sInstance = new ndk_wrapper();

    private int mLastSess;
    /** The open session, 0 when none. */
    private int mSess;
    /** Guids of the manual tasks running on the server. */
    private final Set<String> mTasks = new HashSet<>();

    public static ndk_wrapper instance() {
        return sInstance;
    }

    public int avsz_preload() {
        Log.i(TAG, "avsz_preload");
        return 0;
    }

    /**
     * Opens a new session and returns its id. The server then reports the login: NdkHelper is
     * marked logged in with the user's guid, and a login_svr_ret event (value: the guid) and the
     * type_login_svr_success app event are posted.
     */
    public synchronized int avsz_init(String ip, short port, String usr, String pwd, String version) {
        Log.i(TAG, "avsz_init ip=" + ip + " port=" + port + " usr=" + usr + " version=" + version);
        final int sess = mSess = ++mLastSess;
        final String guid = "{" + UUID.nameUUIDFromBytes(usr.getBytes(StandardCharsets.UTF_8)) + "}";
        answer(sess, () -> {
            NdkHelper.setLogined(true);
            NdkHelper.setUsrGuid(guid);
            post(sess, "login_svr_ret", guid);
            EventBus.getDefault().post(new AppEvent("type_login_svr_success", null, null));
        });
        return sess;
    }

    /** Closes the session; its tasks end and answers still pending are dropped. */
    public synchronized int avsz_fini_all() {
        Log.i(TAG, "avsz_fini_all");
        mSess = 0;
        mTasks.clear();
        return 0;
    }

    /**
     * An exec_manual_tsk starts a manual task: answered by exec_manual_tsk_ret (ret ok) and a
     * bc_usr_tsk_status with status "2" and the new task's guid. Other orders are only accepted.
     */
    public synchronized int avsz_send_svr_xml(int sess, String xml) {
        Log.i(TAG, "avsz_send_svr_xml sess=" + sess + " xml=" + xml);
        TaskRoot root = xml == null ? null : XmlUtils.toBean(TaskRoot.class, xml.getBytes(StandardCharsets.UTF_8));
        if (!isOpen(sess) || root == null) {
            return ERROR;
        }
        if ("exec_manual_tsk".equals(root.getOrd())) {
            final String tskGuid = "{" + UUID.randomUUID() + "}";
            mTasks.add(tskGuid);
            final ExecManualTskRet ret = new ExecManualTskRet();
            ret.setRet("ok");
            answer(sess, () -> {
                post(sess, "exec_manual_tsk_ret", XmlUtils.toXml(ret));
                postTskStatus(sess, "2", tskGuid);
            });
        }
        return 0;
    }

    /** Ends a running task, answered by its bc_usr_tsk_status "0"; an unknown guid fails. */
    public synchronized int avsz_stop_task(int sess, String guid) {
        Log.i(TAG, "avsz_stop_task sess=" + sess + " guid=" + guid);
        if (!isOpen(sess) || !mTasks.remove(guid)) {
            return ERROR;
        }
        answer(sess, () -> postTskStatus(sess, "0", guid));
        return 0;
    }

    public synchronized int avsz_usr_call_req(int sess, String guid, int ch, int strm, int mode, int proto) {
        Log.i(TAG, "avsz_usr_call_req sess=" + sess + " guid=" + guid + " mode=" + mode);
        return isOpen(sess) ? 0 : ERROR;
    }

    public synchronized int avsz_start_monitor(int sess, String guid, int ch, int strm, int mode, int proto) {
        Log.i(TAG, "avsz_start_monitor sess=" + sess + " guid=" + guid + " mode=" + mode);
        return isOpen(sess) ? 0 : ERROR;
    }

    public synchronized int avsz_usr_call_req_ret(int sess, String guid, int result) {
        Log.i(TAG, "avsz_usr_call_req_ret sess=" + sess + " guid=" + guid + " result=" + result);
        return isOpen(sess) ? 0 : ERROR;
    }

    public synchronized int avsz_req_idr(int sess, String guid) {
        Log.i(TAG, "avsz_req_idr sess=" + sess + " guid=" + guid);
        return isOpen(sess) ? 0 : ERROR;
    }

    /** Audio goes out on the open session, whatever sess says. */
    public synchronized int avsz_send_aud(int sess, int strm, byte[] data, int channels, int bits, int len) {
        Log.i(TAG, "avsz_send_aud strm=" + strm + " len=" + len);
        return mSess != 0 && data != null && len >= 0 && len <= data.length ? 0 : ERROR;
    }

    private boolean isOpen(int sess) {
        return sess != 0 && sess == mSess;
    }

    private synchronized boolean stillOpen(int sess) {
        return isOpen(sess);
    }

    private void answer(final int sess, final Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (stillOpen(sess)) {
                answer.run();
            }
        });
    }

    private void postTskStatus(int sess, String status, String tskGuid) {
        BcUsrTskRoot root = new BcUsrTskRoot();
        root.setStatus(status);
        root.setTsk_guid(tskGuid);
        post(sess, "bc_usr_tsk_status", XmlUtils.toXml(root));
    }

    private static void post(int sess, String type, String value) {
        EventBus.getDefault().post(new NdkCallBack(type, String.valueOf(sess), value));
    }
}
