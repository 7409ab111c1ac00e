/*
 * An ImageView whose drawing is clipped to the largest circle that fits the view. The drawable is
 * then drawn by ImageView as usual inside that circle.
 */
package com.fw.gps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A round avatar. */
public class XCRoundImageView extends ImageView {

    /**
     * One Path is kept and rebuilt on each draw instead of allocating a new one every frame.
     */
    private final Path circle = new Path();

    public XCRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture shown, or null when it is not a bitmap. */
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // addCircle appends to the path, so without the reset circles would pile up across draws.
        circle.reset();
        // Radius is half the shorter side: a 100×80 view gets a circle of radius 40 centred at
        // (50, 40).
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The clip must come before super.onDraw so the image is cut to the circle.
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
