/*
 * Keeps a single IBinderServer implementation in a static field and hands it out through
 * getBinderClient, and callers invoke it directly. Its methods send login notices to LoginManager,
 * player refreshes to CoolPlayerUserManager, and script start or stop to ScriptService by intent.
 * The provider part serves no data: query, insert, update and delete do nothing.
 */
package com.veltevio.ipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.fenbevik.engine.ScriptEngineRunnerProxy;
import com.veltevio.script.IBinderServer;
import com.veltevio.script.model.ScriptService;
import com.veltevio.user.model.CoolPlayerUserManager;
import com.veltevio.user.model.LoginManager;
import com.xxlib.utils.AppUtils;

/**
 * Holds the process's one binder server. All runs in one process, so no cross-process proxy.
 */
public class BinderContentProvider extends ContentProvider {

    /**
     * Created when the class loads and shared by all callers; getBinderClient returns this same
     * object.
     */
    private static final IBinderServer server = new IBinderServer() {
        @Override
        public void notifyLogin() {
            // Login, logout and user info change reach the listeners as three distinct codes.
            LoginManager.getInstance().notifyListeners(1);
        }

        @Override
        public void notifyLogout() {
            LoginManager.getInstance().notifyListeners(2);
        }

        @Override
        public void notifyUserInfoChange() {
            LoginManager.getInstance().notifyListeners(3);
        }

        @Override
        public void refreshCoolplayUserInfo() {
            CoolPlayerUserManager.getInstance().refreshPlayer(null);
        }

        @Override
        public void startScript(int scriptId) {
            // Sent through startService with an action and the script id as an extra, so
            // ScriptService handles start and stop in its own command handling.
            AppUtils.getContext().startService(new Intent(AppUtils.getContext(), ScriptService.class)
                    .setAction(ScriptService.ACTION_START).putExtra(ScriptService.EXTRA_SCRIPT_ID, scriptId));
        }

        @Override
        public void stopScript() {
            AppUtils.getContext().startService(new Intent(AppUtils.getContext(), ScriptService.class)
                    .setAction(ScriptService.ACTION_STOP));
        }

        @Override
        public boolean isScriptRunning() {
            // Builds a new proxy on each call and asks it; the answer comes from there, not from
            // any state kept here.
            return ScriptEngineRunnerProxy.newInstance(AppUtils.getApplication()).isRunning();
        }
    };

    public static IBinderServer getBinderClient() {
        return server;
    }

    @Override
    public boolean onCreate() {
        // Returns true to signal the provider loaded; nothing is set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The null and 0 returns here and below mean no rows, no type and no changes.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
