/*
 * Stand-in for MPAndroidChart's LineChart (not served here): only the members the app calls. It
 * keeps the data and draws each line with its points, the axis labels from the formatters, and the
 * no-data text when it has no data.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private ChartData<?> data;
    /**
     * Empty by default here, while MPAndroidChart shows its own no-data message until one is set.
     */
    private String noDataText = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* Touch, zoom, drag, grid background and borders: the stand-in draws a still chart. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Ignored in this stub, while MPAndroidChart keeps the description and draws its text.
     */
    public void setDescription(Description description) {
    }

    public void setData(ChartData<?> data) {
        this.data = data;
        invalidate();
    }

    public ChartData<?> getData() {
        return data;
    }

    /** Animates the x axis; the stand-in draws at once. */
    public void animateX(int millis) {
        invalidate();
    }

    /* The visible range: the stand-in always shows the whole x axis. */
    public void setVisibleXRangeMaximum(float range) {
    }

    public void setVisibleXRange(float minimum, float maximum) {
    }

    /** Drops the data, so the no-data text shows. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    private static float bound(float value, float otherwise) {
        return Float.isNaN(value) ? otherwise : value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(getResources().getDisplayMetrics().density * 10);
        if (data == null || data.dataSets.isEmpty()) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(noDataText, 16, getHeight() / 2f, paint);
            return;
        }
        float left = 60, bottom = getHeight() - 30, right = getWidth() - 10, top = 10;
        // An unset bound falls back to 0 to 10 on x and 0 to 100 on y here, whereas MPAndroidChart
        // takes the range from the data.
        float xMin = bound(xAxis.minimum, 0), xMax = bound(xAxis.maximum, 10);
        float yMin = bound(axisLeft.minimum, 0), yMax = bound(axisLeft.maximum, 100);
        paint.setColor(Color.GRAY);
        for (float x = xMin; x <= xMax; x += Math.max(xAxis.granularity, 1)) {
            canvas.drawText(xAxis.label(x), left + (x - xMin) / (xMax - xMin) * (right - left), getHeight() - 8, paint);
        }
        for (int i = 0; i < axisLeft.labelCount; i++) {
            float y = yMin + i * (yMax - yMin) / Math.max(axisLeft.labelCount - 1, 1);
            canvas.drawText(axisLeft.label(y), 4, bottom - (y - yMin) / (yMax - yMin) * (bottom - top), paint);
        }
        for (Object set : data.dataSets) {
            LineDataSet line = (LineDataSet) set;
            paint.setColor(line.color);
            paint.setStrokeWidth(line.lineWidth);
            float px = 0, py = 0;
            for (int i = 0; i < line.values.size(); i++) {
                Entry entry = line.values.get(i);
                float sx = left + (entry.getX() - xMin) / (xMax - xMin) * (right - left);
                float sy = bottom - (entry.getY() - yMin) / (yMax - yMin) * (bottom - top);
                if (i > 0) {
                    canvas.drawLine(px, py, sx, sy, paint);
                }
                if (line.drawCircles) {
                    canvas.drawCircle(sx, sy, 3, paint);
                }
                px = sx;
                py = sy;
            }
        }
    }
}
