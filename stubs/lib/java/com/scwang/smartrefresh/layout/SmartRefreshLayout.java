// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry): a vertical layout around one
// content view. Pulling down while the content is at its top calls the refresh listener; pulling up while it is at its end
// calls the load-more listener (when load-more is enabled). The header and footer show the state until finish* is called.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private View mContent;
    private ClassicsHeader mHeader;
    private ClassicsFooter mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    /** +1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mPull;
    private float mDownY;
    private final int mSlop;
    private final int mTrigger;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContent = getChildAt(0);
            // Only the first child is taken as content here, while the library's layout also takes
            // a header and a footer from its inflated children.
            mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    public void setRefreshHeader(ClassicsHeader header) {
        if (mHeader != null) removeView(mHeader);
        mHeader = header;
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        if (mFooter != null) removeView(mFooter);
        mFooter = footer;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void finishRefresh() {
        mRefreshing = false;
        if (mHeader != null) {
            mHeader.showState(ClassicsHeader.REFRESH_HEADER_FINISH);
            // The header is hidden at once here, while the library keeps the finished state on
            // screen for a moment and animates it away.
            mHeader.setVisibility(GONE);
        }
    }

    public void finishLoadmore() {
        mLoading = false;
        if (mFooter != null) {
            mFooter.setText(ClassicsFooter.REFRESH_FOOTER_FINISH);
            mFooter.setVisibility(GONE);
        }
    }

    private boolean contentCanScroll(int direction) {
        return mContent != null && mContent.getVisibility() == VISIBLE && mContent.canScrollVertically(direction);
    }

    /** Which way a drag of dy may pull now: +1 down (refresh), -1 up (load more), 0 none. */
    private int pullFor(float dy) {
        if (mRefreshing || mLoading) return 0;
        if (dy > mSlop && mRefreshListener != null && !contentCanScroll(-1)) return 1;
        if (dy < -mSlop && mEnableLoadmore && mLoadmoreListener != null && !contentCanScroll(1)) return -1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPull == 0) {
            mPull = pullFor(ev.getY() - mDownY);
        }
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPull == 0) mPull = pullFor(dy);
                boolean release = Math.abs(dy) >= mTrigger;
                if (mPull > 0 && mHeader != null) {
                    mHeader.showState(release ? ClassicsHeader.REFRESH_HEADER_RELEASE : ClassicsHeader.REFRESH_HEADER_PULLDOWN);
                    // The content stays in place in this stub, while the library moves the content
                    // with the finger and slides the header in.
                    mHeader.setVisibility(VISIBLE);
                } else if (mPull < 0 && mFooter != null) {
                    mFooter.setText(release ? ClassicsFooter.REFRESH_FOOTER_RELEASE : ClassicsFooter.REFRESH_FOOTER_PULLUP);
                    mFooter.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int pull = mPull;
                mPull = 0;
                boolean start = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= mTrigger;
                if (pull > 0) {
                    if (start) {
                        mRefreshing = true;
                        if (mHeader != null) mHeader.showState(ClassicsHeader.REFRESH_HEADER_REFRESHING);
                        mRefreshListener.onRefresh(this);
                    } else if (mHeader != null) {
                        mHeader.setVisibility(GONE);
                    }
                } else if (pull < 0) {
                    if (start) {
                        mLoading = true;
                        if (mFooter != null) mFooter.setText(ClassicsFooter.REFRESH_FOOTER_LOADING);
                        mLoadmoreListener.onLoadmore(this);
                    } else if (mFooter != null) {
                        mFooter.setVisibility(GONE);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
