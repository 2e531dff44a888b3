package com.zennolix.utils;

/**
 * Platform differences: the id of the action bar's home (up) item.
 */
public class Compatibility {

    public static int getHomeMenuId() {
        return android.R.id.home;
    }
}
