package com.veltevio.basic_lib.widget.floatview;

import com.veltevio.basic_lib.floatview.core.FloatView;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;

/**
 * Makes the float view for an id; FloatViewManager asks it on each show.
 */
public interface FloatViewProvider {
    FloatView create(int id, FloatViewConfig.FloatOptions config);
}
