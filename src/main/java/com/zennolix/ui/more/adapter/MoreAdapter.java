/*
 * Adapts a list of ButtomItem to tiles of the item_more layout, reusing recycled tiles.
 */
package com.zennolix.ui.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.ui.entity.ButtomItem;

import java.util.List;

/**
 * The tiles of the More grid: each item's icon above its title.
 */
public class MoreAdapter extends ArrayAdapter<ButtomItem> {
	public MoreAdapter(Context context, List<ButtomItem> items) {
		// The resource id 0 is never used, because getView inflates item_more itself.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_more, parent, false);
		}
		ButtomItem item = getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_more);
		// Visibility is set on both branches because a recycled tile may carry the previous item's
		// state; INVISIBLE keeps the icon's space so titles stay aligned with tiles that have
		// icons.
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
