/*
 * Shows the static rewards_back layout under a rewards title; the back arrow closes the screen,
 * and there is no data or network code.
 */
package com.zennolix.rewards;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;

public class RewardsBack extends SherlockFragmentActivity { 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rewards_back);
		
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.rewards));
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
