/*
 * Single ORMLite SQLite helper for the app's shared database: it creates and upgrades three tables
 * and hands out a cached DAO for each. getInstance builds one instance from the application
 * context. Each DAO getter creates its DAO on first use and keeps it. getHistoryData and
 * insertMessage work through the SuggestMessageModel DAO to page and store messages. Schema
 * changes go through the version constant and onUpgrade, whose steps run in order starting from
 * the stored version.
 */
package com.zenbetra.taste.components.datebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.datebase.model.CityConfigModel;
import com.zenbetra.taste.components.datebase.model.ConfigModel;
import com.zenbetra.taste.components.datebase.model.SuggestMessageModel;
import com.zenbetra.taste.components.datebase.model.SuggestMessageModelPage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 公用的数据库
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built helper to
     * other threads.
     */
    private static volatile DataBaseHelper dataBaseHelper;
    public final static String dbName = "meetin5.db";
    /**
     * Raising this makes SQLite call onUpgrade with the old stored version, so each new step
     * belongs both there and in onCreate.
     */
    private final static int DATABASE_VERSION = 3;

    private Dao<ConfigModel, String> daoConfigModel;
    private Dao<CityConfigModel, String> daoCityConfigModel;
    private Dao<SuggestMessageModel, String> daoSuggestMessageModel;

    private DataBaseHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    public static DataBaseHelper getInstance() {
        if (dataBaseHelper == null) {
            synchronized (DataBaseHelper.class) {
                if (dataBaseHelper == null) {
                    dataBaseHelper = new DataBaseHelper(TApplication.getContext(), dbName);
                }
            }
        }

        return dataBaseHelper;
    }

    /**
     * Only drops the reference, so the next getInstance builds a new helper; the old one is not
     * closed here.
     */
    public static void setDataBaseHelperNull() {
        dataBaseHelper = null;
    }

    /**
     * Runs only for a fresh database file, so it must create every table of the current version; a
     * failure is logged and not rethrown.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ConfigModel.class);
            TableUtils.createTable(connectionSource, CityConfigModel.class);
            TableUtils.createTable(connectionSource, SuggestMessageModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(DataBaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    /**
     * Steps add up: a database at version 1 runs both steps in order, and one at version 2 runs
     * only the second, so a new version needs one more if block here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.d("DataBaseHelper", "alert table");
        if (oldVersion <= 1) {
            onUpdate1_2(db, connectionSource);
        }
        if (oldVersion <= 2) {
            onUpdate2_3(db, connectionSource);
        }
    }

    public void onUpdate1_2(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists keeps the step harmless when the table already exists.
            TableUtils.createTableIfNotExists(connectionSource, CityConfigModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void onUpdate2_3(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, SuggestMessageModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private final void dropTableAndReCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    }

    /**
     * Each getter creates its DAO once and caches it; if getDao fails, the error is printed, null
     * is returned and the next call tries again.
     */
    public Dao<ConfigModel, String> getConfigDao() {
        if (daoConfigModel == null) {
            try {
                daoConfigModel = getDao(ConfigModel.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return daoConfigModel;
    }

    public Dao<CityConfigModel, String> getCityConfigDao() {
        if (daoCityConfigModel == null) {
            try {
                daoCityConfigModel = getDao(CityConfigModel.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return daoCityConfigModel;
    }

    public Dao<SuggestMessageModel, String> getSuggestMessageModelDao() {
        if (daoSuggestMessageModel == null) {
            try {
                daoSuggestMessageModel = getDao(SuggestMessageModel.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return daoSuggestMessageModel;
    }


    /**
     * Pages newest first by time, and offset skips rows already shown. With count 10, getting 11
     * rows means older ones exist, so 10 are kept and history stays true; getting 7 rows means
     * this is the oldest page, so history becomes false and all 7 are kept.
     */
    public SuggestMessageModelPage getHistoryData(int offset, int count) throws SQLException {
        SuggestMessageModelPage page = new SuggestMessageModelPage();

        QueryBuilder<SuggestMessageModel, String> queryBuilder =
                getSuggestMessageModelDao().queryBuilder();

        // One extra row is fetched only to find out whether older history exists.
        queryBuilder.offset(offset);
        queryBuilder.limit(count + 1);
        queryBuilder.orderBy("time", false);
        List<SuggestMessageModel> list = queryBuilder.query();

        if (list.size() < count + 1) {
            page.history = false;
        } else {
            // subList is a view over the queried list, not a copy.
            list = list.subList(0, count);
        }
        page.list = list;

        return page;
    }

    /**
     * Goes through the singleton rather than this instance, so it writes to whichever helper
     * getInstance currently holds.
     */
    public void insertMessage(SuggestMessageModel messageModel) throws SQLException {
        DataBaseHelper.getInstance().getSuggestMessageModelDao().create(messageModel);
    }

    /**
     * Closing on collection releases the database connection if the helper was never closed.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }
}
