/*
 * Exposes login, logout, broadcast start/stop and an event listener to a script-driven web view,
 * and relays the native library's callbacks back to it as JSON. Login must come first, since start
 * and stop read the logged-in user guid and session from NdkHelper. Start sends an XML task and
 * sets started. The later "bc_usr_tsk_status" event with status "2" records that task, which stop
 * then ends by its guid. Callbacks come from EventBus on the main thread and change started and
 * mBcUsrTskRoot.
 */
package com.obrotix.android;

import android.util.Log;

import com.obrotix.android.android_aio_lite.model.NdkCallBack;
import com.obrotix.android.android_aio_lite.model.bcusr.BcUsrTskRoot;
import com.obrotix.android.android_aio_lite.model.manual.ExecManualTskRet;
import com.obrotix.android.android_aio_lite.model.task.Dsts;
import com.obrotix.android.android_aio_lite.model.task.Row;
import com.obrotix.android.android_aio_lite.model.task.SrcInfo;
import com.obrotix.android.android_aio_lite.model.task.Srcs;
import com.obrotix.android.android_aio_lite.model.task.TaskRoot;
import com.obrotix.android.android_aio_lite.model.task.Tsk;
import com.obrotix.android.android_aio_lite.model.task.UsrGuid;
import com.obrotix.android.android_aio_lite.model.task.attr.TskChNum;
import com.obrotix.android.android_aio_lite.model.task.attr.TskDuration;
import com.obrotix.android.android_aio_lite.model.task.attr.TskHasDura;
import com.obrotix.android.android_aio_lite.model.task.attr.TskHasStopTime;
import com.obrotix.android.android_aio_lite.model.task.attr.TskJobType;
import com.obrotix.android.android_aio_lite.model.task.attr.TskMdTp;
import com.obrotix.android.android_aio_lite.model.task.attr.TskPlayVolumn;
import com.obrotix.android.android_aio_lite.model.task.attr.TskSrcType;
import com.obrotix.android.android_aio_lite.model.task.attr.TskStartTime;
import com.obrotix.android.android_aio_lite.model.task.attr.TskStopTime;
import com.obrotix.android.android_aio_lite.model.task.attr.TskTransProto;
import com.obrotix.android.android_aio_lite.model.task.attr.TskWeekData;
import com.obrotix.android.android_aio_lite.utils.XmlUtils;
import com.obrotix.android.android_sta_jni_avsz.NdkHelper;
import com.obrotix.android.android_sta_jni_avsz.ndk_wrapper;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import me.xiaopan.java.util.DateTimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadCast extends UZModule {

    /**
     * Listener set by setEventListener. Each native callback is forwarded here with keepCallback
     * true, so one script callback receives every event. While it is null, callbacks are still
     * handled below but not forwarded.
     */
    private UZModuleContext eventContext;
    private UZModuleContext logoutContext;
    private UZModuleContext loginContext;

    /**
     * Status of the running broadcast task. It is set only by a status "2" event while started is
     * true, and cleared only by a status "0" event with the same task guid.
     */
    private BcUsrTskRoot mBcUsrTskRoot;
    /**
     * Becomes true after start sends a task successfully. It becomes false on a failed exec result
     * or on a matching end status.
     */
    private Boolean started = false;

    /**
     * Registering with EventBus here is what routes native callbacks to receiveNdkResult for the
     * whole life of this module.
     */
    public BroadCast(UZWebView webView) {
        super(webView);
        ndk_wrapper.instance().avsz_preload();
        EventBus.getDefault().register(this);
    }

    /**
     * Every reply uses the same envelope {status, code, msg, type}. If a put fails, the error is
     * only printed and the callback still fires with the fields added so far. keepCallback decides
     * whether the script callback stays usable for later replies.
     */
    public void sendMessage(UZModuleContext moduleContext, boolean status, int code, String msgType, String type, boolean keepCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("code", code);
            jsonObject.put("msg", msgType);
            jsonObject.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        moduleContext.success(jsonObject, keepCallback);
    }

    /**
     * Same envelope as above, with the event payload nested under "result".
     */
    public void sendMessage(UZModuleContext moduleContext, boolean status, int code, String msgType, String type, JSONObject result, boolean keepCallback) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("status", status);
            jsonObject.put("code", code);
            jsonObject.put("msg", msgType);
            jsonObject.put("type", type);
            jsonObject.put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        moduleContext.success(jsonObject, keepCallback);
    }


    /**
     * Sends no reply now. The context is kept only so that later native events can be delivered
     * through it.
     */
    public void jsmethod_setEventListener(UZModuleContext moduleContext) {
        eventContext = moduleContext;
    }

    /**
     * Sends no reply itself; any outcome reaches the script only through forwarded native events.
     * Missing fields default to empty strings, and the port defaults to "1220".
     */
    public void jsmethod_login(UZModuleContext moduleContext) {
        loginContext = moduleContext;

        String usr = moduleContext.optString("usr_name", "");
        String pwd = moduleContext.optString("usr_pwd", "");
        String ip = moduleContext.optString("ip", "");
        String port = moduleContext.optString("port", "1220");

        // The port must fit in a signed short. For example, "1220" parses, while "40000" or a
        // non-numeric value throws NumberFormatException before login is attempted.
        NdkHelper.login(usr, pwd, ip, Short.parseShort(port));


    }

    public void jsmethod_logout(UZModuleContext moduleContext) {
        logoutContext = moduleContext;
        NdkHelper.logout();
        // Reports success whatever the logout did. keepCallback false releases the script
        // callback.
        sendMessage(logoutContext, true, 0, "onResult", "onResult", false);
    }

    /**
     * Builds an exec_manual_tsk task with the logged-in user as the only source and guid_list as
     * destinations; without guid_list it has none. Volume defaults to "70".
     */
    public void jsmethod_start(UZModuleContext moduleContext) {
        int ret;
        String volume = moduleContext.optString("volumn", "70");
        String usrGuid = NdkHelper.getUsrGuid();
        JSONArray jsonArray = moduleContext.optJSONArray("guid_list");


        TaskRoot root = new TaskRoot();
        root.setOrd("exec_manual_tsk");
        Tsk tsk = new Tsk();
        Row row = new Row();
        row.setTsk_play_volumn(new TskPlayVolumn(volume));
        row.setTsk_src_type(new TskSrcType("4"));
        row.setTsk_trans_proto(new TskTransProto("1"));
        row.setTsk_has_dura(new TskHasDura("0"));
        row.setTsk_job_type(new TskJobType("-1"));
        row.setTsk_start_time(new TskStartTime(DateTimeUtils.getCurrentDateTimeByFormat("yyyy-MM-dd HH:mm:ss")));
        row.setTsk_has_stop_time(new TskHasStopTime("0"));
        // The stop time is the end of the current day, but tsk_has_stop_time is "0".
        row.setTsk_stop_time(new TskStopTime(DateTimeUtils.getCurrentDateTimeByFormat("yyyy-MM-dd") + " 23:59:59"));
        row.setTsk_duration(new TskDuration("0"));
        row.setTsk_week_data(new TskWeekData("0000000"));
        row.setTsk_md_tp(new TskMdTp("2"));
        row.setTsk_ch_num(new TskChNum("0"));
        tsk.setRow(row);

        Srcs srcs = new Srcs();
        List<SrcInfo> srcInfoList = new ArrayList<>();
        srcInfoList.add(new SrcInfo(usrGuid));
        srcs.setSrc_info(srcInfoList);
        tsk.setSrcs(srcs);


        Dsts dsts = new Dsts();
        List<UsrGuid> usrGuidList = new ArrayList<>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            // Each destination guid is wrapped in braces, so an entry "abc" is sent as "{abc}".
            usrGuidList.add(new UsrGuid("{" + jsonArray.optString(i) + "}"));
        }

        dsts.setUsr_guid(usrGuidList);
        tsk.setDsts(dsts);
        root.setTsk(tsk);

        String task = XmlUtils.toXml(root);

        // The XML is sent on the logged-in session. Zero means accepted; any other value is
        // returned to the script as the code with status false.
        ret = ndk_wrapper.instance().avsz_send_svr_xml(NdkHelper.getLoginedSess(), task);
        if (ret == 0) {
            // Setting started is what lets the next status "2" event be recorded as this task.
            started = true;
            sendMessage(moduleContext, true, 0, "onResult", "onResult", true);
        } else {
            sendMessage(moduleContext, false, ret, "onResult", "onResult", true);
        }

    }

    public void jsmethod_stop(UZModuleContext moduleContext) {

        // Uses the task guid captured from the status "2" event. Until that event has arrived
        // after start, there is no task to stop and the caller gets status false.
        if (mBcUsrTskRoot == null) {
            sendMessage(moduleContext, false, -1, "onResult", "onResult", true);
            return;
        }
        // Success only means the stop request was accepted. mBcUsrTskRoot is cleared later, when
        // the matching status "0" event arrives.
        int ret = ndk_wrapper.instance().avsz_stop_task(NdkHelper.getLoginedSess(), mBcUsrTskRoot.getTsk_guid());

        if (ret == 0) {

            sendMessage(moduleContext, true, 0, "onResult", "onResult", true);
        } else {
            sendMessage(moduleContext, false, ret, "onResult", "onResult", true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveNdkResult(NdkCallBack ndkCallBack) {
        String type = ndkCallBack.getType();
        String key = ndkCallBack.getKey();
        String value = ndkCallBack.getValue();


        // Every callback is forwarded raw first, whatever its type, before the type-specific
        // handling below.
        if (eventContext != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("type", type);
                object.put("key", key);
                object.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("Tasklog", "receiveNdkResult: " + object.toString());
            sendMessage(eventContext, true, 0, "onResult", "onResult", object, true);
        }


        // Types other than the two below are only forwarded.
        switch (type) {
            case "exec_manual_tsk_ret":
                ExecManualTskRet execManualTskRet = XmlUtils.toBean(ExecManualTskRet.class, ndkCallBack.getValue().getBytes());
                if (execManualTskRet != null) {
                    // A result other than "ok", compared ignoring case, stops any recorded task
                    // and clears started. A status "2" event arriving later is then ignored.
                    if (!"ok".equalsIgnoreCase(execManualTskRet.getRet())) {
                        if (mBcUsrTskRoot != null) {
                            ndk_wrapper.instance().avsz_stop_task(NdkHelper.getLoginedSess(), mBcUsrTskRoot.getTsk_guid());
                        }
                        started = false;
                    }
                }
                break;
            case "bc_usr_tsk_status":
                BcUsrTskRoot root = XmlUtils.toBean(BcUsrTskRoot.class, ndkCallBack.getValue().getBytes());
                if (root != null) {
                    // Statuses other than "0" and "2" are ignored.
                    switch (root.getStatus()) {
                        case "0"://结束
                            if (mBcUsrTskRoot != null) {
                                // Only the end of the recorded task resets state, so end events
                                // for other tasks leave it unchanged.
                                if (mBcUsrTskRoot.getTsk_guid().equals(root.getTsk_guid())) {
                                    mBcUsrTskRoot = null;
                                    started = false;
                                }
                            }
                            break;
                        case "2"://开始
                            // A start event is recorded only after a successful start here. A
                            // later "2" event replaces the earlier record.
                            if (started) {
                                mBcUsrTskRoot = root;
                            }
                            break;
                    }
                }
                break;
        }
    }

}
