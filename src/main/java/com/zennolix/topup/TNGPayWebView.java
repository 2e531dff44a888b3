/*
 * Shows a payment page for a QR code inside a WebView and hands the app-scheme payment link to
 * whichever app can open it. onCreate reads the "content" and "orderid" extras, builds the page
 * URL from the fixed base, the QR code and a merchant callback parameter, and loads it. The
 * WebViewClient keeps every other navigation inside the view. The activity finishes in onPause, so
 * leaving it for the payment app closes the page. myHandler and sendCheckRequest share mOrderId: a
 * message with what 0 starts a thread that posts the order-query reply back with what 1.
 */
package com.zennolix.topup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.utils.Log;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;

import java.util.HashMap;
import java.util.Map;

public class TNGPayWebView extends SherlockFragmentActivity {
	private WebView webview;
	/**
	 * The QR code is appended right after "qrCode=" as given, with no URL encoding applied here.
	 */
	private final static String TNG_URL =  "https://omi.tng.asia/omi/omi.html?qrCode=";
	private final static String CALL_BACK =  "&merchantCallback=https://merchant.example/TNG/checkoutCallBack.action";
	/**
	 * Set in onCreate from the "orderid" extra and read later by sendCheckRequest on a background
	 * thread.
	 */
	private String mOrderId;
	private final static String TAG = SherlockFragmentActivity.class.getSimpleName();
	
	 @Override
	 protected void onCreate(@Nullable Bundle savedInstanceState) {    
		 // requestWindowFeature has to run before setContentView, or Android throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        super.onCreate(savedInstanceState);    
	        setContentView(R.layout.layout_webview);    
	        TextView title=(TextView)findViewById(R.id.tv_title);
	        title.setText("");
	    	ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
	    	iv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        String qrcode = getIntent().getStringExtra("content");
	        mOrderId = getIntent().getStringExtra("orderid");
	         
	        //确定要显示的WebView 默认显示网页的是一个系统的页面    
	        webview= (WebView) findViewById(R.id.wv_badatong);    
	        WebSettings webSettings = webview.getSettings();
	        webSettings.setJavaScriptEnabled(true);					//支持js
            webSettings.setAllowFileAccess(true);
            webSettings.setBuiltInZoomControls(true);				//放大缩小功能
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);	//不缓存
            webSettings.setDomStorageEnabled(true);	
            webSettings.setGeolocationEnabled(true);
             
            webview.setWebViewClient(new WebViewClient(){
            	@Override
            	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            		// URLs containing the scanToPay scheme go to an ACTION_VIEW intent; if no app
            		// takes it, startActivity throws and the URL is loaded in the view instead.
            		if (url.contains("tngmember://scanToPay")){
            			try {
            	            Uri uri = Uri.parse(url);
            	            Intent intent = new Intent( "android.intent.action.VIEW", uri );
            	            startActivity(intent);
            			}catch(Exception e){
            				webview.loadUrl(url);
            			}
            		}else{
            			webview.loadUrl(url);
            		}
            		// Returning true tells the WebView the app has dealt with the navigation,
            		// which is why the other URLs are loaded explicitly with loadUrl.
            		return true;
            	}
            });
             
            //读取SharePerence中的sessionID
	    	PreferencesWrapper sp = new PreferencesWrapper(this);
	    	String sessionid = sp.getPreferenceStringValue("sessionid");
	         
	      //更新WebView的方法  
           webview.loadUrl(TNG_URL + qrcode + CALL_BACK);
	    }
	    
	    /**
	     * Any pause ends this page, including the switch to the payment app or the screen turning
	     * off; coming back needs a fresh launch.
	     */
	    protected void onPause() {
    		super.onPause();
    		finish();
    	}
	    
	    protected void onResume() {
	    	super.onResume();
	    	
	    }
	    
	    /**
	    * QueryOrderInfo handler
	    */
		Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 runs the network call off the UI thread; the reply comes back with what 1
				// and lands in default.
				switch (msg.what) {
				case 0:
					// Send check Request
					new Thread(new Runnable() {
						public void run() {
							String res = sendCheckRequest();
							// Message
							Message msg = new Message();
							msg.what = 1;
							msg.obj = res;
							myHandler.sendMessage(msg);
						}
					}).start();
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Check Order Info send request to WebService
		 * @return the web service response
		 */
		private String sendCheckRequest() {
			// Read SessionID from SharePerence
			PreferencesWrapper sp = new PreferencesWrapper(this);
			// Builds the order-query form from a new transaction id, source "app", the stored
			// session id and mOrderId, then posts it as UTF-8 to the prefix and query path joined
			// by "/". The call blocks, so it has to run on a worker thread.
			String sessionid = sp.getPreferenceStringValue("sessionid");
			// Store request entity info
			Map<String, String> map = new HashMap<String, String>();
			// XMLRequest entity;
			map.put("transId", NetRequestUtils.GenerateTransId());
			map.put("source", "app");
			map.put("sessionId", sessionid);
			map.put("orderId", mOrderId);
			// Connection url
			String url_PreFix = this.getResources().getString(R.string.webservice_url_prefix);
			String url_TopUpCard = this.getResources().getString(R.string.webservice_queryOrder);
			// Send request
			String res = NetRequestUtils.sendPostRequest(url_PreFix + "/"
					+ url_TopUpCard, map, "utf-8");
			// Logs the raw reply at error level under a fixed tag.
			Log.e("http----sendCheckRequest", res);
			// Return
			return res;
		}
	     
}
