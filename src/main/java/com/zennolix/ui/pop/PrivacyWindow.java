/*
 * Shows a popup, 80% of the display wide, whose WebView loads a fixed web page as soon as the
 * popup is built. The constructor sizes and configures the window, and showPopupWindow then
 * toggles it: it drops the popup centred below a given view, or dismisses it if it is already
 * open. A selected-bundle listener can be stored and read back. A nested adapter can list bundle
 * names with a divider under every row but the last.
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
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.bundles.BundleObject;

import java.util.List;

public class PrivacyWindow extends PopupWindow {
	private boolean isshow = false;
	private Context mCtx;
	private View mView;
	private View contentView;
	private WebView web_privacy;
	private SelectedBundleListener mListener;

	BundleAdapter mAdapter;

	public PrivacyWindow(final Activity context) {
		mCtx = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.lay_web_privacy, null);
		web_privacy = (WebView) contentView.findViewById(R.id.web_privacy);

		// Popup width is 80% of the display width in pixels, so 1080 gives 864, and the height set
		// below is 60% of the display width, so 1080 gives 648; showPopupWindow repeats the width
		// formula to centre the popup.
		int w = context.getWindowManager().getDefaultDisplay().getWidth() * 8 / 10;

		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(context.getWindowManager().getDefaultDisplay()
				.getWidth() * 6 / 10);
		// An empty drawable gives the window a background, which together with outside
		// touchability lets a touch outside the popup close it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		// Applies the size and touch settings just made to the window.
		this.update();
		initPopupWindowView();
		web_privacy.loadUrl("http://www.eula-host.example/EULA.html");
	}

	/**
	 * A call while the popup is open dismisses it instead of showing it again. The parent must
	 * already be measured, because an unmeasured view reports width 0 and the offset is then
	 * computed from 0.
	 */
	public void showPopupWindow(final View parent) {
		mView = parent;
		if (!this.isShowing()) {

			// 以下拉方式显示popupwindow
			// The x offset centres the popup under the parent. With a 1080 px parent and display,
			// (1080 - 864) / 2 = 108. A parent narrower than the popup gives a negative offset,
			// which shifts it left.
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
	 * Reads the display width in pixels from DisplayMetrics, while the instance methods get the
	 * width through the Activity's window manager.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;

	}

	private void initPopupWindowView() {
	}

	public SelectedBundleListener getmListener() {
		return mListener;
	}

	public void setmListener(SelectedBundleListener listener) {
		this.mListener = listener;
	}

	/**
	 * Callback that receives the chosen BundleObject.
	 */
	public interface SelectedBundleListener {
    	void selectedValue(BundleObject bundle);
	}


	/**
	 * Draws each bundle's simple name in a spinner_bundle row; getItem and getItemId both return
	 * the position, not the bundle.
	 */
	public class BundleAdapter extends BaseAdapter {
		private List<BundleObject> mBundleList;
		private Context mCtx;

		public BundleAdapter(Context ctx,List<BundleObject> bundlelist) {
			mCtx = ctx;
			mBundleList = bundlelist;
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
			// A row is inflated only when no recycled view is offered, and its child views are
			// cached in the tag so reuse skips findViewById.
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
			// The last row hides its divider, and every other row must set it visible again
			// because a recycled view may come from the last row.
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
