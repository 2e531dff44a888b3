/*
 * Turns a list of BundleObject plans into list rows, one bundles_list_item layout per plan.
 * getView inflates a row once and keeps its child views in a ViewHolder stored as the row's tag.
 * On every call, fresh or recycled, it rewrites the background from the plan type, the validity
 * text, and the icon, minute and credit lines chosen by prefixNum. It then starts a remote picture
 * load when the plan has a group picture URL. Bundles builds this adapter over its own allBundles
 * list, so a row's index is the plan's position in that list.
 */
package com.zennolix.bundles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.register.MyApplication;
import com.bumptech.glide.Glide;

import java.util.List;

public class BundleIitemAdapter extends BaseAdapter {
	/**
	 * This is the caller's list itself, not a copy: getCount and getView read it on every call, so
	 * refilling it changes what the rows show once the list view redraws.
	 */
	private List<BundleObject> mBundles;
	private Context mCtx;
	private String bundleName;

	public BundleIitemAdapter(List<BundleObject> objList, Context ctx, String bundleName) {

		mCtx = ctx;
		mBundles = objList;
		this.bundleName = bundleName;
	}

	@Override
	public int getCount() {
		return mBundles.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a fresh row pays for inflation and the six lookups. A recycled row returns the same
		// holder through getTag, so every view below must be set again for each position, or the
		// previous item's values would stay on screen.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.bundles_list_item, null);

			holder.bg_layout = (RelativeLayout) convertView
					.findViewById(R.id.bg_layout);
			holder.iv_country = (ImageView) convertView
					.findViewById(R.id.iv_country);
			holder.tv_credit_value = (TextView) convertView
					.findViewById(R.id.tv_credit_value);
			holder.tv_expri_day = (TextView) convertView
					.findViewById(R.id.tv_expri_day);
			holder.tv_ph_min = (TextView) convertView
					.findViewById(R.id.tv_ph_min);
			holder.tv_hk_min = (TextView) convertView
					.findViewById(R.id.tv_hk_min);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getView calls methods on planType, validPeriodByDays and prefixNum without a null check,
		// so each plan needs all three or the row throws a NullPointerException.
		BundleObject bundleItem = mBundles.get(position);
		int defaultIcon = R.drawable.icon_circle_hi5;
		mCtx.getResources().getDrawable(R.drawable.icon_point_smart);
		// Case is ignored, so "SMART" and "Smart" both get the smart shape; every other type,
		// "others" included, gets the others shape.
		switch (bundleItem.getPlanType().toLowerCase()) {
		case "smart":
			holder.bg_layout.setBackgroundResource(R.drawable.shape_bundle_smart);
			break;
		case "globe":
			holder.bg_layout.setBackgroundResource(R.drawable.shape_bundle_globe);
			break;
		case "others":
			holder.bg_layout
					.setBackgroundResource(R.drawable.shape_bundle_others);
			break;
		default:
			holder.bg_layout
					.setBackgroundResource(R.drawable.shape_bundle_others);
			break;
		}

		// The days are compared as text, not as a number: "1" gives "1 day valid" and "30" gives
		// "30 days valid", but "01" still takes the plural form.
		if (bundleItem.getValidPeriodByDays().equals("1")) {
			holder.tv_expri_day.setText(bundleItem.getValidPeriodByDays()
					+ " day valid");
		} else {
			holder.tv_expri_day.setText(bundleItem.getValidPeriodByDays()
					+ " days valid");
		}

		// A recycled row may still wait for its earlier item's picture; cancel that before the icon
		// is set. Only the unknown-prefix branch hides the PH line, so it starts visible.
		Glide.clear(holder.iv_country);
		holder.tv_ph_min.setVisibility(View.VISIBLE);
		// prefixNum picks one of six bundled icons and copies it into defaultIcon, which the
		// remote load below uses as placeholder and error picture. Any other prefix keeps
		// icon_circle_hi5 for those roles. Every branch writes tv_credit_value and sets
		// tv_hk_min's visibility, so a recycled row never keeps a stale value there.
		if (bundleItem.getPrefixNum().equals("8888")) {
			defaultIcon = R.drawable.icon_item_smart_9_new;
			holder.iv_country.setImageResource(R.drawable.icon_item_smart_9_new);
			holder.tv_credit_value.setText(bundleItem.getRentFee()
					+ " credits");
			holder.tv_ph_min.setText(bundleItem.getPromoteTime()
					+ " minutes to PH");

			// An empty or null HK time hides the line with INVISIBLE, which keeps its space in the
			// row. Any other text, "0" included, is shown, for example "30 minutes to HK".
			if (TextUtils.isEmpty(bundleItem.getPromoteTimeHk())) {
				holder.tv_hk_min.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_hk_min.setVisibility(View.VISIBLE);
				holder.tv_hk_min.setText(bundleItem.getPromoteTimeHk()
						+ " minutes to HK");

				holder.tv_hk_min.setSelected(true);
			}

			holder.tv_ph_min.setSelected(true);
		} else if (bundleItem.getPrefixNum().equals("1955")) {
			defaultIcon = R.drawable.icon_item_155_new;
			holder.iv_country.setImageResource(R.drawable.icon_item_155_new);
			holder.tv_ph_min.setText(bundleItem.getPromoteTime()
					+ " minutes to PH");
			holder.tv_credit_value.setText(bundleItem.getRentFee()
					+ " credits");

			if (TextUtils.isEmpty(bundleItem.getPromoteTimeHk())) {
				holder.tv_hk_min.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_hk_min.setVisibility(View.VISIBLE);
				holder.tv_hk_min.setText(bundleItem.getPromoteTimeHk()
						+ " minutes to HK");

				holder.tv_hk_min.setSelected(true);
			}

			holder.tv_ph_min.setSelected(true);
		} else if (bundleItem.getPrefixNum().equals("1950")) {
			holder.iv_country.setImageResource(R.drawable.icon_item_50_new);
			defaultIcon = R.drawable.icon_item_50_new;
			holder.tv_ph_min.setText(bundleItem.getPromoteTime()
					+ " minutes to PH");
			holder.tv_credit_value.setText(bundleItem.getRentFee()
					+ " credits");

			if (TextUtils.isEmpty(bundleItem.getPromoteTimeHk())) {
				holder.tv_hk_min.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_hk_min.setVisibility(View.VISIBLE);
				holder.tv_hk_min.setText(bundleItem.getPromoteTimeHk()
						+ " minutes to HK");

				holder.tv_hk_min.setSelected(true);
			}

			holder.tv_ph_min.setSelected(true);
		} else if (bundleItem.getPrefixNum().equals("1957")) {
			holder.iv_country.setImageResource(R.drawable.icon_item_40_new);
			defaultIcon = R.drawable.icon_item_40_new;
			holder.tv_ph_min.setText(bundleItem.getPromoteTime()
					+ " minutes to PH");
			holder.tv_credit_value.setText(bundleItem.getRentFee()
					+ " credits");

			if (TextUtils.isEmpty(bundleItem.getPromoteTimeHk())) {
				holder.tv_hk_min.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_hk_min.setVisibility(View.VISIBLE);
				holder.tv_hk_min.setText(bundleItem.getPromoteTimeHk()
						+ " minutes to HK");

				holder.tv_hk_min.setSelected(true);
			}

			holder.tv_ph_min.setSelected(true);
		} else if (bundleItem.getPrefixNum().equals("1980")) {
			holder.iv_country.setImageResource(R.drawable.icon_item_1980_new);
			defaultIcon = R.drawable.icon_item_1980_new;
			// this plan only has HK minutes, shown in the first line
			holder.tv_ph_min.setText(bundleItem.getPromoteTimeHk()
					+ " minutes to HK");
			holder.tv_credit_value.setText(bundleItem.getRentFee()
					+ " credits");
			// The HK line is hidden even when promoteTimeHk is set, because its value is already
			// in the first line.
			holder.tv_hk_min.setVisibility(View.INVISIBLE);
			holder.tv_ph_min.setSelected(true);
		} else if (bundleItem.getPrefixNum().equals("1952")) {
			holder.iv_country.setImageResource(R.drawable.icon_item_1952_new);
			defaultIcon = R.drawable.icon_item_1952_new;
			holder.tv_ph_min.setText(bundleItem.getPromoteTime()
					+ " minutes to PH");
			holder.tv_credit_value.setText(bundleItem.getRentFee()
					+ " credits");
			if (TextUtils.isEmpty(bundleItem.getPromoteTimeHk())) {
				holder.tv_hk_min.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_hk_min.setVisibility(View.VISIBLE);
				holder.tv_hk_min.setText(bundleItem.getPromoteTimeHk()
						+ " minutes to HK");
				holder.tv_hk_min.setSelected(true);
			}

		} else {
			int i = position % 5;

			// This branch has no bundled icon, so the view is emptied. Without that, a recycled
			// row would keep the previous plan's icon until a remote picture loads, or for good if
			// the plan has none.
			holder.iv_country.setImageBitmap(null);
			// Here a time of "0" also hides the line, whereas the known prefixes would print "0
			// minutes to PH".
			if (TextUtils.isEmpty(bundleItem.getPromoteTime())
					|| bundleItem.getPromoteTime().equals("0")) {
				holder.tv_ph_min.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_ph_min.setText(bundleItem.getPromoteTime()
						+ " minutes to PH");
				holder.tv_ph_min.setSelected(true);
				holder.tv_ph_min.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(bundleItem.getPromoteTimeHk())
					|| bundleItem.getPromoteTimeHk().equals("0")) {
				holder.tv_hk_min.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_hk_min.setText(bundleItem.getPromoteTimeHk()
						+ " minutes to HK");
				holder.tv_hk_min.setSelected(true);
				holder.tv_hk_min.setVisibility(View.VISIBLE);
			}
			holder.tv_credit_value.setText(bundleItem.getRentFee()
					+ " credits");
		}
		// remote group images are sized like the bundled icon
		Bitmap bmp = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.icon_item_40_new);
		// An empty or null picurlGroup leaves the bundled icon, or the emptied view, in place.
		if (!TextUtils.isEmpty(bundleItem.getPicurlGroup())) {
			// The URI is kept under the imageloader_uri key rather than the plain tag, because the
			// plain tag already holds the ViewHolder.
			String tag = (String) holder.iv_country.getTag(R.id.imageloader_uri);

			String uri = bundleItem.getPicurlGroup();
			if (tag == null || uri.equals(tag) == false) {
				holder.iv_country.setTag(R.id.imageloader_uri, uri);
				// The request uses the application context from MyApplication. defaultIcon shows
				// while the picture loads and again if it fails, and fitCenter scales the picture
				// within the override size.
				Glide.with(MyApplication.getmInstance()).load(uri).asBitmap()
						.override(bmp.getWidth(), bmp.getHeight()).error(defaultIcon).placeholder(defaultIcon).fitCenter()
						.into(holder.iv_country);
			} else {
				holder.iv_country.setTag(R.id.imageloader_uri, uri);
				Glide.with(MyApplication.getmInstance()).load(uri).asBitmap()
						.override(bmp.getWidth(), bmp.getHeight()).error(defaultIcon).placeholder(defaultIcon).fitCenter()
						.into(holder.iv_country);
			}
		}

		return convertView;
	}

	/**
	 * Its fields match the view ids in bundles_list_item, and each holder lives as long as its row
	 * view.
	 */
	private static class ViewHolder {
		public RelativeLayout bg_layout;
		public ImageView iv_country;
		public TextView tv_credit_value;
		public TextView tv_expri_day;
		public TextView tv_ph_min;
		public TextView tv_hk_min;
	}

}
