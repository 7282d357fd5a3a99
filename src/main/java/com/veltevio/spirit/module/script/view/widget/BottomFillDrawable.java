/*
 * Paints a solid fill whose bottom edge is rounded. A rectangle runs from the top of the bounds
 * down to the vertical centre of an oval band that is waveHeight tall and sits bottomMargin above
 * the bottom, so the lower half of the oval forms the curved hem. One anti-aliased paint in
 * common_blue does all the drawing and takes the alpha and colour filter.
 */
package com.veltevio.spirit.module.script.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.veltevio.spirit.R;

public class BottomFillDrawable extends Drawable {

    private Paint paint;
    private float waveHeight = 350;
    private float bottomMargin = 80;
    private RectF ovalRect;

    public BottomFillDrawable(Context context){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.common_blue));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (ovalRect == null){
            ovalRect = new RectF();
        }
        // The oval is rebuilt from the current bounds on every draw. For example, with bottom 1000
        // it spans 570 to 920, and the rectangle at 38 ends at 1000 - 175 - 80 = 745, the oval's
        // centre line.
        ovalRect.set(0 , bounds.bottom - waveHeight - bottomMargin,
                bounds.right,  bounds.bottom - bottomMargin);

        canvas.drawRect(0 , 0,  bounds.right, bounds.bottom - waveHeight/2 - bottomMargin, paint);
        canvas.drawOval(ovalRect, paint);
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
