/*
 * Edits a gift receiver's details. The three fields start from the name, phone and address extras,
 * and saving returns the trimmed values under the same keys with RESULT_OK, so a caller can pass a
 * previous result straight back in.
 */
package com.zennolix.ui.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;

/**
 * Receiver of a gift: takes "name", "phone" and "address" in, and returns them with RESULT_OK.
 */
public class ReceiveAddressActivity extends SherlockFragmentActivity {
	private EditText et_name;
	private EditText et_phone;
	private EditText et_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_receive_address);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.receiver_info));
		// Leaving by the back icon finishes without setResult, so the caller gets RESULT_CANCELED
		// and no data.
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		// A missing extra leaves the field empty.
		et_name.setText(getIntent().getStringExtra("name"));
		et_phone.setText(getIntent().getStringExtra("phone"));
		et_address.setText(getIntent().getStringExtra("address"));
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are trimmed before checking and returning, so a name typed as "  x  "
				// comes back as "x".
				String name = et_name.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				String address = et_address.getText().toString().trim();
				// Each field must be non-empty after trimming; a field of only spaces counts as
				// empty, shows the alert and keeps the screen open.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
					CustomDialog.Builder builder = new CustomDialog.Builder(ReceiveAddressActivity.this);
					builder.setMessage(R.string.receiver_info_CannotEmpty);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("name", name);
				data.putExtra("phone", phone);
				data.putExtra("address", address);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
