// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served): the classic text header.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassicsHeader extends TextView {
    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_LOADING = "Loading...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refreshed";
    public static String REFRESH_HEADER_FAILED = "Refresh failed";
    /** Date format of the "last updated" time shown under the state. */
    public static String REFRESH_HEADER_LASTTIME = "M-d HH:mm";

    private Date mLastTime;

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    /** Shows the state, under it the time of the last finished refresh. */
    public void showState(String text) {
        if (REFRESH_HEADER_FINISH.equals(text)) {
            mLastTime = new Date();
        }
        setText(mLastTime == null ? text
                : text + "\n" + new SimpleDateFormat(REFRESH_HEADER_LASTTIME).format(mLastTime));
    }
}
