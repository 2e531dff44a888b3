/*
 * Describes one bottom or menu item by its drawable resource ids, an integer type code and an
 * optional title, and keeps a fixed set of shared instances as static fields. The title-bearing
 * instances read their text through MyApplication.getmInstance().getString when the class is first
 * loaded, so the application instance must already exist before any code touches this class.
 */
package com.zennolix.ui.entity;

import com.zennolix.R;
import com.zennolix.register.MyApplication;

public class ButtomItem {

    public int icon;
    /**
     * Stays 0 for items built without a selected icon.
     */
    public int selectIcon;
    /**
     * Identifies the item. Callers can tell items apart by this code, since icons or titles may be
     * absent.
     */
    public int type;
    /**
     * Stays null for the icon-only constructors.
     */
    public String title;

    /**
     * Fields this constructor does not set keep Java defaults: 0 for selectIcon and null for
     * title.
     */
    public ButtomItem(int icon, int type) {
        this.icon = icon;
        this.type = type;
    }

    public ButtomItem(int icon, int selectIcon, int type) {
        this.icon = icon;
        this.type = type;
        this.selectIcon = selectIcon;
    }

    /**
     * Builds a text-only item whose icon and selectIcon stay 0.
     */
    public ButtomItem(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public ButtomItem(int icon, int type, String title) {
        this.icon = icon;
        this.type = type;
        this.title = title;
    }

    /**
     * These instances are public, static and mutable, so a change to one field is seen by every
     * user of that instance.
     */
    public static ButtomItem accountMenu = new ButtomItem(R.drawable.item_contact, R.drawable.ic_menu_account_list_selected, 0);
    public static ButtomItem bounsMenu = new ButtomItem(R.drawable.item_bouns_xml, R.drawable.item_bouns_pressed, 1);
    public static ButtomItem contactMenu = new ButtomItem(R.drawable.item_switch_txt, R.drawable.ic_menu_switch_txt_selected, 2);
    public static ButtomItem overflowMenu = new ButtomItem(R.drawable.item_overflow, R.drawable.ic_menu_overflow_selected, 3);
    public static ButtomItem dialpadMenu = new ButtomItem(R.drawable.item_dialpad, R.drawable.ic_ab_dialpad_selected, 4);
    public static ButtomItem trashMenu = new ButtomItem(R.drawable.item_delete, R.drawable.ic_ab_trash_dark, 5);
    /**
     * Shares type 1 with bounsMenu, so a lookup by type alone cannot tell these two apart.
     */
    public static ButtomItem newsMenu = new ButtomItem(R.drawable.item_news, R.drawable.ic_menu_news_selected, 1);
    /**
     * The title is resolved once, at class load, so it reflects the locale active at that moment.
     */
    public static ButtomItem registerMenu = new ButtomItem(6, MyApplication.getmInstance().getString(R.string.menu_register));
    public static ButtomItem loginMenu = new ButtomItem(7, MyApplication.getmInstance().getString(R.string.menu_login));


    /**
     * Type codes from here on skip 9 and 12.
     */
    public static ButtomItem topupcardMenu = new ButtomItem(R.drawable.icon_topup, 8, MyApplication.getmInstance().getString(R.string.menu_topupcard));
    public static ButtomItem bundleMenu = new ButtomItem(R.drawable.icon_bundle, 10, MyApplication.getmInstance().getString(R.string.menu_bundle));
    public static ButtomItem historyMenu = new ButtomItem(R.drawable.menu_history, 11, MyApplication.getmInstance().getString(R.string.menu_historysearch));
    public static ButtomItem feedbackMenu = new ButtomItem(13, MyApplication.getmInstance().getString(R.string.menu_feedback));
    public static ButtomItem rewardsMenu = new ButtomItem(R.drawable.hi5_rewards, 14, MyApplication.getmInstance().getString(R.string.rewards));
    public static ButtomItem storeMenu = new ButtomItem(15, MyApplication.getmInstance().getString(R.string.store));
    public static ButtomItem transferAccountsMenu = new ButtomItem(R.drawable.credit_transfer, 16, MyApplication.getmInstance().getString(R.string.transfer_accountsMenu));
    public static ButtomItem transferBundleMenu = new ButtomItem(R.drawable.bundle_transfer, 17, MyApplication.getmInstance().getString(R.string.bundle_transfer));
    public static ButtomItem didNumberRentMenu = new ButtomItem(R.drawable.did_number_rent, 18, MyApplication.getmInstance().getString(R.string.did_number_rent));
    public static ButtomItem giftMarketMenu = new ButtomItem(R.drawable.gift_market, 19, MyApplication.getmInstance().getString(R.string.gift_markets));
    public static ButtomItem orderManagementMenu = new ButtomItem(R.drawable.order_management, 20, MyApplication.getmInstance().getString(R.string.order_management));
    public static ButtomItem hotLineMenu = new ButtomItem(R.drawable.hotline, 21, MyApplication.getmInstance().getString(R.string.hot_line));

}
