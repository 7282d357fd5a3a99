// Stand-in for the host script engine SDK's context holder: it keeps what it is given.
package com.xxtengine.apputils;

import android.app.Application;
import android.content.Context;

public class ContextFinder {

    private static Context sTokenContext;
    private static Application sApplication;

    public static void setTokenContext(Context context) {
        sTokenContext = context;
    }

    public static void setVirtualAppApplication(Application application) {
        sApplication = application;
    }
}
