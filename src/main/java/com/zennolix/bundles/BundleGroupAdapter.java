/*
 * Builds one row per bundle group. Each row gets a background picked by the group name, the name
 * and description as text, and an icon that Glide loads from grpPic. Each view's widgets are
 * cached in a ViewHolder kept as its tag. Each row also records the last icon address it requested
 * under the imageloader_uri tag.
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

public class BundleGroupAdapter extends BaseAdapter {

	private List<BundleGroupsResponse.PlanListBean> mBundles;
	private Context        mCtx;

	public BundleGroupAdapter(List<BundleGroupsResponse.PlanListBean> bundles, Context ctx){
		mCtx=ctx;
		mBundles = bundles;
	}


	@Override
	public int getCount() {
		return mBundles.size();
	}

	@Override
	public Object getItem(int i) {
		// This returns the position itself, boxed, and not the PlanListBean, so callers must index
		// the list they passed in.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		final ViewHolder item;
		// First use inflates bundles_group_item and stores the four widgets in a holder tag. A
		// recycled view takes the holder back and skips the lookups.
		if (null==convertView){
			item=new ViewHolder();
			convertView= LayoutInflater.from(mCtx).inflate(R.layout.bundles_group_item, null);
			item.lay_smart = (RelativeLayout) convertView.findViewById(R.id.lay_smart);
			item.iv_smart = (ImageView)convertView.findViewById(R.id.iv_smart);
			item.tv_group = (TextView) convertView.findViewById(R.id.tv_group);
			item.tv_group_desc = (TextView) convertView.findViewById(R.id.tv_group_desc);
			convertView.setTag(item);
		}else {
			item=(ViewHolder) convertView.getTag();
		}

		BundleGroupsResponse.PlanListBean bundleItem = mBundles.get(i);
		int defaultIcon = R.drawable.icon_group_smart;

		// This switch uses String equality, so a null grpName throws NullPointerException. Any
		// name other than "Globe" or "Others" gets bg_smart. The background is set on every call,
		// so a recycled row never keeps the previous group's background.
		switch (bundleItem.getGrpName()){
			case "Smart":
				item.lay_smart.setBackgroundResource(R.drawable.bg_smart);
				break;
			case "Globe":
				item.lay_smart.setBackgroundResource(R.drawable.bg_globe);
				break;
			case "Others":
				item.lay_smart.setBackgroundResource(R.drawable.bg_others);
				break;
			default:
				item.lay_smart.setBackgroundResource(R.drawable.bg_smart);
				break;
		}

		item.tv_group.setText(bundleItem.getGrpName());
		item.tv_group_desc.setText(bundleItem.getGrpdesc());
		// The bundled icon is decoded here only to read its width and height, which become Glide's
		// override size. The decode is repeated on every getView call.
		Bitmap bmp = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.icon_group_smart);	//获取图片的长宽

		// With an empty grpPic no load starts; the row is reset to the bundled group icon, so a
		// recycled row does not keep the icon of the group it showed before.
		if (!TextUtils.isEmpty(bundleItem.getGrpPic())){
			String tag = (String)item.iv_smart.getTag(R.id.imageloader_uri);//防止图片加载异常
			String uri = bundleItem.getGrpPic();
			// Both branches store the new address under imageloader_uri and start the same
			// request, so a load begins whether or not the tag matched. Glide shows defaultIcon
			// while loading and on error, and fitCenter scales the image within the override size.
			if (tag!=null&&!uri.equals(tag)){
				item.iv_smart.setTag(R.id.imageloader_uri, uri);
				Glide
						.with(MyApplication.getmInstance())
						.load(uri)
						.asBitmap()
						.override(bmp.getWidth(), bmp.getHeight())//设置显式大小可以获得更好的性能，如果确实不知道尺寸，使用Target.SIZE_ORIGINAL获取原图像则会失去Glide在内存控制和缓冲方面的积极效果
						.error(defaultIcon)
						.placeholder(defaultIcon)
						.fitCenter()
						.into(item.iv_smart);
			}else{
				item.iv_smart.setTag(R.id.imageloader_uri, uri);
				Glide
						.with(MyApplication.getmInstance())
						.load(uri)
						.asBitmap()
						.override(bmp.getWidth(), bmp.getHeight())
						.error(defaultIcon)
						.placeholder(defaultIcon)
						.fitCenter()
						.into(item.iv_smart);
			}
		} else {
			// Clearing cancels any load still pending for this view, so it cannot finish later and
			// replace the default icon.
			Glide.clear(item.iv_smart);
			item.iv_smart.setImageResource(defaultIcon);
		}
		return convertView;
	}

	/**
	 * Holds the four widgets of one row so a recycled view needs no findViewById calls.
	 */
	private static class ViewHolder {
		public RelativeLayout lay_smart;
		public ImageView iv_smart;
		public TextView tv_group;
		public TextView tv_group_desc;

	}

}
