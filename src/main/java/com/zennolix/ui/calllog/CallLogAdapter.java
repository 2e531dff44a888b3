/*
 * loadLogItems first lets CallLogGroupBuilder report runs of rows through addGroup, then walks the
 * date-sorted call cursor one group at a time and folds each group into a single item holding all
 * its call ids and types. It next adds one item per message receiver and sorts the merged list by
 * date. mGroups is shared between the builder callback and the walk.
 */
package com.zennolix.ui.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.zennolix.api.SipMessage;
import com.zennolix.api.SipMessageProvider;
import com.zennolix.message.LogItemEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the log list: the calls of the app's call log, grouped by CallLogGroupBuilder, and the
 * newest message of each conversation, newest first.
 */
public class CallLogAdapter implements CallLogGroupBuilder.GroupCreator {

	/** What a tap on a call row of the log asks for. */
	public interface OnCallLogAction {
		void viewDetails(int position, long[] callIds);

		void placeCall(String number, long accId);
	}

	/** The group that starts at each cursor position: its size. */
	private final Map<Integer, Integer> mGroups = new HashMap<Integer, Integer>();

	@Override
	public void addGroup(int cursorPosition, int size, boolean expanded) {
		// Only the start position and size are kept; the expanded flag is ignored.
		mGroups.put(cursorPosition, size);
	}

	public List<LogItemEntity> loadLogItems(Context ctx) {
		List<LogItemEntity> items = new ArrayList<LogItemEntity>();
		// Cleared first so the groups of an earlier load cannot misplace the rows of this one.
		mGroups.clear();
		Cursor c = ctx.getContentResolver().query(SipMessageProvider.CALLLOG_URI, null, null, null,
				CallLog.Calls.DATE + " DESC");
		if (c != null) {
			new CallLogGroupBuilder(this).addGroups(c);
			int position = 0;
			// A position not recorded as a group start counts as a group of one. Example: rows 0
			// and 1 grouped (size 2) and row 2 alone give items built at positions 0 and 2.
			while (c.moveToPosition(position)) {
				Integer size = mGroups.get(position);
				int count = size == null ? 1 : size;
				LogItemEntity item = new LogItemEntity();
				item.callNum = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
				// Number, account, date and duration come from the group's first row, which is its
				// newest under the DESC order.
				item.phoneNum = item.callNum;
				item.accid = c.getLong(c.getColumnIndex(SipMessageProvider.FIELD_ACCOUNT_ID));
				item.date = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
				item.duration = c.getLong(c.getColumnIndex(CallLog.Calls.DURATION));
				item.count = count;
				item.callids = new long[count];
				item.callType = new int[count];
				// The inner loop moves the cursor itself; position += count below keeps
				// moveToPosition in step with it.
				for (int i = 0; i < count; i++, c.moveToNext()) {
					item.callids[i] = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
					item.callType[i] = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
				}
				items.add(item);
				position += count;
			}
			c.close();
		}
		// Messages are read newest first, so the first one seen for a receiver is its latest and
		// later ones are skipped by the set.
		c = ctx.getContentResolver().query(SipMessage.MESSAGE_URI, null, null, null, SipMessage.FIELD_DATE + " DESC");
		if (c != null) {
			Set<String> seen = new HashSet<String>();
			while (c.moveToNext()) {
				SipMessage msg = new SipMessage(c);
				if (seen.add(msg.getReceiver())) {
					LogItemEntity item = new LogItemEntity();
					item.isMessage = true;
					item.callNum = msg.getReceiver();
					item.phoneNum = msg.getReceiver();
					// The name stays null when the contact is only the receiver's number repeated.
					item.name = TextUtils.equals(msg.getContact(), msg.getReceiver()) ? null : msg.getContact();
					item.date = msg.getDate();
					items.add(item);
				}
			}
			c.close();
		}
		Collections.sort(items, new Comparator<LogItemEntity>() {
			@Override
			public int compare(LogItemEntity a, LogItemEntity b) {
				// Comparing b before a sorts newest first; the sort is stable, so for equal dates
				// the call items stay ahead of the message items.
				return Long.compare(b.date, a.date);
			}
		});
		return items;
	}
}
