/*
 * Shows StoreFragment in store_container under a title bar whose back icon finishes the screen.
 */
package com.zennolix.ui.onlinestore;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;

/**
 * The online store page (StoreFragment) under a title bar.
 */
public class StoreActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.store);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// On recreation the fragment manager restores the existing StoreFragment, so adding it
		// only on a fresh start avoids a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.store_container, new StoreFragment()).commit();
		}
	}
}
