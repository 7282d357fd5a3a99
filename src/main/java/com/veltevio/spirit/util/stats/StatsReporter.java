package com.veltevio.spirit.util.stats;

import android.content.ContentValues;

import com.veltevio.spirit.util.BackgroundExecutor;
import com.veltevio.spirit.util.db.DataReportDbHelper;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a statistics event and keeps it as a row of the DataReport table.
 */
public class StatsReporter {

    private static final String TAG = "StatsReporter";
    private static final StatsReporter sInstance = new StatsReporter();

    public static StatsReporter getInstance() {
        return sInstance;
    }

    public void report(int id) {
        save(id, new JSONObject());
    }

    public Event newEvent() {
        return new Event();
    }

    private void save(final int id, final JSONObject params) {
        Logger.log(TAG, "report " + id + " " + params);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("types", id);
                values.put("datatime", System.currentTimeMillis());
                values.put("message", params.toString().getBytes());
                DataReportDbHelper.getInstance(AppUtils.getContext()).getWritableDatabase()
                        .insert("DataReport", null, values);
            }
        });
    }

    public class Event {
        private final JSONObject params = new JSONObject();

        public Event put(String key, String value) {
            try {
                params.put(key, value);
            } catch (JSONException e) {
                Logger.logException(TAG, e);
            }
            return this;
        }

        public void report(int id) {
            save(id, params);
        }
    }
}
