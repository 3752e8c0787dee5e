/* Stand-in for the recyclerview fast scroller (com.futuremind.recyclerfastscroll, not served by the registries here). */
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A thin bar beside a RecyclerView: its handle follows the list's scroll, dragging it scrolls the list to the same share
 * of its items, and while dragging a bubble shows the section title of that position.
 */
public class FastScroller extends View {
    /**
     * The handle and bubble are painted straight onto this one view here, whereas the library's
     * FastScroller is a LinearLayout holding them as child views.
     */
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView bubbleText;
    private RecyclerView recyclerView;
    private String bubbleTitle;

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubbleText = new TextView(context);
        handlePaint.setColor(Color.GRAY);
        bubblePaint.setColor(Color.GRAY);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });
    }

    public void setBubbleColor(int color) {
        bubblePaint.setColor(color);
    }

    public void setHandleColor(int color) {
        handlePaint.setColor(color);
    }

    public void setBubbleTextAppearance(int styleResId) {
        bubbleText.setTextAppearance(getContext(), styleResId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    /** The position that a touch at y points to, the same share of the items as of the bar's height. */
    int positionAt(float y) {
        int count = recyclerView.getAdapter().getItemCount();
        float share = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
        return Math.min(count - 1, (int) (share * count));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            bubbleTitle = null;
        } else {
            int position = positionAt(event.getY());
            recyclerView.scrollToPosition(position);
            if (recyclerView.getAdapter() instanceof SectionTitleProvider) {
                bubbleTitle = ((SectionTitleProvider) recyclerView.getAdapter()).getSectionTitle(position);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        float share = range <= 0 ? 0 : recyclerView.computeVerticalScrollOffset() / (float) range;
        float handleHeight = 40 * density;
        float top = share * (getHeight() - handleHeight);
        canvas.drawRect(getWidth() - 6 * density, top, getWidth(), top + handleHeight, handlePaint);
        if (bubbleTitle != null) {
            float radius = 20 * density;
            canvas.drawCircle(radius, top + radius, radius, bubblePaint);
            Paint textPaint = bubbleText.getPaint();
            textPaint.setColor(bubbleText.getCurrentTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(bubbleTitle, radius, top + radius + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
