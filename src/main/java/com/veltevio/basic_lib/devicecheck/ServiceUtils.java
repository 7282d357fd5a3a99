/*
 * Stops a service by building an explicit intent for its class.
 */
package com.veltevio.basic_lib.devicecheck;

import android.content.Context;
import android.content.Intent;

public class ServiceUtils {

    public static void stopService(Context context, Class<?> serviceClass) {
        context.stopService(new Intent(context, serviceClass));
    }
}
