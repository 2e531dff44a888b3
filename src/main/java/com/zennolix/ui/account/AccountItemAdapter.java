/*
 * Binds a list of plan records to rows of the account_list_item layout for a list view. getView
 * reuses a row through a ViewHolder kept in the view's tag. It then sets the row's colors from the
 * plan type, its minute lines and icon from the prefix value, its dates, its bundled-number text
 * and a remote picture. A click on a row flips that plan's details flag in the shared list and
 * calls notifyDataSetChanged, so the next getView pass shows or hides the detail section. Because
 * rows are recycled, the views whose state depends on the plan are set again on each pass.
 */
package com.zennolix.ui.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.register.MyApplication;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AccountItemAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, not copied. Row clicks change the details flag on its elements, so
	 * whoever owns the list sees the same flags.
	 */
	private List<AccountInfoResponse.PlanListBean> mBundles;
	private Context mCtx;
	/**
	 * Formats the start and end times as year-month-day in the device's default time zone.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd"); 
	
	public AccountItemAdapter(List<AccountInfoResponse.PlanListBean> bundles, Context ctx) {
		mCtx = ctx;
		mBundles = bundles;
	}

	@Override
	public int getCount() {
		// The row count follows the list size at call time. Changes made to the list elsewhere
		// appear after notifyDataSetChanged.
		return mBundles.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the plan. Code that needs the plan object must read it
		// from the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder item;
		// Child views are inflated and looked up only for a fresh row. A recycled row brings its
		// holder back from the tag set below.
		if (convertView == null) {
			item = new ViewHolder();
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.account_list_item, null);
			item.layout_record = (RelativeLayout) convertView.findViewById(R.id.layout_record);
			item.lay_close = (RelativeLayout) convertView.findViewById(R.id.lay_close);
			item.lay_details = (RelativeLayout) convertView.findViewById(R.id.lay_details);
			item.bundleStartDate = (TextView) convertView.findViewById(R.id.bundleStartDate);
			item.bundleExpiryDate = (TextView) convertView.findViewById(R.id.bundleExpiryDate);
			item.tv_free_value = (TextView) convertView.findViewById(R.id.tv_free_value);
			item.tv_bundled_value = (TextView) convertView.findViewById(R.id.tv_bundled_value);
			item.lay_hk = (LinearLayout) convertView.findViewById(R.id.lay_free_minutes_hk);
			item.lay_ph = (LinearLayout) convertView.findViewById(R.id.lay_free_minutes);
			item.tv_free_value_hk = (TextView) convertView.findViewById(R.id.tv_free_value_hk);
			item.tv_free_minutes = (TextView) convertView.findViewById(R.id.tv_free_minutes);
			item.bg_layout = (RelativeLayout) convertView.findViewById(R.id.bg_layout);
			item.iv_country = (ImageView) convertView.findViewById(R.id.iv_country);
			item.tv_credit_value = (TextView) convertView.findViewById(R.id.tv_credit_value);
			item.tv_ph_min = (TextView) convertView.findViewById(R.id.tv_ph_min);
			item.tv_hk_min = (TextView) convertView.findViewById(R.id.tv_hk_min);
			item.tv_expri_day = (TextView) convertView.findViewById(R.id.tv_expri_day);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		
		final AccountInfoResponse.PlanListBean bundleItem = mBundles.get(position);
		// Fallback image for the remote picture loaded at the end. Each known prefix branch below
		// replaces it with that branch's own icon.
		int defaultIcon = R.drawable.icon_circle_hi5;
		
		// The singular suffix is used only for the exact string "1". For example, "1" gives "1 day
		// valid" and "30" gives "30 days valid".
		if (bundleItem.getValidPeriodByDays().equals("1")) {
			item.tv_expri_day.setText(bundleItem.getValidPeriodByDays() + " day valid");
		} else {
			item.tv_expri_day.setText(bundleItem.getValidPeriodByDays() + " days valid");
		}
		
		// Unknown plan types get the same colors as "others". Both backgrounds are therefore set
		// on every bind, and no color from a recycled row is left over.
		switch (bundleItem.getPlanType()) {
		case "smart":
			item.bg_layout.setBackgroundColor(mCtx.getResources().getColor(R.color.bg_item_smart));
			item.layout_record.setBackgroundColor(mCtx.getResources().getColor(R.color.bg_item_smart_details));
			break;
		case "globe":
			item.bg_layout.setBackgroundColor(mCtx.getResources().getColor(R.color.bg_item_globe));
			item.layout_record.setBackgroundColor(mCtx.getResources().getColor(R.color.bg_item_globe_details));
			break;

		case "others":
			item.bg_layout.setBackgroundColor(mCtx.getResources().getColor(R.color.bg_item_others));
			item.layout_record.setBackgroundColor(mCtx.getResources().getColor(R.color.bg_item_others_details));
			break;
		default:
			item.bg_layout.setBackgroundColor(mCtx.getResources().getColor(R.color.bg_item_others));
			item.layout_record.setBackgroundColor(mCtx.getResources().getColor(R.color.bg_item_others_details));
			break;
		}
		
		// A null or empty remainder hides its line with GONE. The PH remainder line can still be
		// hidden afterwards by the 1980 prefix branch.
		if (!TextUtils.isEmpty(bundleItem.getRemainderTimeHK())) {
			item.tv_free_value_hk.setText(bundleItem.getRemainderTimeHK() + " " + mCtx.getString(R.string.minutes));
			item.lay_hk.setVisibility(View.VISIBLE);
		} else {
			item.lay_hk.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(bundleItem.getRemainderTime())) {
			item.tv_free_value.setText(bundleItem.getRemainderTime() + " " + mCtx.getString(R.string.minutes));
			item.lay_ph.setVisibility(View.VISIBLE);
		} else {
			item.lay_ph.setVisibility(View.GONE);
		}
		
		// Each known prefix sets its own icon and records it in defaultIcon, which later serves as the
		// placeholder and error image for the remote picture. Rows with no known prefix keep
		// icon_circle_hi5.
		// A recycled row may come with the PH line hidden by the last branch below.
		item.tv_ph_min.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(bundleItem.getPrefixNum()) && bundleItem.getPrefixNum().equals("8888")) {
			defaultIcon = R.drawable.icon_item_smart_9_new;
			item.iv_country.setImageResource(R.drawable.icon_item_smart_9_new);
			item.tv_credit_value.setText(bundleItem.getRentFee() + " credits");
			item.tv_ph_min.setText(bundleItem.getPromoteTime() + " minutes to PH");
			
			// INVISIBLE, unlike GONE, keeps the HK line's space in the layout. The row height then
			// stays the same whether or not HK minutes exist.
			if (!TextUtils.isEmpty(bundleItem.getPromoteTimeHk())) {
				item.tv_hk_min.setVisibility(View.VISIBLE);
				item.tv_hk_min.setText(bundleItem.getPromoteTimeHk() + " minutes to HK");				
				item.tv_hk_min.setSelected(true);
			} else {
				item.tv_hk_min.setVisibility(View.INVISIBLE);
			}
			
			item.tv_ph_min.setSelected(true);			
		} else if (!TextUtils.isEmpty(bundleItem.getPrefixNum()) && bundleItem.getPrefixNum().equals("1955")) {
			defaultIcon = R.drawable.icon_item_155_new;
			item.iv_country.setImageResource(R.drawable.icon_item_155_new);
			item.tv_ph_min.setText(bundleItem.getPromoteTime() + " minutes to PH");
			item.tv_credit_value.setText(bundleItem.getRentFee() + " credits");
			
			if (!TextUtils.isEmpty(bundleItem.getPromoteTimeHk())) {
				item.tv_hk_min.setVisibility(View.VISIBLE);
				item.tv_hk_min.setText(bundleItem.getPromoteTimeHk() + " minutes to HK");				
				item.tv_hk_min.setSelected(true);
			} else {
				item.tv_hk_min.setVisibility(View.INVISIBLE);
			}
			
			item.tv_ph_min.setSelected(true);
			
		} else if (!TextUtils.isEmpty(bundleItem.getPrefixNum()) && bundleItem.getPrefixNum().equals("1950")) {
			item.iv_country.setImageResource(R.drawable.icon_item_50_new);
			defaultIcon = R.drawable.icon_item_50_new;
			item.tv_ph_min.setText(bundleItem.getPromoteTime() + " minutes to PH");
			item.tv_credit_value.setText(bundleItem.getRentFee() + " credits");
			
			if (!TextUtils.isEmpty(bundleItem.getPromoteTimeHk())) {
				item.tv_hk_min.setVisibility(View.VISIBLE);
				item.tv_hk_min.setText(bundleItem.getPromoteTimeHk() + " minutes to HK");				
				item.tv_hk_min.setSelected(true);
			} else {
				item.tv_hk_min.setVisibility(View.INVISIBLE);
			}
			
			item.tv_ph_min.setSelected(true);
			
		} else if (!TextUtils.isEmpty(bundleItem.getPrefixNum()) && bundleItem.getPrefixNum().equals("1957")) {
			item.iv_country.setImageResource(R.drawable.icon_item_40_new);
			defaultIcon = R.drawable.icon_item_40_new;
			item.tv_ph_min.setText(bundleItem.getPromoteTime() + " minutes to PH");
			item.tv_credit_value.setText(bundleItem.getRentFee() + " credits");
			
			if (!TextUtils.isEmpty(bundleItem.getPromoteTimeHk())) {
				item.tv_hk_min.setVisibility(View.VISIBLE);
				item.tv_hk_min.setText(bundleItem.getPromoteTimeHk() + " minutes to HK");				
				item.tv_hk_min.setSelected(true);
			} else {
				item.tv_hk_min.setVisibility(View.INVISIBLE);
			}
			
			item.tv_ph_min.setSelected(true);
			
		} else if (!TextUtils.isEmpty(bundleItem.getPrefixNum()) && bundleItem.getPrefixNum().equals("1980")) {
			item.iv_country.setImageResource(R.drawable.icon_item_1980_new);
			defaultIcon = R.drawable.icon_item_1980_new;
			// This plan only has HK minutes, shown in the first line
			item.tv_ph_min.setText(bundleItem.getPromoteTimeHk() + " minutes to HK");
			item.tv_credit_value.setText(bundleItem.getRentFee() + " credits");
			
			item.tv_hk_min.setVisibility(View.INVISIBLE);
		
			
			item.tv_ph_min.setSelected(true);
			item.lay_ph.setVisibility(View.GONE);
			
		}else if (!TextUtils.isEmpty(bundleItem.getPrefixNum()) && bundleItem.getPrefixNum().equals("1952")) {
			item.iv_country.setImageResource(R.drawable.icon_item_1952_new);
			defaultIcon = R.drawable.icon_item_1952_new;
			item.tv_ph_min.setText(bundleItem.getPromoteTime() + " minutes to PH");
			item.tv_credit_value.setText(bundleItem.getRentFee() + " credits");
			
			if (!TextUtils.isEmpty(bundleItem.getPromoteTimeHk())) {
				item.tv_hk_min.setVisibility(View.VISIBLE);
				item.tv_hk_min.setText(bundleItem.getPromoteTimeHk() + " minutes to HK");				
				item.tv_hk_min.setSelected(true);
			} else {
				item.tv_hk_min.setVisibility(View.INVISIBLE);
			}
		} else {
			// Clears any icon left over from a recycled row. The remote picture loaded below may
			// still fill the view.
			item.iv_country.setImageBitmap(null);
			// A missing or "0" count hides the line. For example, a plan with promote time "0" and
			// HK time "15" shows only "15 minutes to HK".
			if (TextUtils.isEmpty(bundleItem.getPromoteTime()) || bundleItem.getPromoteTime().equals("0")) {
				item.tv_ph_min.setVisibility(View.INVISIBLE);
			} else {
				item.tv_ph_min.setText(bundleItem.getPromoteTime() + " minutes to PH");
				item.tv_ph_min.setSelected(true);
				item.tv_ph_min.setVisibility(View.VISIBLE);
			}
			
			
			
			if ((TextUtils.isEmpty(bundleItem.getPromoteTimeHk())) || (bundleItem.getPromoteTimeHk().equals("0"))) {
				item.tv_hk_min.setVisibility(View.INVISIBLE);
			} else {
				item.tv_hk_min.setText(bundleItem.getPromoteTimeHk() + " minutes to HK");
				item.tv_hk_min.setSelected(true);
				item.tv_hk_min.setVisibility(View.VISIBLE);
			}
			item.tv_credit_value.setText(bundleItem.getRentFee() + " credits");
		}
		
		// The details flag, which the row click toggles, chooses between two states: the expanded
		// record section with its close control, or the collapsed details control alone.
		if (bundleItem.isdetails()) {
			item.layout_record.setVisibility(View.VISIBLE);
			item.lay_details.setVisibility(View.GONE);
			item.lay_close.setVisibility(View.VISIBLE);
		} else {
			item.layout_record.setVisibility(View.GONE);
			item.lay_details.setVisibility(View.VISIBLE);
			item.lay_close.setVisibility(View.GONE);
		}
		
		// Start and end times are taken as milliseconds since the epoch, then formatted with
		// mFormat.
		item.bundleStartDate.setText(mFormat.format(new Date(bundleItem.getStartTime())));
		item.bundleExpiryDate.setText(mFormat.format(new Date(bundleItem.getEndTime())));
		
		// Bundled numbers are shown two per line
		if (!TextUtils.isEmpty(bundleItem.getCallNumList())) {
			String showNum = "";
			String[] nums = bundleItem.getCallNumList().split(",");
			
			// With more than two numbers, pairs are joined on separate lines and an odd last
			// number stands alone. For "a,b,c", ceil(3/2.0)=2 passes run: i=0 adds "a     b", then
			// i=1 finds index 3 out of range and adds "\nc".
			if (nums.length > 2) {
				for(int i = 0; i < Math.ceil(nums.length / 2.0); i++) {
					if (i == 0) {
						showNum += nums[i * 2] + "     " + nums[i * 2 +1];
					} else {
						if(i * 2 + 1 < nums.length) {
							showNum += "\n" + nums[i * 2] + "     " + nums[i * 2 +1];
						} else {
							showNum += "\n" + nums[i * 2];
						}
					}
				}
			}else {
				// With one or two entries the text is built directly. "a" shows as "a", and "a,b"
				// shows as "a     b".
				if (nums.length == 1) {
					showNum = nums[0];
				} else {
					showNum = nums[0] + "     " + nums[1];
				}
			}
			
			item.tv_bundled_value.setText(showNum);
		} else {
			item.tv_bundled_value.setText("---");
		}
		
		// A new listener is attached on every bind, so the captured position matches the plan now
		// shown in this row. Flipping the flag and notifying redraws the list with the row
		// expanded or collapsed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBundles.get(position).setIsdetails(!mBundles.get(position).isdetails());
				notifyDataSetChanged();
			}
		});       
		
		// Decoded only to read its pixel size, which sets the size Glide scales the remote picture
		// to.
		Bitmap bmp = BitmapFactory.decodeResource(mCtx.getResources(),R.drawable.icon_item_40_new);
		if (!TextUtils.isEmpty(bundleItem.getPicurlGroup())){
			// The last URI loaded into this view is kept under the imageloader_uri tag. Either
			// branch stores the new URI and loads it, using the prefix icon as both placeholder
			// and error image.
			String tag = (String) (item.iv_country.getTag(R.id.imageloader_uri));
			String uri =  bundleItem.getPicurlGroup();
			if(tag != null && !uri.equals(tag)) {
				item.iv_country.setTag(R.id.imageloader_uri, uri);
				Glide.with(MyApplication.getmInstance()).load(uri).asBitmap().override(bmp.getWidth(), bmp.getHeight()).error(defaultIcon).placeholder(defaultIcon).fitCenter().into(item.iv_country);
			} else {
				item.iv_country.setTag(R.id.imageloader_uri, uri);
				Glide.with(MyApplication.getmInstance()).load(uri).asBitmap().override(bmp.getWidth(), bmp.getHeight()).error(defaultIcon).placeholder(defaultIcon).fitCenter().into(item.iv_country);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Caches the child views of one inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		
		public TextView tv_expri_day;
		public RelativeLayout layout_record;
		public RelativeLayout lay_close;
		public RelativeLayout lay_details;
		public TextView bundleStartDate;
		public TextView bundleExpiryDate;
		public TextView tv_free_value;
		public TextView tv_bundled_value;
		public TextView tv_free_minutes;
		
		public LinearLayout lay_hk;
		public LinearLayout lay_ph;
		public TextView tv_free_value_hk;
		public TextView tv_ph_min;
		public TextView tv_hk_min;
		
		public RelativeLayout bg_layout;
		public ImageView iv_country;
		public TextView tv_credit_value;		
	}
}
