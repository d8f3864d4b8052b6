// Stand-in for TimelineView (not served here): one step of a vertical timeline. It draws its marker
// in the middle and the line above and/or below it, as the line type says (0 both lines, 1 only the
// line below - the first step, 2 only the line above - the last step, 3 no line - a single step).
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    private static final int LINE_NORMAL = 0;
    private static final int LINE_START = 1;
    private static final int LINE_END = 2;
    private static final int LINE_ONLY_ONE = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int markerSize;
    private Drawable marker;
    private boolean drawLineAbove = true;
    private boolean drawLineBelow = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet only goes to View: the XML attributes that TimelineView reads (marker,
     * marker size, line colours, line width, orientation) are ignored. Every step therefore gets a
     * 24dp grey circle and vertical 2dp grey lines, and the library's horizontal orientation is
     * not drawn.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        markerSize = Math.round(24 * density);
        linePaint.setColor(Color.parseColor("#9E9E9E"));
        linePaint.setStrokeWidth(2 * density);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#9E9E9E"));
        marker = circle;
    }

    /** Chooses which lines this step draws: 0 normal, 1 start, 2 end, 3 only one. */
    public void initLine(int lineType) {
        if (lineType != LINE_NORMAL && lineType != LINE_START && lineType != LINE_END && lineType != LINE_ONLY_ONE) {
            throw new IllegalArgumentException("Unknown line type " + lineType);
        }
        drawLineAbove = lineType == LINE_NORMAL || lineType == LINE_END;
        drawLineBelow = lineType == LINE_NORMAL || lineType == LINE_START;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(markerSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(markerSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft(), top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int size = Math.min(markerSize, Math.min(width, height));
        int centerX = left + width / 2;
        int centerY = top + height / 2;
        int markerTop = centerY - size / 2;
        int markerBottom = markerTop + size;

        if (drawLineAbove) {
            canvas.drawLine(centerX, 0, centerX, markerTop, linePaint);
        }
        if (drawLineBelow) {
            canvas.drawLine(centerX, markerBottom, centerX, getHeight(), linePaint);
        }
        if (marker != null) {
            marker.setBounds(centerX - size / 2, markerTop, centerX - size / 2 + size, markerBottom);
            marker.draw(canvas);
        }
    }
}
