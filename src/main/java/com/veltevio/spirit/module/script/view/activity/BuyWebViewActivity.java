/*
 * A SimpleWebViewActivity subtype that adds no behavior of its own; onCreate only defers to the
 * parent, and the NewApi lint check is suppressed.
 */
package com.veltevio.spirit.module.script.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.veltevio.spirit.module.common.view.activity.SimpleWebViewActivity;

@SuppressLint("NewApi")
public class BuyWebViewActivity extends SimpleWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
