/*
 * Title-bar screen that can appear over the lock screen and whose back image closes it.
 */
package com.zennolix.login;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.widgets.SwipeCaptchaView;

public class PersonCheckActivity extends SherlockFragmentActivity {
    SeekBar    mSeekBar;
    SwipeCaptchaView mSwipeCaptchaView;

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	  // These flags let the window show above the lock screen and dismiss a non-secure keyguard.
	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                  | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	// This must come before setContentView, or the framework throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_personcheck);
	TextView tv_title = (TextView)findViewById(R.id.tv_title);
	    tv_title.setText(getString(R.string.accounts));
	    ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
	    iv_back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    // The back image only finishes this screen, returning to whatever started it.
		    finish();
		}
	    });
    }
}
