package com.alrovo.library;

/**
 * 这个文件是自动生成的 请勿手动修改~~
 */
public final class R {
    public static final class attr {
        public static final int layoutManager        = 2130772485;               //attr/layoutManager  

        public static final int spanCount            = 2130772486;               //attr/spanCount  

        public static final int reverseLayout        = 2130772487;               //attr/reverseLayout  

        public static final int stackFromEnd         = 2130772488;               //attr/stackFromEnd  

        public static final int isStickNav           = 2130772580;               //attr/isStickNav  

        public static final int stickOffset          = 2130772581;               //attr/stickOffset  
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame =
                2131427549;               //dimen/item_touch_helper_max_drag_scroll_per_frame   drag item 的最大可拖动距离
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131689496;               //id/item_touch_helper_previous_elevation  
        public static final int id_stickynavlayout_indicator         = 2131689491;               //id/id_stickynavlayout_indicator  
        public static final int id_stickynavlayout_innerscrollview   = 2131689492;               //id/id_stickynavlayout_innerscrollview  
        public static final int id_stickynavlayout_topview           = 2131689493;               //id/id_stickynavlayout_topview  
        public static final int id_stickynavlayout_viewpager         = 2131689494;               //id/id_stickynavlayout_viewpager  
    }

    public static final class string {
        public static final int app_name = 2131362873;               //string/app_name  
    }

    public static final class styleable {
        public static final int[] RecyclerView                    = {0x010100c4, // 0 android:orientation  
                0x010100f1, // 1 android:descendantFocusability  
                0x7f010205, // 2 layoutManager  
                0x7f010206, // 3 spanCount  
                0x7f010207, // 4 reverseLayout  
                0x7f010208, // 5 stackFromEnd  
                0x7f010209, // 6 fastScrollEnabled  
                0x7f01020a, // 7 fastScrollVerticalThumbDrawable  
                0x7f01020b, // 8 fastScrollVerticalTrackDrawable  
                0x7f01020c, // 9 fastScrollHorizontalThumbDrawable  
                0x7f01020d, // 10 fastScrollHorizontalTrackDrawable  
        };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation           = 0;
        public static final int RecyclerView_fastScrollEnabled             = 6;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable =
                9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable =
                10;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_layoutManager                  = 2;
        public static final int RecyclerView_reverseLayout                  = 4;
        public static final int RecyclerView_spanCount                      = 3;
        public static final int RecyclerView_stackFromEnd                   = 5;
        public static final int StickNavLayout_isStickNav                   = 0;
        public static final int StickNavLayout_stickOffset                  = 1;
        public static final int[] StickNavLayout                            = {0x7f010264, // 0 isStickNav  
                0x7f010265, // 1 stickOffset  
        };
    }
}
