/*
 * Binds each cursor row to an inflated item and stores an AccountRowTag, holding the account id
 * and active flag, on the checkbox. The click listener is attached once per inflated view in
 * newView and reads the tag at click time, so it reports the row bound at that moment. The adapter
 * writes nothing itself.
 */
package com.zennolix.ui.account;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennolix.R;

/**
 * Rows of the local SIP accounts (columns _id, id, display_name, wizard, active): a drag grabber,
 * the name, its state and an "active" box. Toggling the box is handed to the
 * OnCheckedRowListener, which writes the change.
 */
public class AccountsEditListAdapter extends CursorAdapter {

	public interface OnCheckedRowListener {
		void onToggleRow(AccountRowTag tag);
	}

	public static final class AccountRowTag {
		public long accountId;
		public boolean activated;
	}

	private OnCheckedRowListener mListener;

	public AccountsEditListAdapter(Context context, Cursor c) {
		// Flag 0 turns off auto-requery and the content observer, so the rows change only when a
		// new cursor is swapped in.
		super(context, c, 0);
	}

	public void setOnCheckedRowListener(OnCheckedRowListener listener) {
		mListener = listener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.accounts_edit_list_item, parent, false);
		v.findViewById(R.id.AccCheckBoxActive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View box) {
				// A click made before a listener is set is dropped, though the box still flips on
				// screen until the next bind resets it from the cursor.
				if (mListener != null) {
					mListener.onToggleRow((AccountRowTag) box.getTag());
				}
			}
		});
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AccountRowTag tag = new AccountRowTag();
		tag.accountId = cursor.getLong(cursor.getColumnIndex("id"));
		// Only 1 counts as active; 0 or any other value shows an unchecked box and the inactive
		// label.
		tag.activated = cursor.getInt(cursor.getColumnIndex("active")) == 1;

		((TextView) view.findViewById(R.id.AccTextView)).setText(cursor.getString(cursor.getColumnIndex("display_name")));
		CheckBox box = (CheckBox) view.findViewById(R.id.AccCheckBoxActive);
		box.setChecked(tag.activated);
		// A new tag is made per bind, so the activated value a listener receives is the state read
		// from the cursor before the click, not after it.
		box.setTag(tag);
		((TextView) view.findViewById(R.id.AccTextStatusView)).setText(tag.activated ? R.string.acct_active : R.string.acct_inactive);
	}
}
