/*
 * Shows a dropdown list of bundles, 80% of the display wide, and reports which one is tapped. The
 * constructor stores the given list, then initPopupWindowView binds an adapter over that same list
 * and installs a click handler. A tap hands the bundle at the tapped position to the listener set
 * through setmListener, if there is one, and closes the popup. showPopupWindow opens the popup
 * centred below a view or, if it is already open, dismisses it.
 */
package com.zennolix.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.bundles.BundleObject;

import java.util.List;

public class SimpleBundlePopWindow extends PopupWindow {
	private boolean isshow = false;
	private Context mCtx;
	private View mView;
	private View contentView;
	private SelectedBundleListener mListener;

	BundleAdapter mAdapter;
	private List<BundleObject> mBundleList;

	private ListView mListview;

	public SimpleBundlePopWindow(final Activity context, List<BundleObject> bundleList) {
		mCtx = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.lay_bundle_simple, null);
		mListview = (ListView) contentView.findViewById(R.id.list_bundle);

		// Width is 80% of the display width, so 1080 gives 864; the height wraps the list content.
		int w = context.getWindowManager().getDefaultDisplay().getWidth() * 8 / 10;

		// 设置弹出窗体的View
		this.setContentView(contentView);

		// 设置弹出窗体的宽
		this.setWidth(w);

		// 设置弹出窗体的高
		this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);

		// A background drawable is set so that, with outside touch enabled, tapping outside the
		// popup closes it.
		this.setBackgroundDrawable(new BitmapDrawable());
		
		this.setOutsideTouchable(true);
		this.update();
		
		// The list must be stored before initPopupWindowView runs, because that method hands this
		// list to the adapter.
		mBundleList = bundleList;

		initPopupWindowView();
	}

	/**
	 * A call while the popup is open dismisses it rather than reopening it, and the offset becomes
	 * negative when the parent is narrower than the popup.
	 */
	public void showPopupWindow(final View parent) {
		mView = parent;
		if (!this.isShowing()) {

			// 以下拉方式显示popupwindow
			// The offset centres the popup under the parent. With a 1080 px parent and display,
			// (1080 - 864) / 2 = 108.
			showAsDropDown(
					parent,
					(parent.getMeasuredWidth() - ((Activity) mCtx)
							.getWindowManager().getDefaultDisplay().getWidth() * 8 / 10) / 2,
					0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * Returns the display width in pixels from DisplayMetrics.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;

	}

	private void initPopupWindowView() {

		// The adapter and click handler are created only once; a later call just refreshes the
		// rows from the current list contents.
		if(mAdapter == null) {
			mAdapter = new BundleAdapter(mCtx, mBundleList);
			mListview.setAdapter(mAdapter);
			mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The listener is optional, and the popup closes after any tap whether or not
					// a listener is set.
					if(mListener!= null) {
						// The position indexes the same list the adapter draws, so the reported
						// bundle is the row that was tapped.
						mListener.selectedValue(mBundleList.get(position));
					}
					SimpleBundlePopWindow.this.dismiss();
				}
			});
		}else {
			mAdapter.notifyDataSetChanged();
		}

	}

	public SelectedBundleListener getmListener() {
		return mListener;
	}

	public void setmListener(SelectedBundleListener listener) {
		this.mListener = listener;
	}

	public interface SelectedBundleListener {
    	void selectedValue(BundleObject bundle);
	}


	/**
	 * Draws each bundle's simple name in a spinner_bundle row; getItem and getItemId both return
	 * the position.
	 */
	public class BundleAdapter extends BaseAdapter {
		private List<BundleObject> mBundleList;
		private Context mCtx;

		public BundleAdapter(Context ctx,List<BundleObject> bundleList) {
			mCtx = ctx;
			mBundleList = bundleList;
		}

		public int getCount() {
			return mBundleList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewItem viewHolder;
			// Row views are inflated only when none is recycled, and their child views are cached
			// in the tag.
			if (convertView == null) {
				viewHolder = new ViewItem();

				convertView = LayoutInflater.from(mCtx).inflate(
						R.layout.spinner_bundle, null);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.textBundle);
				viewHolder.line_buttom = convertView.findViewById(R.id.line_buttom);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewItem) convertView.getTag();
			}
			viewHolder.tv_name.setText(mBundleList.get(position).getSimpleName());
			// Only the last row hides its divider; the others reset it to visible, since a
			// recycled row may have it hidden.
			if (position == mBundleList.size() - 1) {
				viewHolder.line_buttom.setVisibility(View.GONE);
			} else {
				viewHolder.line_buttom.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		public final class ViewItem {
			public TextView tv_name;
			public View line_buttom;
		}

	}
	
}
