/*
 * Background service that listens for native callbacks and turns an incoming call request from a
 * user in the local database into a talk-task status event posted back on EventBus. Its bus
 * subscription is tied to onCreate and onDestroy. It runs as a started service only, and binding
 * it throws.
 */
package com.obrotix.android.android_aio_lite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obrotix.android.android_aio_lite.dao.DbUtils;
import com.obrotix.android.android_aio_lite.dao.UsrDao;
import com.obrotix.android.android_aio_lite.model.AppEvent;
import com.obrotix.android.android_aio_lite.model.NdkCallBack;
import com.obrotix.android.android_aio_lite.model.call.CallRoot;
import com.obrotix.android.android_aio_lite.model.tsk.TskRoot;
import com.obrotix.android.android_aio_lite.model.usr.Usr;
import com.obrotix.android.android_aio_lite.utils.XmlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiteService extends Service {
    
    public LiteService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister in onDestroy, so the bus never delivers to a destroyed
        // service.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 广播信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(AppEvent appEvent) {
        String type = appEvent.getType();
        switch (type) {
            case "type_mp3_broadcast":

                break;
        }
    }
    
    /**
     * BACKGROUND mode keeps the database lookup below off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void receiveNdkResult(NdkCallBack ndkCallBack) {
        String type = ndkCallBack.getType();
        switch (type) {
            case "usr_call_req":
                CallRoot callRoot = XmlUtils.toBean(CallRoot.class, ndkCallBack.getValue().getBytes());
                if (callRoot != null) {
                    // The caller guid is matched against the user id. Calls from callers not
                    // stored locally produce no event.
                    Usr usr = DbUtils.getUsrDao().queryBuilder().where(UsrDao.Properties.Id.eq(callRoot.getCaller_guid())).unique();
                    if (usr != null) {
                        TskRoot receiveRoot = new TskRoot();
                        // Builds a status "2" talk-task record with window "-1" from the request's
                        // fields. The caller's guid goes into the callee field.
                        receiveRoot.setWnd("-1");
                        receiveRoot.setStatus("2");
                        receiveRoot.setCh(callRoot.getCh());
                        receiveRoot.setOrd("tk_tsk_status");
                        receiveRoot.setTp(callRoot.getTp());
                        receiveRoot.setRet(callRoot.getRet());
                        receiveRoot.setSess(callRoot.getSess());
                        receiveRoot.setStrm(callRoot.getStrm());
                        receiveRoot.setProto(callRoot.getProto());
                        receiveRoot.setTsk_guid(callRoot.getTsk_guid());
                        receiveRoot.setCallee_guid(callRoot.getCaller_guid());
                        EventBus.getDefault().post(new AppEvent("type_tk_tsk_status", receiveRoot, usr));
                    }
                }
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
