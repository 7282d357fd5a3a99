/*
 * Supplies the base product widget with this app's version name and a fixed product id, returned
 * by the two overridden hooks.
 */
package com.veltevio.spirit.widget;

import android.content.Context;

import com.xxlib.utils.AppUtils;
import com.xxlib.widget.BaseProductWidget;

public class ProductBanner extends BaseProductWidget {

    public ProductBanner(Context context) {
        super(context);
    }

    @Override
    protected String getProductVersion() {
        return AppUtils.getVersionName();

    }

    @Override
    protected int getProductId() {
        return 139;
    }
}
