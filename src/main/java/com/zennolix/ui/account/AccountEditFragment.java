/*
 * A fragment created through a factory that puts the profile id into its arguments under the key
 * "id".
 */
package com.zennolix.ui.account;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

public class AccountEditFragment extends SherlockFragment {

    /**
     * A public no-argument constructor lets the framework recreate the fragment, after which the
     * id comes back from its arguments.
     */
    public AccountEditFragment() {
        // Intentionally blank
    }

    /**
     * Static factory method that follows standard convention
     */
    public static AccountEditFragment newInstance(long profileId) {
        AccountEditFragment fragment = new AccountEditFragment();
        Bundle args = new Bundle();
        args.putLong("id", profileId);
        fragment.setArguments(args);
        return fragment;
    }

}
