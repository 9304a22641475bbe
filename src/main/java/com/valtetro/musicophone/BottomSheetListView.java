package com.valtetro.musicophone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class BottomSheetListView extends ListView {
    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every touch sends the whole gesture through onTouchEvent below, not to the
        // rows.
        return true;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int firstVisibleItem = getFirstVisiblePosition();
        int count =  getChildCount();
        boolean enabled =  false;

        // With no children enabled stays false, so the parent may still take the gesture.
        if (count > 0)
        {
            // the list is scrolled away from its top
            enabled = firstVisibleItem != 0 || (getChildAt(0).getTop() != 0) ;
            if (enabled)
            {
                int lastVisibleItem  = getLastVisiblePosition();
                int childCount = getChildCount();

            }
            // keep the parent from taking over the touch while the list can still scroll up
            if (enabled)
            {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(event);
    }

}
