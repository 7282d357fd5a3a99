// Stand-in for the host script engine SDK's app info delegate type.
package com.xxtengine.apputils.delegate;

public interface AppInfoDelegate {
    int getPidForSeniorPlugin();
}
