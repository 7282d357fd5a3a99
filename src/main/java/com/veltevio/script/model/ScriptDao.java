package com.veltevio.script.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xxlib.utils.AppUtils;

/**
 * Local store of the fetched script info, table script(id, data, save_time).
 */
public class ScriptDao {

    private static ScriptDao instance;

    private final SQLiteOpenHelper helper;

    private ScriptDao(Context context) {
        helper = new SQLiteOpenHelper(context, "script.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE script(id INTEGER PRIMARY KEY, data BLOB, save_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized ScriptDao getInstance() {
        if (instance == null) {
            instance = new ScriptDao(AppUtils.getContext());
        }
        return instance;
    }

    public void insertScript(ScriptItem item) {
        helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO script(id, data, save_time) VALUES(?, ?, ?)",
                new Object[]{item.scriptId, item.data, item.saveTime});
    }

    public void clearScripts() {
        helper.getWritableDatabase().delete("script", null, null);
    }
}
