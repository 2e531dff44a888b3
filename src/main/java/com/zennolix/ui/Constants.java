package com.zennolix.ui;

/**
 * Holds shared bundle keys. FragmentOne.newInstance stores its argument under KEY_ARGS.
 */
public class Constants {

    /**
     * Bundle key for the argument passed into newInstance
     */
    public static final String KEY_ARGS = "args";

}
