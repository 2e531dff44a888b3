/*
 * Inflates the online-pay tab and makes its one button open TopUpTNGActivity. The payment itself
 * runs in that activity, not in this fragment.
 */
package com.zennolix.topup.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.zennolix.R;
import com.zennolix.topup.TopUpTNGActivity;

/**
 * The "online" tab of TopUpNew: pays a top-up online through the TNG e-wallet.
 */
public class OnlinePayFragment extends SherlockFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_online_pay, container, false);
        v.findViewById(R.id.btn_tng_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button belongs to this fragment's view, so the click can only come while the
                // fragment is attached.
                startActivity(new Intent(getActivity(), TopUpTNGActivity.class));
            }
        });
        return v;
    }
}
