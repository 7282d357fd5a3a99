// Test-run hook for the back-end stand-in: starts it before the first test, so that every
// Robolectric sandbox reads spirit.server (ServerUrls) after it is set.
package com.veltevio.stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StandInServer.start();
    }
}
