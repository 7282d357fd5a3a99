package com.veltevio.base.app.event;

/**
 * Posted when an app was installed into or removed from the sandbox.
 */
public class AppInstallEvent {
}
