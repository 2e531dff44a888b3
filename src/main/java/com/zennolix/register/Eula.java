/*
 * Loads the agreement from the raw eula resource into the text view under a title. The back arrow
 * and the system back key both go through onBackPressed.
 */
package com.zennolix.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.utils.RegisterUtils;

/**
 * Shows the end-user licence agreement. Leaving it goes back to Register with the phone number
 * that Register handed over in "regphonenumber".
 */
public class Eula extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before the content is set, so this
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.eula_title));
		((TextView) findViewById(R.id.textViewEulaContent))
				.setText(RegisterUtils.GetEula(getResources().openRawResource(R.raw.eula)));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// A new Register is started and this screen finished; if the extra was never given, null
		// is handed on.
		Intent intent = new Intent(this, Register.class);
		intent.putExtra("regphonenumber", getIntent().getStringExtra("regphonenumber"));
		startActivity(intent);
		finish();
	}
}
