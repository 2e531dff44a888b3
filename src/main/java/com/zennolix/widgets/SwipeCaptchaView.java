package com.zennolix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The swipe captcha of the person check screen.
 */
public class SwipeCaptchaView extends View {
    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
