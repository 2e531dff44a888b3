/*
 * Shows the activity_test_message layout and nothing else; it keeps no state and sets no
 * listeners.
 */
package com.zennolix.message;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;

public class TestMessageActivity extends SherlockFragmentActivity{

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_message);
	}

}
