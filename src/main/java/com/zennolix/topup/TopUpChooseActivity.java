package com.zennolix.topup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;

/**
 * Chooses how to top up: a voucher card, the TNG e-wallet, or the tabbed voucher / online page.
 * The top-up screens finish it through getInstance() once a top-up is done.
 */
public class TopUpChooseActivity extends SherlockFragmentActivity {
	private static TopUpChooseActivity instance = null;

	public static TopUpChooseActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_topup_choose);
		instance = this;
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.TopUpCard));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		open(R.id.tv_topup_voucher, TopUpCard.class);
		open(R.id.tv_topup_tng, TopUpTNGActivity.class);
		open(R.id.tv_topup_more, TopUpNew.class);
	}

	private void open(int id, final Class<?> target) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TopUpChooseActivity.this, target));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
