/*
 * Shows an HTML string, passed in the launching intent's "content" extra, in a WebView under a
 * blank title bar whose back icon closes the screen. The settings are applied first and the markup
 * is loaded last.
 */
package com.zennolix.badatong;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;

public class PayWebView extends SherlockFragmentActivity {

	private WebView webview;

	private static final String TAG = "SherlockFragmentActivity";

	Handler myHandler = new Handler();
	@Override
	protected void onCreate(@Nullable
							Bundle savedInstanceState) {

			// Window features must be requested before any content is set, so this call has to
			// come ahead of setContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_webview);
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText("");

			ImageView iv_back = (ImageView) findViewById(R.id.iv_back);

			iv_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			// The extra carries the page markup itself, not an address, and is handed to loadData
			// as UTF-8 text/html.
			String content = getIntent().getStringExtra("content");

			webview = (WebView) findViewById(R.id.wv_badatong);

			//系统设置
			WebSettings webSettings = webview.getSettings();

			//设置WebView属性,能够执行Javascript脚本
			webSettings.setJavaScriptEnabled(true);
			//设置可以访问文件
			webSettings.setAllowFileAccess(true);
			//设置支持缩放
			webSettings.setBuiltInZoomControls(true);
			//设置缓冲
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			//允许使用DomStorage
			webSettings.setDomStorageEnabled(true);
			//允许使用地理位置
			webSettings.setGeolocationEnabled(true);

			//加载需要显示的网页
			webview.loadData(content,"text/html","UTF-8");
	}
}
