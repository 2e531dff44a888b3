/*
 * Each onResume reloads the merged log through a new CallLogAdapter and installs a fresh
 * LogItemAdapter with this fragment as its action listener. viewDetails runs a parameterised IN
 * query over the row's call ids and lists each call in a dialog. placeCall casts the activity to
 * SipHome, so this fragment must be hosted by SipHome.
 */
package com.zennolix.ui.calllog;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.app.ListFragment;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.zennolix.R;
import com.zennolix.api.SipMessageProvider;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.message.LogItemAdapter;
import com.zennolix.message.LogItemEntity;
import com.zennolix.ui.SipHome;

import java.util.Date;
import java.util.List;

/**
 * The news tab of SipHome: recent calls and SMS conversations (LogItemAdapter), read again each
 * time the tab is shown.
 */
public class CallLogListFragment extends ListFragment implements CallLogAdapter.OnCallLogAction {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The empty text needs the list view, which exists by onActivityCreated.
		setEmptyText(getString(R.string.call_log_empty));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The load runs synchronously on the main thread at every resume, so returning to the tab
		// shows calls and messages made meanwhile.
		List<LogItemEntity> items = new CallLogAdapter().loadLogItems(getActivity());
		LogItemAdapter adapter = new LogItemAdapter(getActivity(), items);
		adapter.setOnCallLogActionListener(this);
		setListAdapter(adapter);
	}

	/** Shows each call of the row: its type, date and duration. */
	@Override
	public void viewDetails(int position, long[] callIds) {
		String[] args = new String[callIds.length];
		StringBuilder in = new StringBuilder();
		// One placeholder per id: ids {7, 9} give the clause _id IN (?,?) with the arguments "7"
		// and "9".
		for (int i = 0; i < callIds.length; i++) {
			args[i] = String.valueOf(callIds[i]);
			in.append(i == 0 ? "?" : ",?");
		}
		StringBuilder text = new StringBuilder();
		// The title ends up as the number of the last row read, the oldest under DESC, and stays
		// empty if no row matched.
		String number = "";
		Cursor c = getActivity().getContentResolver().query(SipMessageProvider.CALLLOG_URI, null,
				CallLog.Calls._ID + " IN (" + in + ")", args, CallLog.Calls.DATE + " DESC");
		while (c != null && c.moveToNext()) {
			number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
			int type = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
			Date date = new Date(c.getLong(c.getColumnIndex(CallLog.Calls.DATE)));
			// Any type other than missed or incoming is labelled outgoing; formatElapsedTime turns
			// 75 seconds into 01:15.
			text.append(getString(type == CallLog.Calls.MISSED_TYPE ? R.string.call_log_missed
					: type == CallLog.Calls.INCOMING_TYPE ? R.string.call_log_incoming : R.string.call_log_outgoing))
					.append("  ").append(DateFormat.getDateFormat(getActivity()).format(date)).append(' ')
					.append(DateFormat.getTimeFormat(getActivity()).format(date)).append("  ")
					.append(DateUtils.formatElapsedTime(c.getLong(c.getColumnIndex(CallLog.Calls.DURATION))))
					.append('\n');
		}
		if (c != null) {
			c.close();
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(number);
		// trim drops the newline after the last call.
		builder.setMessage(text.toString().trim());
		builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** Calls the number back through the dial pad of SipHome. */
	@Override
	public void placeCall(String number, long accId) {
		((SipHome) getActivity()).mDialpadFragment.placeCallOnline(number);
	}
}
