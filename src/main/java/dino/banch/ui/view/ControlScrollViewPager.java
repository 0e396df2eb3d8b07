/*
 * A ViewPager whose swipe paging is turned off. Returning false from onInterceptTouchEvent lets
 * child views still get their touches, and returning false from onTouchEvent keeps drags from
 * moving pages.
 */
package dino.banch.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的ViewPager, 只能通过 setCurrentItem 切换页面 (主页面的tab)
 */
public class ControlScrollViewPager extends ViewPager {

    public ControlScrollViewPager(Context context) {
        super(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
