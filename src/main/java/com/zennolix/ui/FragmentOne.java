/*
 * A fragment factory that stores a caller-supplied string in the arguments bundle under the shared
 * args key.
 */
package com.zennolix.ui;

import android.os.Bundle;

public class FragmentOne extends BaseFragment {

    public static FragmentOne newInstance(String args) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_ARGS, args);

        FragmentOne fragment = new FragmentOne();
        fragment.setArguments(bundle);

        return fragment;
    }
}
