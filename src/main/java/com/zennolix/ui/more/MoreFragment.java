/*
 * Shows a grid of menu entries on the app's "more" screen and opens the screen each entry stands
 * for when it is tapped. Which entries appear depends on the host SipHome's mRoleResponse: when it
 * is present and isdianyuan() is true, the 12-entry adminMenus list is shown, otherwise the
 * 10-entry normalMenus list. onCreateView builds the view once and fills showMenus, the list
 * handed to MoreAdapter, and updateMeuns later refills that same list when the role changes. The
 * code assumes its activity is a SipHome, since the role lookups, the back button and one menu
 * entry all cast getActivity() to it.
 */
package com.zennolix.ui.more;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.bundles.BundleGroupsActivity;
import com.zennolix.feedback.Feedback;
import com.zennolix.historysearch.HistorySearch;
import com.zennolix.login.Login;
import com.zennolix.register.Register;
import com.zennolix.rewards.Rewards;
import com.zennolix.topup.TopUpChooseActivity;
import com.zennolix.ui.SipHome;
import com.zennolix.ui.account.AccountInfo;
import com.zennolix.ui.account.BundleTransferActivity;
import com.zennolix.ui.account.TransferAccountsActivity;
import com.zennolix.ui.did.DidNumberRentActivity;
import com.zennolix.ui.entity.ButtomItem;
import com.zennolix.ui.market.GiftMarketActivity;
import com.zennolix.ui.market.OrderManagementActivity;
import com.zennolix.ui.more.adapter.MoreAdapter;
import com.zennolix.ui.onlinestore.StoreActivity;
import com.zennolix.widgets.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreFragment extends Fragment {
	/**
	 * Inflated root view, kept so that later onCreateView calls reuse it instead of inflating
	 * again.
	 */
	private View v;
	private MyGridView gv_more;
	private MoreAdapter mAdapter;
	/**
	 * Grid order follows list order here; this list differs from normalMenus only by
	 * transferBundleMenu and transferAccountsMenu.
	 */
	private List<ButtomItem> adminMenus = new ArrayList<ButtomItem>(Arrays.asList(new ButtomItem[] {
			ButtomItem.topupcardMenu, ButtomItem.bundleMenu,
			ButtomItem.historyMenu, ButtomItem.rewardsMenu,
			ButtomItem.didNumberRentMenu, ButtomItem.hotLineMenu,
			ButtomItem.transferBundleMenu, ButtomItem.transferAccountsMenu,
			ButtomItem.storeMenu, ButtomItem.giftMarketMenu,
			ButtomItem.orderManagementMenu, ButtomItem.feedbackMenu }));
	private List<ButtomItem> normalMenus = new ArrayList<ButtomItem>(Arrays.asList(new ButtomItem[] {
			ButtomItem.topupcardMenu, ButtomItem.bundleMenu,
			ButtomItem.historyMenu, ButtomItem.rewardsMenu,
			ButtomItem.didNumberRentMenu, ButtomItem.hotLineMenu,
			ButtomItem.storeMenu, ButtomItem.giftMarketMenu,
			ButtomItem.orderManagementMenu, ButtomItem.feedbackMenu }));
	/**
	 * The list actually bound to the adapter; it is cleared and refilled in place, so click
	 * positions index the entries currently displayed.
	 */
	private List<ButtomItem> showMenus = new ArrayList<ButtomItem>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Returning the cached view skips re-reading the role, so after the first build the shown
		// entries change only through updateMeuns.
		if (v != null) {
			return v;
		}
		v = inflater.inflate(R.layout.fragment_more, container, false);
		((TextView) v.findViewById(R.id.tv_title)).setText(getString(R.string.more));
		((ImageView) v.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((SipHome) getActivity()).showMenu();
				
			}
		});
		
		// Staff accounts get the extra transfer entries
		showMenus.clear();
		if(((SipHome) getActivity()).mRoleResponse != null
				&& ((SipHome) getActivity()).mRoleResponse.isdianyuan()) {
			showMenus.addAll(adminMenus);
		} else {
			showMenus.addAll(normalMenus);
		}
		
		// The adapter receives showMenus itself, which is what lets updateMeuns change entries by
		// editing that list and calling notifyDataSetChanged.
		mAdapter = new MoreAdapter(getActivity(), showMenus);
		gv_more = (MyGridView) v.findViewById(R.id.gv_more);
		gv_more.setAdapter(mAdapter);
		gv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dispatch goes on the item's type code, not its position, so reordering the lists
				// doesn't change what an entry opens; tapping position 0 reads showMenus.get(0),
				// topupcardMenu in both lists, and its type picks the branch. A type code with no
				// case here, such as 9, does nothing.
				switch (showMenus.get(position).type) {
				case 6:
					Intent intent = new Intent(getActivity(), Register.class);
					startActivity(intent);
					break;
				case 7:
					Intent loginIntent = new Intent(getActivity(), Login.class);
					startActivity(loginIntent);
					break;
				case 8:
					Intent topupcardIntent = new Intent(getActivity(), TopUpChooseActivity.class);
					startActivity(topupcardIntent);
					break;
				case 10:
					Intent bundleIntent = new Intent(getActivity(), BundleGroupsActivity.class);
					startActivity(bundleIntent);
					break;
				case 11:
					Intent historyIntent = new Intent(getActivity(), HistorySearch.class);
					startActivity(historyIntent);
					break;
				case 12:
					Intent accountInfoIntent = new Intent(getActivity(), AccountInfo.class);
					startActivity(accountInfoIntent);
					break;
				case 13:
					Intent feedbackIntent = new Intent(getActivity(), Feedback.class);
					startActivity(feedbackIntent);
					break;
				case 14:
					Intent rewardsIntent = new Intent(getActivity(), Rewards.class);
					startActivity(rewardsIntent);
					break;
				case 15:
					Intent storeIntent = new Intent(getActivity(), StoreActivity.class);
					startActivity(storeIntent);
					break;
				case 16:
					Intent transferAccountsIntent = new Intent(
							getActivity(), TransferAccountsActivity.class);
					// The host's role object goes along as the "role" extra, so it must be a type
					// an Intent extra can carry.
					transferAccountsIntent.putExtra("role", ((SipHome) getActivity()).mRoleResponse);
					startActivity(transferAccountsIntent);
					break;
				case 17:
					Intent bundleTransferIntent = new Intent(
							getActivity(), BundleTransferActivity.class);
					startActivity(bundleTransferIntent);
					break;
				case 18:
					Intent didIntent = new Intent(
							getActivity(), DidNumberRentActivity.class);
					startActivity(didIntent);
					break;
				case 19:
					Intent giftIntent = new Intent(
							getActivity(), GiftMarketActivity.class);
					startActivity(giftIntent);
					break;
				case 20:
					Intent orderIntent = new Intent(
							getActivity(), OrderManagementActivity.class);
					startActivity(orderIntent);
					break;
				case 21:
					((SipHome) getActivity()).mDialpadFragment.placeCallOnline();
					break;
				default:
					break;
				}
			}
		});
		
		return v;
	}
	
	public void updateMeuns() {
		// Without an attached activity there is no role to read, so the call does nothing.
		if(getActivity() != null) {
			showMenus.clear();
			if(((SipHome) getActivity()).mRoleResponse != null
					&& ((SipHome) getActivity()).mRoleResponse.isdianyuan()) {
				showMenus.addAll(adminMenus);
			} else {
				showMenus.addAll(normalMenus);
			}
			
			// An existing adapter already holds showMenus, so notifying it is enough; otherwise a
			// new one is bound to gv_more, which onCreateView must already have set.
			if(mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new MoreAdapter(getActivity(), showMenus);
				gv_more.setAdapter(mAdapter);
			}
		}
	}
}
