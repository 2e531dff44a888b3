/*
 * Builds its view in code as one centred TextView. With no arguments the text stays empty, and a
 * bundle without the key sets null text, which shows as empty.
 */
package com.zennolix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A page that shows the text handed to it under Constants.KEY_ARGS.
 */
public class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		if (getArguments() != null) {
			text.setText(getArguments().getString(Constants.KEY_ARGS));
		}
		return text;
	}
}
