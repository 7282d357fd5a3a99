// Stand-in for the host script engine SDK's screen delegate type.
package com.xxtengine.apputils.delegate;

import android.graphics.Point;

public interface ScreenDelegate {
    Point getScreenSize();
}
