/*
 * Clips everything the children draw to a rounded rectangle the size of the view; the corner path
 * is rebuilt on every draw so size changes are followed. The view's own background is drawn before
 * dispatchDraw and stays unclipped.
 */
package com.veltevio.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that clips its children to rounded corners.
 */
public class RoundedFrameLayout extends FrameLayout {

    private final Path clipPath = new Path();
    /**
     * In pixels; the default 0 gives square corners.
     */
    private int cornerRadius;

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        // Redraws so the new radius takes effect at once.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        // save and restore keep the clip from reaching anything drawn after the children.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
