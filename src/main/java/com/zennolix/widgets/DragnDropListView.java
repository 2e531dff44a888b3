package com.zennolix.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging them by their grabber view. A drag starts when
 * a row is pressed inside the view with the grabber id and ends where the finger is lifted; the
 * drop listener then gets both list positions (header rows included).
 */
public class DragnDropListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private int mGrabberId = -1;
	private DropListener mDropListener;
	private int mDragFrom = INVALID_POSITION;
	private int mDragTo = INVALID_POSITION;

	public DragnDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGrabberId(int id) {
		mGrabberId = id;
	}

	public void setOnDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = row == null ? null : row.findViewById(mGrabberId);
				if (grabber != null) {
					Rect r = new Rect();
					grabber.getHitRect(r);
					// The grabber may sit inside nested layouts of the row.
					for (View p = (View) grabber.getParent(); p != null && p != row; p = (View) p.getParent()) {
						r.offset(p.getLeft(), p.getTop());
					}
					r.offset(row.getLeft(), row.getTop());
					if (r.contains(x, y)) {
						mDragFrom = position;
						mDragTo = position;
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				updateTarget((int) ev.getY());
				break;
			case MotionEvent.ACTION_UP:
				updateTarget((int) ev.getY());
				int from = mDragFrom;
				mDragFrom = INVALID_POSITION;
				if (mDragTo != from && mDropListener != null) {
					mDropListener.drop(from, mDragTo);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mDragFrom = INVALID_POSITION;
				break;
			default:
				break;
		}
		return true;
	}

	private void updateTarget(int y) {
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION) {
			// Above the first row or below the last one.
			position = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		if (position != INVALID_POSITION) {
			mDragTo = position;
		}
	}
}
