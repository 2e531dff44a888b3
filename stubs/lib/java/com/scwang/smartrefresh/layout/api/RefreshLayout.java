// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry): the layout as its listeners
// are handed it; the app's listeners call nothing on it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
