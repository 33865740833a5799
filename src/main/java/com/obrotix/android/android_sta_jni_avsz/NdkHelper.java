/*
 * Holds the login session and user state in static volatile fields and wraps the ndk_wrapper calls
 * that act on it. login stores the session handle returned by avsz_init. Every later request
 * (call, monitor, answer, stop, key-frame request, XML send) passes that handle through
 * getLoginedSess. logout resets the handle to 0 and tears down the audio, video and camera helpers
 * before avsz_fini_all. Other native results are only logged, and state changes reach the rest of
 * the app as EventBus AppEvent posts. Credentials are cached encrypted in preferences and read
 * back by getLocalUsrInfo.
 */
package com.obrotix.android.android_sta_jni_avsz;

import com.alibaba.fastjson.JSON;
import com.obrotix.android.android_aio_lite.app.LiteApplication;
import com.obrotix.android.android_aio_lite.dao.DbUtils;
import com.obrotix.android.android_aio_lite.dao.UsrDao;
import com.obrotix.android.android_aio_lite.model.AppEvent;
import com.obrotix.android.android_aio_lite.model.LocalUsrInfo;
import com.obrotix.android.android_aio_lite.model.task.TaskRoot;
import com.obrotix.android.android_aio_lite.model.usr.Usr;
import com.obrotix.android.android_aio_lite.utils.AudioUtils;
import com.obrotix.android.android_aio_lite.utils.CameraUtils;
import com.obrotix.android.android_aio_lite.utils.EncryptUtils;
import com.obrotix.android.android_aio_lite.utils.L;
import com.obrotix.android.android_aio_lite.utils.VideoUtils;
import com.obrotix.android.android_aio_lite.utils.XmlUtils;

import me.xiaopan.android.preference.PreferencesUtils;
import me.xiaopan.java.lang.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 发起的操作
 */
public class NdkHelper {

    private static final String TAG = NdkHelper.class.getSimpleName();
    private static volatile String sUsrName;
    private static volatile String sNickName;
    private static volatile String sUsrGuid;
    /**
     * Only logout sets this flag in this class, and it sets it to false; login only reads it.
     */
    private static volatile boolean sLogined;
    private static volatile boolean sBusyStatus;
    private static volatile boolean sBroadStatus;
    private static volatile int sSess;
    private static volatile int sPriority = 16;

    public static synchronized void setLoginedSess(int imsess) {
        sSess = imsess;
    }

    public static synchronized int getLoginedSess() {
        return sSess;
    }

    static synchronized void setLogined(boolean loginStatus) {
        sLogined = loginStatus;
    }

    public static synchronized boolean getLogined() {
        return sLogined;
    }

    public static boolean isBusyStatus() {
        return sBusyStatus;
    }

    public static void setBusyStatus(boolean busyStatus) {
        NdkHelper.sBusyStatus = busyStatus;
    }

    public static boolean isBroadStatus() {
        return sBroadStatus;
    }

    public static void setBroadStatus(boolean broadStatus) {
        NdkHelper.sBroadStatus = broadStatus;
        // The flag is written before the event is posted, so subscribers reading isBroadStatus see
        // the new value.
        EventBus.getDefault().post(new AppEvent(broadStatus ? "type_mp3_broadcast" : "type_stop_mp3_broadcast", null, null));
    }

    public static void setPriority(int priority) {
        sPriority = priority;
    }

    public static int getPriority() {
        return sPriority;
    }

    public static void setUsrName(String userName) {
        sUsrName = userName;
    }

    public static String getUsrName() {
        return sUsrName;
    }

    public static String getNickName() {
        return sNickName;
    }

    public static void setNickName(String nickName) {
        sNickName = nickName;
    }

    public static String getUsrGuid() {
        return sUsrGuid;
    }

    public static void setUsrGuid(String usrGuid) {
        sUsrGuid = usrGuid;
    }

    /*************预加载************/
    public static void preload() {
        int result = ndk_wrapper.instance().avsz_preload();
        L.i(TAG, "[avsz_preload]result: " + result);
    }

    /*************登陆调度服务器************/
    public static void login(String userName, String password, String svr_ip, int port) {
        // A repeated login while the flag is set re-posts the success event without touching the
        // session or the cached credentials.
        if (getLogined()) {
            EventBus.getDefault().post(new AppEvent("type_login_svr_success", null, null));
        } else {
            // The avsz_init return value becomes the session handle for all later requests; the
            // (short) cast keeps only the low 16 bits, so port 40000 is passed as -25536.
            setLoginedSess(ndk_wrapper.instance().avsz_init(svr_ip, (short) port, userName, password, "1.7.0"));
            setUsrName(userName);
            storeLocalUsrInfo(new LocalUsrInfo(svr_ip, userName, password, port));
        }
    }

    /**
     * 缓存用户名与密码
     */
    private static void storeLocalUsrInfo(LocalUsrInfo localUsrInfo) {
        if (localUsrInfo != null) {
            // The info is serialized to JSON, encrypted with the app context and stored as one
            // string under key_store_local_usr; getLocalUsrInfo reverses these steps in the
            // opposite order.
            String jsonString = JSON.toJSONString(localUsrInfo);
            L.i(TAG, "parse json");
            String encrypt = EncryptUtils.getInstance(LiteApplication.getContext()).encrypt(jsonString);
            PreferencesUtils.putString(LiteApplication.getContext(), "key_store_local_usr", encrypt);
        }
    }

    /**
     * 拿到用户信息
     */
    public static LocalUsrInfo getLocalUsrInfo() {
        String cache = PreferencesUtils.getString(LiteApplication.getContext(), "key_store_local_usr", "");
        // A missing or empty entry yields null, so callers must handle the case of no cached user.
        if (StringUtils.isEmpty(cache)) {
            return null;
        } else {
            String decrypt = EncryptUtils.getInstance(LiteApplication.getContext()).decrypt(cache);
            return JSON.parseObject(decrypt, LocalUsrInfo.class);
        }
    }

    /*************注销调度服务器登陆************/
    public static void logout() {
        // The session and login flag are cleared first, so getLogined is already false while the
        // helpers are torn down, and a later login takes the avsz_init path.
        setLoginedSess(0);
        setLogined(false);
        AudioUtils.removeAllPcmThread();
        VideoUtils.removeAllCamThread();
        AudioUtils.destroyAudioCapture();
        CameraUtils.destroyCameraService();
        ndk_wrapper.instance().avsz_fini_all();
    }

    /*************呼叫************/
    public static void callReq(Usr usr) {
        if (usr != null) {
            // The user is reloaded from the database by id, so the type and video flags used below
            // are the stored ones, not the caller's copy; an id with no row skips the call.
            usr = DbUtils.getUsrDao().queryBuilder().where(UsrDao.Properties.Id.eq(usr.getId())).unique();
            if (usr != null) {
                // Mode 3 is sent when tp or has_vid equals "1", ignoring case, and 2 otherwise;
                // for tp "0" and has_vid "1" the mode is 3.
                int result = ndk_wrapper.instance().avsz_usr_call_req(getLoginedSess(), usr.getId(), 0
                        , 0, ("1".equalsIgnoreCase(usr.getTp())
                                || "1".equalsIgnoreCase(usr.getHas_vid())) ? 3 : 2, 1);
                L.i(TAG, "[avsz_usr_call_req]result: " + result);
                // The update event is posted only when the status changes to 1, so repeated calls
                // to the same user post it once.
                if (usr.getCallStatus() != 1) {
                    usr.setCallStatus(1);
                    EventBus.getDefault().post(new AppEvent("type_usr_status_update", usr, null));
                }
            }
        }
    }

    /************监控************/
    public static int monitorReq(Usr usr, int mode) {
        if (usr != null) {
            usr = DbUtils.getUsrDao().queryBuilder().where(UsrDao.Properties.Id.eq(usr.getId())).unique();
            if (usr != null) {
                // This follows the same flow as callReq, except that the mode comes from the
                // caller; the method returns 0 in every path and the native result is only logged.
                int result = ndk_wrapper.instance().avsz_start_monitor(getLoginedSess(), usr.getId(), 0
                        , 0, mode, 1);
                L.i(TAG, "[avsz_usr_call_req]result: " + result);
                if (usr.getCallStatus() != 1) {
                    usr.setCallStatus(1);
                    EventBus.getDefault().post(new AppEvent("type_usr_status_update", usr, null));
                }
            }
        }
        return 0;
    }

    /*************停止任务************/
    public static void stopTsk(String guid) {
        if (StringUtils.isEmpty(guid)) {
            return;
        }
        int result = ndk_wrapper.instance().avsz_stop_task(getLoginedSess(), guid);
        L.i(TAG, "[avsz_stop_task]result: " + result);
    }

    /*************应答************/
    public static void callReqRet(String guid, int result) {
        if (StringUtils.isEmpty(guid)) {
            return;
        }
        // Only results 0, 1 and 2 are forwarded; a result of -1 or 3 is dropped without a native
        // call.
        if (!(result < 0 ||
                result > 2)) {
            int result_ret = ndk_wrapper.instance().avsz_usr_call_req_ret(getLoginedSess(), guid, result);
            L.i(TAG, "[avsz_usr_call_req_ret]result: " + result_ret);
        }
    }

    /*************获取关键帧************/
    public static void reqIdr(String guid) {
        if (StringUtils.isNotEmpty(guid)) {
            int result = ndk_wrapper.instance().avsz_req_idr(getLoginedSess(), guid);
            L.i(TAG, "[avsz_req_idr]result: " + result);
        }
    }

    /*************发送任务************/
    public static void sendSvrXml(TaskRoot taskRoot) {
        if (taskRoot != null) {
            // The task is serialized with XmlUtils.toXml, so its annotations control the element
            // names; an empty result skips the send.
            String xml = XmlUtils.toXml(taskRoot);
            if (StringUtils.isNotEmpty(xml)) {
                L.i(TAG, "send_svr_xml: " + xml);
                int result = ndk_wrapper.instance().avsz_send_svr_xml(getLoginedSess(), xml);
                L.i(TAG, "[avsz_send_svr_xml]result: " + result);
            }
        }
    }
}
