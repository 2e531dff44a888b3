package com.zennolix.widgets;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.actionbarsherlock.app.SherlockListFragment;

/**
 * List fragment fed by a Cursor loader. Subclasses create the loader and take each new cursor in
 * changeCursor; the list is shown again once a cursor has been loaded. Works with a custom content
 * view, which the support ListFragment's own setListShown refuses.
 */
public abstract class CSSListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/** Hands the loaded cursor (or null when the loader is reset) to the list's adapter. */
	public abstract void changeCursor(Cursor c);

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		changeCursor(data);
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		changeCursor(null);
	}

	@Override
	public void setListShown(boolean shown) {
		if (getView() != null) {
			getListView().setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
