package com.zennolix.ui.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.ui.entity.ButtomItem;

import java.util.List;

/**
 * The tiles of the More grid: each item's icon above its title.
 */
public class MoreAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<ButtomItem> mItems;

	public MoreAdapter(Context context, List<ButtomItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_more, parent, false);
		}
		ButtomItem item = mItems.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_more);
		if (item.icon != 0) {
			icon.setImageResource(item.icon);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
		((TextView) convertView.findViewById(R.id.tv_more)).setText(item.title);
		return convertView;
	}
}
