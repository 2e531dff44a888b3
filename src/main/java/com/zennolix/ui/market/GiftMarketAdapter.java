/*
 * Turns each GoodsListBean in the list it is given into a row showing an image, the name with its
 * intro, and the price, reusing row views through ViewHolder. It reads the caller's list on every
 * getCount and getView call, so changes the owner makes appear after notifyDataSetChanged.
 */
package com.zennolix.ui.market;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.register.MyApplication;
import com.bumptech.glide.Glide;

import java.util.List;

public class GiftMarketAdapter extends BaseAdapter {
    private Context mCtx;
    private List<GiftListsResponse.GoodsListBean> goodsListBeanList;

    public GiftMarketAdapter(Context context, List<GiftListsResponse.GoodsListBean> lists) {
        this.mCtx = context;
        this.goodsListBeanList = lists;

    }

    @Override
    public int getCount() {
        return goodsListBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the bean; callers that need the gift read it from their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder item;
        if (convertView == null) {
            item = new ViewHolder();
            convertView = LayoutInflater.from(mCtx).inflate(
                    R.layout.gift_market_item, null);
            item.iv_gift = (ImageView) convertView.findViewById(R.id.iv_gift);
            item.tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
            item.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }


        Resources res = mCtx.getResources();
        // The default image is decoded on every call only to read its size, which then fixes the
        // size Glide loads the remote image at.
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.icon_image_defalut_list);

        GiftListsResponse.GoodsListBean goodsListBean = goodsListBeanList.get(position);
        // Name and intro are joined with no separator, and "Credit" is appended directly to the
        // price.
        item.tv_gift_name.setText(goodsListBean.getName() + goodsListBean.getIntro());
        item.tv_price.setText(goodsListBean.getPrice() + "Credit");
        // The remote URL is the service prefix plus "/Shopping_Platform" plus the bean's image
        // path. The default drawable shows while loading and on error. Glide is bound to the
        // application context, so loads are not tied to this screen's lifecycle.
        if (!TextUtils.isEmpty(goodsListBean.getImage1())) {
            Glide.with(MyApplication.getmInstance()).
                    load(mCtx.getResources().getString(
                            R.string.webservice_url_prefix) + "/Shopping_Platform" +
                            goodsListBean.getImage1()).asBitmap().
                    override(bmp.getWidth(), bmp.getHeight())
                    .error(R.drawable.icon_image_defalut_list)
                    .placeholder(R.drawable.icon_image_defalut_list)
                    .fitCenter()
                    .into(item.iv_gift);
        } else {
            item.iv_gift.setImageResource(R.drawable.icon_image_defalut_list);
        }

        return convertView;
    }

    private static class ViewHolder {
        public ImageView iv_gift;
        public TextView tv_gift_name;
        public TextView tv_price;
    }
}
