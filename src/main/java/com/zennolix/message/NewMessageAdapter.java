/*
 * Turns each SipMessage of the list into a row: the body with smiley images, coloured and aligned
 * by direction, under the date and time in the device's own formats. Rows are recycled through
 * convertView, so each call resets every look-dependent property.
 */
package com.zennolix.message;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
public class NewMessageAdapter extends ArrayAdapter<SipMessage> {
	public NewMessageAdapter(Context context, List<SipMessage> messages) {
		// Resource id 0 is passed because getView inflates R.layout.item_message itself instead of
		// letting ArrayAdapter build rows.
		super(context, 0, messages);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false);
		}
		SipMessage msg = getItem(position);
		// Only the sent type counts as sent; every other type is drawn as received.
		boolean sent = msg.getType() == SipMessage.MESSAGE_TYPE_SENT;
		Date date = new Date(msg.getDate());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(
				DateFormat.getDateFormat(getContext()).format(date) + " " + DateFormat.getTimeFormat(getContext()).format(date));
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		content.setText(SmileyParser.getInstance().addSmileySpans(msg.getBody()));
		// Background and gravity are both set on every bind, so a recycled row never keeps the
		// side of an earlier message; the cast on the next line needs the content view's parent to
		// be a LinearLayout.
		content.setBackgroundResource(sent ? R.color.message_sent_bg : R.color.message_received_bg);
		((LinearLayout.LayoutParams) content.getLayoutParams()).gravity = sent ? Gravity.END : Gravity.START;
		return convertView;
	}
}
