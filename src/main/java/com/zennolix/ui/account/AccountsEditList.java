/*
 * Hosts the accounts screen layout. When no session id is stored in preferences, it opens the
 * login screen and closes itself. With a session, a true isFromDid launch extra makes it show a
 * dialog whose confirm button dismisses the dialog and opens the permission page through
 * PermissionPageUtils. A static reference to the most recently created instance lets other code
 * reach it.
 */
package com.zennolix.ui.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.utils.Compatibility;
import com.zennolix.utils.PermissionPageUtils;
import com.zennolix.utils.PreferencesWrapper;

public class AccountsEditList extends SherlockFragmentActivity {
	/**
	 * Set in onCreate to the latest created instance. This class never clears it.
	 */
	private static AccountsEditList instance = null;
	
	/**
	 * Created with the activity during construction and used once in onCreate to build the
	 * permission dialog.
	 */
	public CustomDialog.Builder builder = new CustomDialog.Builder(this);
	
	public static AccountsEditList getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this; 		  
	    // Android requires window features to be requested before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accounts_view);
		String sessionid = new PreferencesWrapper(this).getPreferenceStringValue("sessionid");
		// A null or empty session id counts as logged out. Calling finish removes this screen, so
		// going back from Login does not return here.
		if (sessionid == null || "".equals(sessionid)) {
		    Intent intent = new Intent(AccountsEditList.this, Login.class);
		    startActivity(intent);
		    finish(); 
		}else{
			boolean isFromDid = getIntent().getBooleanExtra("isFromDid", false);
			if(isFromDid){
				builder.setMessage(R.string.Success_permissions_Tips);
				builder.setTitle(R.string.title_alert);
		        builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                                dialog.dismiss();
									new PermissionPageUtils(AccountsEditList.this).jumpPermissionPage();
		                        }
		                });
		        
		        builder.setNegativeButton(R.string.Common_Text_Cancel, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialogInterface, int i) {
		                        	dialogInterface.dismiss();
		                        }
		                });
				builder.create().show();
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Only the home id from Compatibility is handled. Any other item returns false, reporting
		// it as unhandled.
		if (item.getItemId() == Compatibility.getHomeMenuId()) {
		    	finish();
				result = true;
		}
		return result;
	}
}
