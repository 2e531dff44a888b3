/*
 * Shows each DID number of a list as a row with a checkbox and keeps one selected DID, which
 * starts as the first entry. A click on a row's checkbox makes that row's bean the selection,
 * reports it to the registered DidNumChangeListener, and redraws the list. After the redraw a box
 * is checked exactly when its didId equals the selected one. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.zennolix.ui.did;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennolix.R;

import java.util.List;

public class DidNumberAdapter extends BaseAdapter {
    private Context mCtx;
    private List<DidNumbersListResponse.DidListBean> didNumbers ;
    /**
     * The selection that the checkboxes reflect. It is null when the list given was null or empty,
     * and each checkbox click replaces it.
     */
    private DidNumbersListResponse.DidListBean selectedDid ;

    private DidNumChangeListener mListener;


    public DidNumberAdapter(Context context, List<DidNumbersListResponse.DidListBean> didNumbers, DidNumChangeListener listener) {
        this.mCtx = context;
        // The list is stored by reference, so later changes to it appear after
        // notifyDataSetChanged.
        this.didNumbers = didNumbers;
        mListener = listener;
        if(didNumbers != null && didNumbers.size()>0){
            selectedDid = didNumbers.get(0);
        }
    }

    public DidNumChangeListener getmListener() {
        return mListener;
    }

    public void setmListener(DidNumChangeListener mListener) {
        this.mListener = mListener;
    }
    @Override
    public int getCount() {
        // The list must not be null here, although the constructor accepts null.
        return didNumbers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the bean, so callers that need the bean must index the
        // list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder item = null;
        if(convertView == null){
            item = new ViewHolder();

            convertView = LayoutInflater.from(mCtx).inflate(R.layout.didnumbers_list_item, null);
            item.cb_selected = (CheckBox) convertView.findViewById(R.id.cb_selected);
            item.tv_didNumber = (TextView)convertView.findViewById(R.id.tv_didnumber);

            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }

        DidNumbersListResponse.DidListBean listBean = didNumbers.get(position);

        if(selectedDid != null){
            // Rows are matched to the selection by their int didId, not by object identity.
            item.cb_selected.setChecked(selectedDid.getDidId() == listBean.getDidId());
        } else {
            // With no selection every box is cleared, which also resets a recycled row's checked
            // state.
            item.cb_selected.setChecked(false);
        }

        item.tv_didNumber.setText(listBean.getDidnumber());

        // A fresh listener on each bind, so a recycled checkbox reports the bean of the row it now
        // shows.
        item.cb_selected.setOnClickListener(new DidCheckListener(listBean));


        return convertView;
    }




    private static class ViewHolder {
        public CheckBox cb_selected;
        public TextView tv_didNumber;
    }

    private class DidCheckListener implements View.OnClickListener {
        private DidNumbersListResponse.DidListBean didNumber;

        public DidCheckListener(DidNumbersListResponse.DidListBean didNumber) {
            this.didNumber = didNumber;
        }
        @Override
        public void onClick(View view) {
            selectedDid = didNumber;
            if(mListener != null){
                mListener.notifyDidNumberChange(didNumber);
            }
            // The redraw unchecks the previously selected row. It also re-checks a box that the
            // click just unchecked, because clicking the selected row keeps it selected.
            notifyDataSetChanged();
        }
    }

    public interface DidNumChangeListener{
        void notifyDidNumberChange(DidNumbersListResponse.DidListBean didnumber);
    }
}
