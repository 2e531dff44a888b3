package com.zennolix.message;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.api.SipMessage;
import com.zennolix.utils.SmileyParser;

import java.util.Date;
import java.util.List;

/**
 * The messages of one conversation, oldest first: sent ones on the right, received ones on the
 * left, each under its date.
 */
public class NewMessageAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<SipMessage> mMessages;

	public NewMessageAdapter(Context context, List<SipMessage> messages) {
		mContext = context;
		mMessages = messages;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
		}
		SipMessage msg = mMessages.get(position);
		boolean sent = msg.getType() == SipMessage.MESSAGE_TYPE_SENT;
		Date date = new Date(msg.getDate());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(
				DateFormat.getDateFormat(mContext).format(date) + " " + DateFormat.getTimeFormat(mContext).format(date));
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		content.setText(SmileyParser.getInstance().addSmileySpans(msg.getBody()));
		content.setBackgroundResource(sent ? R.color.message_sent_bg : R.color.message_received_bg);
		((LinearLayout.LayoutParams) content.getLayoutParams()).gravity = sent ? Gravity.END : Gravity.START;
		return convertView;
	}
}
