package com.obrotix.android.android_aio_lite.dao;

import android.content.Context;

import com.obrotix.android.android_aio_lite.app.LiteApplication;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 数据库"lite.db", 用LiteApplication的Context打开
 */
public class DbUtils {
    private static final String DB_NAME = "lite.db";
    private static Context sContext;
    private static UsrDao sUsrDao;

    /**
     * The DAO keeps one Usr object per id (session identity scope), so state set on a queried user
     * stays on it for later queries. It is opened again when the application context changes.
     */
    public static synchronized UsrDao getUsrDao() {
        Context context = LiteApplication.getContext();
        if (sUsrDao == null || sContext != context) {
            Database db = new DatabaseOpenHelper(context, DB_NAME, 1) {
                @Override
                public void onCreate(Database db) {
                    UsrDao.createTable(db, false);
                }
            }.getWritableDb();
            DaoConfig config = new DaoConfig(db, UsrDao.class);
            config.initIdentityScope(IdentityScopeType.Session);
            sUsrDao = new UsrDao(config);
            sContext = context;
        }
        return sUsrDao;
    }
}
