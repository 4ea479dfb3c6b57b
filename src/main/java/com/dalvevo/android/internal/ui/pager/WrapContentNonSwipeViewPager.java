/*
 * ViewPager that refuses all touch input, so pages change only through calls such as
 * setCurrentItem. It sets its height to that of its tallest child.
 */
package com.dalvevo.android.internal.ui.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that only the code turns (no swipe), as high as its tallest page.
 */
public class WrapContentNonSwipeViewPager extends ViewPager {

    public WrapContentNonSwipeViewPager(Context context) {
        super(context);
    }

    public WrapContentNonSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified height lets each child report its natural height; for example, pages
            // of 200 and 350 px make the pager 350 px tall.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With no children, or only zero-height ones, the parent's own height spec is used
        // unchanged.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
