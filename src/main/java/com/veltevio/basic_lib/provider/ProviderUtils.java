package com.veltevio.basic_lib.provider;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import java.lang.reflect.Method;

public class ProviderUtils {

    public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle args) {
        // Below API 17 the resolver's call is used directly, with no client to acquire or release.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.getContentResolver().call(uri, method, arg, args);
        }

        ContentProviderClient client = null;
        Bundle result = null;

        // A RemoteException is logged and null is returned; the client is released in every case.
        try {
            client = acquireClientWithRetry(context, uri);
            if (client != null) {
                result = client.call(method, arg, args);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            releaseClient(client);
        }

        return result;
    }

    private static ContentProviderClient acquireClient(Context context, Uri uri) {
        // An unstable client on API 16+ lets the provider's process die without taking the
        // caller's down; the failure surfaces as RemoteException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return context.getContentResolver().acquireUnstableContentProviderClient(uri);
        } else {
            return context.getContentResolver().acquireContentProviderClient(uri);
        }
    }

    public static ContentProviderClient acquireClientWithRetry(Context context, Uri uri) {
        ContentProviderClient client = acquireClient(context, uri);
        if (client == null) {
            // Up to 5 retries 100 ms apart, so a missing provider can block the caller for about
            // 500 ms.
            int retryCount = 5;
            for (int i = 0; i < retryCount; i++) {
                if (client != null) {
                    break;
                }

                SystemClock.sleep(100);

                client = acquireClient(context, uri);
            }
        }

        return client;
    }

    public static void releaseClient(ContentProviderClient providerClient) {
        if (providerClient != null) {
            try {
                // On API 24+ the client is closed through reflection; any error while releasing is
                // ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Method closeMethod = providerClient.getClass().getDeclaredMethod("close");
                    closeMethod.setAccessible(true);
                    closeMethod.invoke(providerClient);
                } else {
                    providerClient.release();
                }
            } catch (Exception e) {// ignore
            }
        }
    }

}
