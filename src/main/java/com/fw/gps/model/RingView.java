/*
 * Draws a translucent blue disc with a darker outline, centred in the view. Its size comes from
 * the public radius field, which callers set before the view is drawn. Changing the field alone
 * does not redraw, so the caller triggers the redraw.
 */
package com.fw.gps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The ring of a geofence's radius, drawn at the centre of the map. */
public class RingView extends View {

    /** In pixels. */
    public double radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RingView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is recomputed on each draw, so the ring follows layout size changes.
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(60, 33, 150, 243));
        canvas.drawCircle(cx, cy, (float) radius, paint);
        // The same Paint is reused, so style, width and colour are reset before the outline is
        // drawn over the fill.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(21, 101, 192));
        canvas.drawCircle(cx, cy, (float) radius, paint);
    }
}
