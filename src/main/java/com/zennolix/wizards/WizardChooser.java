package com.zennolix.wizards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.zennolix.R;

/**
 * Lets the user pick the kind (wizard) of a local SIP account. The result carries the chosen
 * wizard id as "ID" and hands back the account id given in Intent.EXTRA_UID, if any.
 */
public class WizardChooser extends SherlockListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.wizard_choose);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.wizard_names)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		result.putExtra("ID", getResources().getStringArray(R.array.wizard_ids)[position]);
		if (getIntent().hasExtra(Intent.EXTRA_UID)) {
			result.putExtra(Intent.EXTRA_UID, getIntent().getLongExtra(Intent.EXTRA_UID, -1));
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
