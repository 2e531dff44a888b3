/*
 * Shows the online store in a WebView and signs the user in when credentials are stored.
 * onCreateView reads the session id, phone number and country code from preferences; when both
 * session id and phone are non-empty it POSTs a login form to the store's login page, otherwise it
 * loads the public index page. The root view is cached, so the page is requested only the first
 * time the view is built.
 */
package com.zennolix.ui.onlinestore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zennolix.R;
import com.zennolix.utils.PreferencesWrapper;

public class StoreFragment extends SherlockFragment {
	View mRootView;
	private WebView mStoreWebview;
	/**
	 * Paths appended to the configured store host: the login path is POSTed to, the index path
	 * loaded with GET.
	 */
	private String loginUrlcontent= "/wemall/wemall_login.htm";
	private String noLoginUrlcontent= "/wemall/wap/index.htm";
	
	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
		if(mRootView!=null){
			return mRootView;
		}
		mRootView = inflater.inflate(R.layout.online_store, container, false);
		mStoreWebview = (WebView) mRootView.findViewById(R.id.wv_store);
		  WebSettings webSettings = mStoreWebview.getSettings();  
		  webSettings.setJavaScriptEnabled(true);
		  webSettings.setAllowFileAccess(true);
		  webSettings.setBuiltInZoomControls(true);
		  // Each load goes to the network instead of the cache, so store pages are not shown
		  // stale.
		  webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		  webSettings.setDomStorageEnabled(true); 
		  webSettings.setGeolocationEnabled(true);
	      mStoreWebview.setWebChromeClient(new WebChromeClient());
	      PreferencesWrapper prefs = new PreferencesWrapper(getActivity());
	      String sessionId = prefs.getPreferenceStringValue("sessionid");
	      String phone = prefs.getPreferenceStringValue("phonenumber");
	      String countrycode = prefs.getPreferenceStringValue("countrycode");
	      // the store's host is a setting (R.string.store_url_prefix)
	      String store = getString(R.string.store_url_prefix);
	      // Logged-in users are signed into the store with their session id, sent in the POST body
	      // rather than the URL, so it stays out of the URL's logs and history
	      if(!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(phone)){	    	  
	    	  // Country code and phone are joined with no separator, so "44" and "7000" give
	    	  // username=447000; the session id is sent in the password field.
	    	  mStoreWebview.postUrl(store + loginUrlcontent, ("username=" + countrycode+phone +
	    	  "&password=" + sessionId + "&login_type=1").getBytes());
	      }else{
	    	  mStoreWebview.loadUrl(store + noLoginUrlcontent);
	      }
		return mRootView;
    }
}
