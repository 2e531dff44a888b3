/*
 * Hosts two top-up tabs, voucher code and online payment, in a ViewPager driven by a
 * SmartTabLayout strip. onCreate builds a FragmentPagerItemAdapter from the two titled fragment
 * classes, attaches it to the pager and links the tab strip to the pager.
 */
package com.zennolix.topup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.topup.fragment.OnlinePayFragment;
import com.zennolix.topup.fragment.VoucherCodeFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class TopUpNew extends SherlockFragmentActivity {

	private ViewPager mViewPager;
	
	/**
	 * Set only from onPageSelected, so each stays null until a selection event arrives for its
	 * position.
	 */
	private VoucherCodeFragment mCodeFragment;
	private OnlinePayFragment mOnlineFragment;
	
	private SmartTabLayout viewPagerTab;
	private FragmentPagerItemAdapter adapter;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);  
		 setContentView(R.layout.topup_card_new);
		 
		 ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		 iv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		//初始化FragmentPagerItemAdapter和FragmentPagerItems viewpager
	     mViewPager = (ViewPager) findViewById(R.id.pager);
	     // Page order follows the add calls: position 0 is VoucherCodeFragment and 1 is
	     // OnlinePayFragment, and the casts in onPageSelected depend on that order.
	     adapter = new FragmentPagerItemAdapter(
	        getSupportFragmentManager(), FragmentPagerItems.with(this)
				         .add(getString(R.string.TextView_TopUpCard_VoucherCode), VoucherCodeFragment.class)
				         .add(getString(R.string.TextView_TopUpCard_Online), OnlinePayFragment.class)
				         .create());
	     
	     viewPagerTab = (SmartTabLayout) findViewById(R.id.tabHost);
	     mViewPager.setAdapter(adapter);
	     viewPagerTab.setViewPager(mViewPager);
	     
	     // Registered on the tab strip, which passes the pager's events on; the scroll callbacks
	     // do nothing.
	     viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			 
			 public void onPageScrollStateChanged(int state) {}
			 
			 public void onPageSelected(int position) {
				 if (position == 0) {
					 mCodeFragment = (VoucherCodeFragment) adapter.getPage(position);
				 } else if (position == 1) {
					 mOnlineFragment = (OnlinePayFragment) adapter.getPage(position);
				 }
			   }
			});
	}
	
}
