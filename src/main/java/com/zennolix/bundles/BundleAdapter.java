/*
 * Fills a list with one image per BundleItem. The image comes from a drawable resource whose field
 * name is built from the item's prefix and found by reflection. A row whose lookup fails keeps
 * whatever image its view already had.
 */
package com.zennolix.bundles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.R;

import java.lang.reflect.Field;
import java.util.List;

public class BundleAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<BundleItem> data;
	private Context context;

	public BundleAdapter(List<BundleItem> data, Context context) {
		this.data = data;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view is reused only when its tag holds a ViewHolder; otherwise a fresh
	 * bundles_list_item2 row is inflated and its image view is looked up.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item = null;
		if (null == convertView) {
			item = new ViewHolder();
			//获得组件，实例化组件
			convertView = layoutInflater.inflate(R.layout.bundles_list_item2, null);
			item.img = (ImageView) convertView.findViewById(R.id.bundleImg);
		} else {
			item = (ViewHolder) convertView.getTag();
			if (item == null) {
				item = new ViewHolder();
				//获得组件，实例化组件
				convertView = layoutInflater.inflate(R.layout.bundles_list_item2, null);
				item.img = (ImageView) convertView.findViewById(R.id.bundleImg);
			}
		}
		Class drawable = R.drawable.class;
		if (data != null && data.size() > 0) {
			// The field name is "b" plus the prefix, so a prefix of 5 resolves R.drawable.b5.
			String img = "b" + data.get(position).getPrefix();
			//获得和需要符合的图片
			Field f = null;
			int i = 0;
			// A missing field throws and is swallowed, leaving f null, so setImageResource is
			// skipped.
			try {
				f = drawable.getField(img);
				// R.drawable fields are static, so getInt ignores the name passed in. Resource ids
				// are positive, so i > 0 means a real drawable was found.
				i = f.getInt(f.getName());
			} catch (Exception e) {
			}
			//设置显示图片
			if (f != null && i > 0) {
				item.img.setImageResource(i);
			}
		}
		return convertView;
	}

	public final class BundleItems {
		public TextView title;
		public ImageView img;
		public TextView price;
	}

	public final class ViewHolder {
		public ImageView img;
	}
}
