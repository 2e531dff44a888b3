package com.zennolix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A contact badge that opens the contact assigned to it, and is its own image view.
 */
public class QuickContactBadge extends android.widget.QuickContactBadge {

	public QuickContactBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView getImageView() {
		return this;
	}
}
