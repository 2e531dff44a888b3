/*
 * Binds a list of invitee reward entries to list rows and reuses inflated rows through a view
 * holder kept in each row's tag. Each row shows the invitee's phone and a signed reward amount.
 */
package com.zennolix.rewards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolix.R;

import java.util.List;

public class RewardAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied, so getCount and getView always read the caller's current
     * list.
     */
    private List<RewardsResponse.InviteeListBean> mInviteeList;
    private Context mContext;

    public RewardAdapter(List<RewardsResponse.InviteeListBean> inviteeList, Context context) {
        mInviteeList = inviteeList;
        mContext = context;
    }


    @Override
    public int getCount() {
        return mInviteeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entry, so callers wanting the data must
        // index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available. One is inflated, and its two text
        // views are looked up once and cached in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_invitee, null);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.iv_phone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_phone.setText(mInviteeList.get(position).getPhone());
        // The sign comes from type: a negative type prefixes "-", and zero or positive prefixes
        // "+". So amount "5" with type -1 shows "-5". An empty or null amount shows "0" whatever
        // the type.
        if (!TextUtils.isEmpty(mInviteeList.get(position).getRewardmoney())) {
            if(mInviteeList.get(position).getType() < 0){
                viewHolder.tv_money.setText("-"+mInviteeList.get(position).getRewardmoney());
            }else {
                viewHolder.tv_money.setText("+"+mInviteeList.get(position).getRewardmoney());
            }
        } else {
            viewHolder.tv_money.setText("0");
        }
        return convertView;

    }

    class ViewHolder {
        public TextView tv_money;
        public TextView tv_phone;
    }
}
