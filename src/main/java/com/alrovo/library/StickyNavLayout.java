/*
 * Slides the top view away by scrolling the layout itself, between 0 and mTopViewHeight. Every
 * scroll from a drag, a fling or the initial stick goes through scrollTo, which clamps it to that
 * range. onMeasure sizes the content to the height left under the nav bar and stickOffset, so when
 * fully scrolled the nav bar and content fill the view. onInterceptTouchEvent decides whether to
 * take a move from the children; onTouchEvent then scrolls by the finger's delta and, on release,
 * starts an OverScroller fling that computeScroll steps each frame.
 */
package com.alrovo.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Vertical layout of three children found by their fixed ids: a top view that scrolls away, a nav
 * bar that then sticks at the top, and a content view (a ViewPager) that fills the rest. Once the
 * top view is hidden, drags go to the inner scroll view of the content; when that is back at its
 * top, a downward drag brings the top view back. isStickNav starts with the top view hidden;
 * stickOffset keeps that many pixels of the top view visible.
 */
public class StickyNavLayout extends LinearLayout {
    private View mTop;
    private View mNav;
    private View mContent;
    /**
     * How far the layout can scroll: the top view's height minus stickOffset, never below zero.
     * For example, a 300 px top view with a 48 px offset gives 252, leaving 48 px of it showing
     * when stuck. It stays 0 until onSizeChanged, so earlier scrolls clamp to 0.
     */
    private int mTopViewHeight;
    private boolean isStickNav;
    private int mStickOffset;
    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    /**
     * Y of the last touch handled; interception and onTouchEvent share it, and each scroll step
     * moves by the delta from it.
     */
    private float mLastY;
    /**
     * Set once a move passes the touch slop or interception takes the gesture; cleared on down, up
     * and cancel.
     */
    private boolean mDragging;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Both attributes are optional: the default is not stuck, with no offset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickNavLayout);
        isStickNav = a.getBoolean(R.styleable.StickNavLayout_isStickNav, false);
        mStickOffset = a.getDimensionPixelSize(R.styleable.StickNavLayout_stickOffset, 0);
        a.recycle();
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTop = findViewById(R.id.id_stickynavlayout_topview);
        mNav = findViewById(R.id.id_stickynavlayout_indicator);
        mContent = findViewById(R.id.id_stickynavlayout_viewpager);
        if (mTop == null || mNav == null || mContent == null) {
            throw new RuntimeException("StickyNavLayout needs its topview, indicator and viewpager children");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super pass measures the children first, so the nav and top heights read below are
        // ready.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content fills the height left under the stuck nav bar.
        int contentHeight = getMeasuredHeight() - mNav.getMeasuredHeight() - mStickOffset;
        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        params.height = Math.max(contentHeight, 0);
        // The content is measured again at exactly that height. For example, a 1000 px layout with
        // a 120 px nav and a 48 px offset gives 832.
        measureChild(mContent, widthMeasureSpec, MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
        // Reports the full height of all three children, so the top view's share lies beyond the
        // visible area until scrolled.
        setMeasuredDimension(getMeasuredWidth(), mTop.getMeasuredHeight() + mNav.getMeasuredHeight() + params.height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed on every size change, because the top view's height is only known after
        // measuring.
        mTopViewHeight = Math.max(mTop.getMeasuredHeight() - mStickOffset, 0);
        if (isStickNav) {
            // With isStickNav the layout starts fully scrolled, with the top view hidden.
            scrollTo(0, mTopViewHeight);
        }
    }

    private boolean isTopHidden() {
        // The scroll is clamped, so this is true exactly when the layout sits at its maximum
        // scroll.
        return getScrollY() >= mTopViewHeight;
    }

    private boolean innerAtTop() {
        // Searched inside the content on each call. With no such view, the content counts as at
        // its top, so downward drags always go to the layout.
        View inner = mContent.findViewById(R.id.id_stickynavlayout_innerscrollview);
        return inner == null || !inner.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start and clears a drag flag left from an earlier gesture.
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moves down.
                float dy = y - mLastY;
                if (Math.abs(dy) > mTouchSlop) {
                    // Drag the layout while the top view shows, or pull it back down when the
                    // inner list is at its top.
                    if (!isTopHidden() || (dy > 0 && innerAtTop())) {
                        mDragging = true;
                        // Resets the anchor so the first scroll step starts here, not at the down
                        // point, which would jump by the slop distance.
                        mLastY = y;
                        return true;
                    }
                }
                break;
        }
        // Otherwise the move is left to the children.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One tracker per gesture, obtained lazily and recycled on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling so the finger takes over.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastY = y;
                // Returning true on down keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Scrolls opposite to the finger: moving from y 500 to 470 scrolls by +30,
                    // hiding more of the top view.
                    scrollBy(0, (int) -dy);
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinimumVelocity) {
                        // The velocity is negated for the same reason as in scrollBy. The fling's
                        // y range of 0 to mTopViewHeight keeps it inside the scroll range.
                        mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mTopViewHeight);
                        // Invalidating makes the framework call computeScroll, which runs the
                        // fling.
                        invalidate();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Up falls through to here, so both end the gesture the same way.
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        // With mTopViewHeight 252, scrollTo(0, 400) lands on 252 and scrollTo(0, -10) lands on 0.
        super.scrollTo(x, Math.max(0, Math.min(y, mTopViewHeight)));
    }

    @Override
    public void computeScroll() {
        // True while the fling runs; each frame moves to its current y and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }
}
