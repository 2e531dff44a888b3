// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served): a view shown below the content while pulling up.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
    android.view.View getView();

    void showState(String text);
}
