// Stand-in for Robinhood's Spark chart view (com.robinhood.spark.SparkView): keeps its adapter and
// draws the adapter's values as one line across the view, evenly spaced, scaled to the view's height.
package com.robinhood.spark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SparkView extends View {

    private SparkAdapter adapter;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SparkView(Context context) {
        this(context, null);
    }

    public SparkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);
        linePaint.setColor(Color.BLACK);
    }

    public SparkAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(SparkAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getCount() < 2) return;
        int count = adapter.getCount();
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            min = Math.min(min, adapter.getY(i));
            max = Math.max(max, adapter.getY(i));
        }
        float range = max - min == 0f ? 1f : max - min;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float x = getPaddingLeft() + width * i / (count - 1);
            float y = getPaddingTop() + height * (1f - (adapter.getY(i) - min) / range);
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        canvas.drawPath(path, linePaint);
    }
}
