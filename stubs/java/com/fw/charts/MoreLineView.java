/*
 * Stand-in for the maker's multi-line chart view (not served here): only the members the app
 * calls. It draws each data list as a line over the bottom labels.
 */
package com.fw.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MoreLineView extends View {

    private static final int[] COLORS = {Color.rgb(229, 57, 53), Color.rgb(30, 136, 229), Color.rgb(67, 160, 71)};

    private ArrayList<String> bottomTexts = new ArrayList<String>();
    private ArrayList<ArrayList<Integer>> dataLists = new ArrayList<ArrayList<Integer>>();
    private int showPopup;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MoreLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 1 shows every value over its point. */
    public void setShowPopup(int showPopup) {
        this.showPopup = showPopup;
        invalidate();
    }

    public void setBottomTextList(ArrayList<String> texts) {
        bottomTexts = texts;
        invalidate();
    }

    public ArrayList<String> getBottomTextList() {
        return bottomTexts;
    }

    public void setDataList(ArrayList<ArrayList<Integer>> lists) {
        dataLists = lists;
        invalidate();
    }

    public ArrayList<ArrayList<Integer>> getDataList() {
        return dataLists;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(getResources().getDisplayMetrics().density * 10);
        int max = 1;
        for (ArrayList<Integer> list : dataLists) {
            for (int value : list) {
                max = Math.max(max, value);
            }
        }
        int count = Math.max(bottomTexts.size(), 1);
        float step = getWidth() / (float) (count + 1), bottom = getHeight() - 24;
        paint.setColor(Color.GRAY);
        for (int i = 0; i < bottomTexts.size(); i++) {
            canvas.drawText(bottomTexts.get(i), step * (i + 1) - 20, getHeight() - 6, paint);
        }
        for (int l = 0; l < dataLists.size(); l++) {
            paint.setColor(COLORS[l % COLORS.length]);
            ArrayList<Integer> list = dataLists.get(l);
            for (int i = 0; i < list.size(); i++) {
                float x = step * (i + 1), y = bottom - list.get(i) * (bottom - 10) / max;
                if (i > 0) {
                    canvas.drawLine(step * i, bottom - list.get(i - 1) * (bottom - 10) / max, x, y, paint);
                }
                canvas.drawCircle(x, y, 3, paint);
                if (showPopup == 1) {
                    canvas.drawText(String.valueOf(list.get(i)), x, y - 6, paint);
                }
            }
        }
    }
}
