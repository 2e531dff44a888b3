/*
 * Feeds a bottom bar of icon-and-label cells from a list of ButtomItem entries, choosing each
 * label by the item's type code. The cell of type 3 ("more") is kept in drawView and shows a
 * selected overflow icon while setMoreSelected(true) is in effect. Calling setMoreSelected redraws
 * every cell.
 */
package com.zennolix.ui.adapter;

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

public class ButtomAdapter extends BaseAdapter {
	private Context mCtx;
    private List<ButtomItem> mItems;
    /**
     * Selection state of the "more" cell, read on each getView pass for type 3.
     */
    private boolean isMoreShow;
    /**
     * Last view bound for an item of type 3, updated on every getView call that renders it.
     */
    public View drawView;
    public ButtomAdapter(Context context,List<ButtomItem> items){
    	mCtx = context;
    	mItems = items;
    }
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the ButtomItem at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell already carries its holder as its tag, so inflation and lookups happen
		// only once per cell.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_buttom,null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.iv_buttom);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Set for every type first so a recycled cell never keeps another item's icon; type 3 may
		// replace it below.
		holder.mImage.setImageResource(mItems.get(position).icon);
		switch (mItems.get(position).type) {
		case 0:
			holder.mTvName.setText(mCtx.getString(R.string.accounts));
			break;
		case 1:
			holder.mTvName.setText(mCtx.getString(R.string.news));
			break;
		case 2:
			holder.mTvName.setText(mCtx.getString(R.string.contacts));
			break;
		case 3:
			holder.mTvName.setText(mCtx.getString(R.string.more));
			drawView = convertView;
			if (isMoreShow) {
				holder.mImage.setImageResource(R.drawable.ic_menu_overflow_selected);
			} else {
				holder.mImage.setImageResource(mItems.get(position).icon);
			}
			break;
		case 4:
			holder.mTvName.setText(mCtx.getString(R.string.dial));
			break;
		case 5:
			holder.mTvName.setText(mCtx.getString(R.string.delete_string));
			break;
		default:
			break;
		}
		return convertView;
	}
	
	private static class ViewHolder{
		public ImageView mImage;
		public TextView mTvName;
	}
	
	public void setMoreSelected(boolean isSelected){
		this.isMoreShow = isSelected;
		notifyDataSetChanged();
	}

}
