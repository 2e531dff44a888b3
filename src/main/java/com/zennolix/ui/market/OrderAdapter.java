/*
 * Fills order rows from a list of OrderListBean, reusing views through ViewHolder. Each row shows
 * the order id, the contact name with phone, the address and the order total. Price, name and
 * image come only from the first entry of the order's item list.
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

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context mCtx;
    /**
     * The empty list created here is replaced by the constructor argument, so the adapter reads
     * the caller's list.
     */
    private List<OrderInfoResp.OrderListBean> orderListBeans =  new ArrayList<>();

    public OrderAdapter(Context context, List<OrderInfoResp.OrderListBean> lists) {
        this.mCtx = context;
        this.orderListBeans = lists;
    }

    @Override
    public int getCount() {
        return orderListBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the order bean.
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
                    R.layout.item_order_info, null);
            item.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
            item.iv_order = (ImageView) convertView.findViewById(R.id.iv_order);
            item.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            item.tv_total_money = (TextView) convertView.findViewById(R.id.tv_total_money);
            item.tv_contact_name = (TextView) convertView.findViewById(R.id.tv_contact_name);
            item.tv_contact_address = (TextView) convertView.findViewById(R.id.tv_contact_address);

            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }

        OrderInfoResp.OrderListBean orderListBean = orderListBeans.get(position);
        // order_number is a format string that receives the id as text.
        item.tv_order_num.setText(mCtx.getString(R.string.order_number,""+orderListBean.getId()));
        // get(0) requires every order to have at least one item, since an empty item list throws
        // IndexOutOfBoundsException here. Later items of an order are not shown in this row.
        item.tv_price.setText("$"+orderListBean.getItemList().get(0).getGood().getPrice());
        // Name and intro are joined without a separator.
        item.tv_name.setText(orderListBean.getItemList().get(0).getGood().getName()+orderListBean.getItemList().get(0).getGood().getIntro());
        // The total is the order's own figure rather than one computed from the item price; both
        // values get a "$" prefix.
        item.tv_total_money.setText("$"+orderListBean.getTotal());
        // Two spaces separate the contact name from the phone.
        item.tv_contact_name.setText(orderListBean.getName()+"  "+orderListBean.getPhone());
        item.tv_contact_address.setText(orderListBean.getAddress());

        Resources res = mCtx.getResources();
        // Decoded only for its dimensions, which fix the size Glide loads the order image at.
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.icon_image_defalut_list);

        // The image URL is the service prefix, "/Shopping_Platform" and the first item's image
        // path. The default drawable serves as placeholder, as error image and as the fallback
        // when no path exists.
        if (!TextUtils.isEmpty(orderListBean.getItemList().get(0).getGood().getImage1())) {
            Glide.with(MyApplication.getmInstance()).
                    load(mCtx.getResources().getString(
                            R.string.webservice_url_prefix) + "/Shopping_Platform" +
                            orderListBean.getItemList().get(0).getGood().getImage1()).asBitmap().
                    override(bmp.getWidth(), bmp.getHeight())
                    .error(R.drawable.icon_image_defalut_list)
                    .placeholder(R.drawable.icon_image_defalut_list)
                    .fitCenter()
                    .into(item.iv_order);
        } else {
            item.iv_order.setImageResource(R.drawable.icon_image_defalut_list);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView tv_order_num;
        public ImageView iv_order;
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_total_money;
        public TextView tv_contact_name;
        public TextView tv_contact_address;
    }
}
