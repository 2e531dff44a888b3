/*
 * Shows ItemTopup amounts as tappable text cells; replaceAll swaps the whole list and redraws. A
 * tap hands over the item's num rather than the amount shown.
 */
package com.zennolix.topup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.topup.TopUpTNGActivity;
import com.zennolix.topup.entity.ItemTopup;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of fixed top-up amounts; a tap hands the amount to TopUpTNGActivity.showSeletedNum.
 */
public class TopupTNGAdapter extends RecyclerView.Adapter<TopupTNGAdapter.Holder> {
    private Context mCtx;
    /**
     * replaceAll copies into this list, so later changes to the caller's list are not seen until
     * replaceAll runs again.
     */
    private List<ItemTopup> mItems = new ArrayList<ItemTopup>();

    public TopupTNGAdapter(Context context) {
        mCtx = context;
    }

    public void replaceAll(List<ItemTopup> items) {
        mItems.clear();
        // With a null list this throws after the old items are already cleared.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mCtx).inflate(R.layout.item_topup_tng, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ItemTopup item = mItems.get(position);
        holder.tvMoney.setText(item.amount);
        // The listener is set on every bind, so a recycled cell reports the item it shows now.
        holder.tvMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps act only when the adapter was built with a TopUpTNGActivity as its context;
                // any other context makes them do nothing.
                if (mCtx instanceof TopUpTNGActivity) {
                    ((TopUpTNGActivity) mCtx).showSeletedNum(item.num);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvMoney;

        Holder(View v) {
            super(v);
            tvMoney = (TextView) v.findViewById(R.id.tv_money);
        }
    }
}
