/*
 * Binds a list of LogItemEntity rows, mixing call and message entries, to call_log_list_item
 * views. Each getView reuses a views holder kept on the row's tag and tags both action views with
 * the entity. It then fills the row through CallLogListItemHelper from a PhoneCallDetails built
 * from the entity and a CallerInfo lookup. Clicks read the entity back from the view tag. Message
 * entries open MessageDetailsActivity. Call entries go to the listener set by
 * setOnCallLogActionListener: the row position and call ids for the primary action, the number and
 * account for the secondary one.
 */
package com.zennolix.message;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennolix.R;
import com.zennolix.api.SipUri;
import com.zennolix.dialog.CustomEdittextDialog;
import com.zennolix.models.CallerInfo;
import com.zennolix.ui.calllog.CallLogAdapter;
import com.zennolix.ui.calllog.CallLogListItemHelper;
import com.zennolix.ui.calllog.CallLogListItemViews;
import com.zennolix.ui.calllog.PhoneCallDetails;
import com.zennolix.ui.calllog.PhoneCallDetailsHelper;
import com.zennolix.utils.ContactsAsyncHelper;

import java.util.List;

public class LogItemAdapter extends BaseAdapter {

	private List<LogItemEntity> mLogList;
	private Context mContext;
	private LayoutInflater inflater;
	public CustomEdittextDialog.Builder editBuilder;
	/**
	 * Built once in the constructor from the context's resources and reused for every row.
	 */
	private final CallLogListItemHelper mCallLogViewsHelper;

	private final View.OnClickListener mPrimaryActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			LogItemEntity entry = (LogItemEntity) view.getTag();
			if (entry.isMessage) {
				openMessageDetails(entry);
			} else {
				// Call-entry taps are dropped while no listener has been set.
				if (callLogActionListener != null) {
					callLogActionListener.viewDetails(entry.position,
							entry.callids);
				}
			}
		}
	};
	/**
	 * Stays null until setOnCallLogActionListener is called; both click listeners check it first.
	 */
	private CallLogAdapter.OnCallLogAction callLogActionListener = null;
	private final View.OnClickListener mSecondaryActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			LogItemEntity entry = (LogItemEntity) view.getTag();
			if (entry.isMessage) {
				openMessageDetails(entry);
			} else {
				if (callLogActionListener != null) {
					callLogActionListener.placeCall(entry.callNum, entry.accid);
				}
			}
		}
	};

	public LogItemAdapter(Context context, List<LogItemEntity> list) {
		mContext = context;
		mLogList = list;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		editBuilder = new CustomEdittextDialog.Builder(mContext);
		final Resources resources = mContext.getResources();
		PhoneCallDetailsHelper phoneCallDetailsHelper = new PhoneCallDetailsHelper(
				resources);
		mCallLogViewsHelper = new CallLogListItemHelper(phoneCallDetailsHelper,
				context);

	}

	@Override
	public int getCount() {
		// The list is held by reference, not copied, so the count reflects the caller's list at
		// each call.
		return mLogList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an entry's id changes when rows before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CallLogListItemViews views;
		// Make sure we have a convertView to bind to
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.call_log_list_item, parent,
					false);
			// The holder is stored as the view's tag, so a recycled row skips the lookup in the
			// else branch.
			views = CallLogListItemViews.fromView(convertView);
			convertView.setTag(views);
		} else {
			// Get the views out again from the holder instance
			views = (CallLogListItemViews) convertView.getTag();
		}
		views.primaryActionView.setVisibility(View.VISIBLE);
		// The divider is hidden only under the last row; with 5 entries that is position 4.
		views.bottomDivider.setVisibility(position == getCount() - 1 ? View.GONE
				: View.VISIBLE);
		// An out-of-range position hides the row instead of throwing.
		if (mLogList == null || mLogList.size() < position + 1) {
			convertView.setVisibility(View.GONE);
			return convertView;
		}
		LogItemEntity item = mLogList.get(position);
		// The position is written into the entity here so the primary click can pass it to
		// viewDetails.
		item.position=position;
		views.primaryActionView.setTag(item);
		views.secondaryActionView.setTag(item);
		// The call-back button is hidden when the entry has no number.
		views.secondaryActionView
				.setVisibility(TextUtils.isEmpty(item.callNum) ? View.GONE
						: View.VISIBLE);
		views.primaryActionView.setLongClickable(true);
		views.primaryActionView.setOnClickListener(mPrimaryActionListener);
		views.secondaryActionView.setOnClickListener(mSecondaryActionListener);

		if (!item.isMessage) {
			CallerInfo info = null;
			// Details and photo are rebuilt only when the number cached on the view under
			// R.id.number differs from this entry's; a null cache always rebuilds.
			String cachedNumber = (String) convertView.getTag(R.id.number);
			if (cachedNumber == null || !cachedNumber.equals(item.callNum)) {
				info = CallerInfo.getCallerInfoFromSipUri(mContext, item.callNum);	
				Uri contactUri = info.contactContentUri;				
				String name = info.name;
				int ntype = info.numberType;
				String label = info.phoneLabel;
				PhoneCallDetails details;					
				CharSequence sourceDisplayNumberString = SipUri
						.getCanonicalSipContact(item.callNum, false);
				// Show only the user part of the SIP address
				if(sourceDisplayNumberString.toString().contains("@"))
				{
					// For example, "1001@host" is cut to "1001".
					sourceDisplayNumberString=sourceDisplayNumberString.subSequence(0, sourceDisplayNumberString.toString().indexOf("@"));
				}
				// With no contact name the short constructor is used. Otherwise the contact's
				// name, number type, label and URI are passed too.
				if (TextUtils.isEmpty(name)) {
						details = new PhoneCallDetails(item.callNum,
						sourceDisplayNumberString, item.callType, item.date,
						item.duration);						
				} else {
						details = new PhoneCallDetails(item.callNum,
							sourceDisplayNumberString, item.callType, item.date,
							item.duration, name, ntype, label, contactUri,
							null);						
				}
				mCallLogViewsHelper.setPhoneCallDetails(views, details);
				setPhoto(views, info);
			}
		} else {
			PhoneCallDetails details;
			// Messages have no call type, so a one-element array holding 0 is passed.
			int[] callType=new int[1];
			if (TextUtils.isEmpty(item.name)) {
				 details = new PhoneCallDetails(item.callNum,
							 item.phoneNum, callType, item.date,
						item.duration);
			} else {
				 // Named message entries are shown with the mobile number type and an empty label.
				 details = new PhoneCallDetails(item.callNum,
						item.phoneNum, callType, item.date,
						item.duration, item.name,
						 ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "", null,
						null);
			}	
			// The photo lookup for messages uses phoneNum, while call entries look up callNum.
			CallerInfo info = CallerInfo.getCallerInfoFromSipUri(mContext, item.phoneNum);
			setPhoto(views, info);
			mCallLogViewsHelper.setPhoneCallDetails(views, details);
			views.secondaryActionView
			.setImageResource(R.drawable.icon_sms_log_his);
		}

		return convertView;
	}

	private void setPhoto(CallLogListItemViews views, CallerInfo ci) {
		// The quick-contact badge gets the contact URI, and the photo loads asynchronously with
		// the default header icon in place.
		views.quickContactView.assignContactUri(ci.contactContentUri);
		ContactsAsyncHelper.updateImageViewWithContactPhotoAsync(mContext,
				views.quickContactView.getImageView(), ci,
				R.drawable.icon_contact_header);
	}
    private int[] getCallTypes(Cursor cursor, int count) {
        int position = cursor.getPosition();
        int[] callTypes = new int[count];
        for (int index = 0; index < count; ++index) {
            callTypes[index] = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            cursor.moveToNext();
        }
        cursor.moveToPosition(position);
        return callTypes;
    }
	/**
	 * Opens the message details for the entry's number.
	 */
	private void openMessageDetails(final LogItemEntity entry) {
		// The number and name travel as the extras phonenum and name.
		Intent intent = new Intent();
		intent.setClass(mContext, MessageDetailsActivity.class);
		intent.putExtra("phonenum", entry.phoneNum);
		intent.putExtra("name", entry.name);		
		mContext.startActivity(intent);
	}


	/**
	 * This replaces any earlier listener; passing null disables the call actions for call entries.
	 */
	public void setOnCallLogActionListener(CallLogAdapter.OnCallLogAction l) {
		callLogActionListener = l;
	}
}
