/*
 * Measures the first child to the full size, and the second to the full width with its height
 * capped at the layout's, so the pane keeps its wrapped height. onLayout places the pane top at
 * dragTop while dragging, else at openTop or closedTop depending on open. onInterceptTouchEvent
 * records the down point and takes over a move only once it is a vertical drag begun on the pane.
 * onTouchEvent then moves the pane by offset and, on release, settles open or closed and requests
 * a layout. dispatchDraw paints the optional shadow in a band just above the pane.
 */
package com.rennovan.katalog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the first (content) fills the layout, the second (pane) slides up over it.
 * Closed shows only the pane's top strip at the bottom; open shows the whole pane, its bottom
 * at the layout's bottom. A vertical drag on the pane moves it; on release it jumps to the
 * nearer state.
 */
public class SlidingUpPaneLayout extends ViewGroup {

    private static final int STRIP_DP = 48;
    private static final int SHADOW_DP = 8;

    private final int stripHeight;
    private final int shadowHeight;
    private final int touchSlop;
    private Drawable shadow;
    private boolean open;
    private boolean touchOnPane;
    private boolean dragging;
    private float downX;
    private float downY;
    private int downTop;
    private int dragTop;

    public SlidingUpPaneLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Dip to pixels rounded to nearest: 48 dp at density 1.5 gives (int)(72 + 0.5) = 72 px,
        // and 8 dp gives (int)(12.5) = 12 px.
        stripHeight = (int) (STRIP_DP * density + 0.5f);
        shadowHeight = (int) (SHADOW_DP * density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Clearing dragging makes onLayout use openTop rather than a leftover drag position.
     */
    public void openPane() {
        open = true;
        dragging = false;
        requestLayout();
        invalidate();
    }

    public void setShadowResourceTop(int resId) {
        shadow = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    private View pane() {
        // Null with fewer than two children; openTop and closedTop are reached only after a pane
        // has been found.
        return getChildCount() < 2 ? null : getChildAt(1);
    }

    private int openTop() {
        return getHeight() - pane().getMeasuredHeight();
    }

    private int closedTop() {
        // Height 800 and a 96 px strip give a closed top of 704. A pane shorter than the strip
        // stays fully visible, so open and closed coincide.
        return getHeight() - Math.min(stripHeight, pane().getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 1) {
            getChildAt(1).measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, b - t);
        }
        View pane = pane();
        if (pane != null) {
            // A layout pass during a drag keeps the finger position instead of snapping back.
            int top = dragging ? dragTop : (open ? openTop() : closedTop());
            pane.layout(0, top, width, top + pane.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View pane = pane();
        if (shadow != null && pane != null) {
            shadow.setBounds(pane.getLeft(), pane.getTop() - shadowHeight, pane.getRight(), pane.getTop());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(event);
            default:
                touchOnPane = false;
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                // Reached only when no child took the down; claiming it only on the pane lets
                // other touches go elsewhere.
                return touchOnPane;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(event)) {
                    View pane = pane();
                    // The pane follows the finger from its top at down, clamped between the open
                    // and closed tops: downTop 704 and a 200 px upward move give 504.
                    int top = downTop + (int) (event.getY() - downY);
                    dragTop = Math.max(openTop(), Math.min(closedTop(), top));
                    // Moves the pane without a layout pass; a later layout reuses dragTop.
                    pane.offsetTopAndBottom(dragTop - pane.getTop());
                    invalidate();
                }
                return touchOnPane;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Settles on the nearer end: open top 500, closed top 704 and dragTop 590 give
                    // 90 < 114, so open; a tie stays closed.
                    open = dragTop - openTop() < closedTop() - dragTop;
                    dragging = false;
                    requestLayout();
                    invalidate();
                }
                touchOnPane = false;
                return true;
            default:
                return touchOnPane;
        }
    }

    private void startTouch(MotionEvent event) {
        View pane = pane();
        downX = event.getX();
        downY = event.getY();
        dragging = false;
        touchOnPane = pane != null && downY >= pane.getTop() && downY < pane.getBottom();
        if (touchOnPane) {
            downTop = pane.getTop();
            dragTop = downTop;
        }
    }

    /** Returns whether the pane is being dragged, starting the drag once the move is vertical enough. */
    private boolean checkDragStart(MotionEvent event) {
        if (touchOnPane && !dragging) {
            float dy = Math.abs(event.getY() - downY);
            // The drag starts once vertical travel exceeds both the slop and the horizontal
            // travel. It then stays on until the next down or release, so later sideways motion
            // does not stop it.
            dragging = dy > touchSlop && dy > Math.abs(event.getX() - downX);
        }
        return dragging;
    }
}
