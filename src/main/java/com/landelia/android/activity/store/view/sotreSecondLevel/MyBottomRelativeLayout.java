/*
 * A RelativeLayout that, when interception is switched on, takes vertical drags away from its
 * children. Whether it does depends on flags its owner sets: whether the child list is scrolled to
 * its top and whether this panel is open. ACTION_DOWN records the start y in yDown, and each
 * ACTION_MOVE is measured against it. A drag of more than 10 px in either direction decides
 * whether the gesture is taken. The flags are only as current as the last setter call, so the
 * owner must update them as the list scrolls and the panel opens or closes.
 */
package com.landelia.android.activity.store.view.sotreSecondLevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.landelia.android.utils.LogUtils;

public class MyBottomRelativeLayout extends RelativeLayout {

    private boolean isTop = false;      // 二级列表recyclerView是否滑动到顶部
    private boolean isOpen = false;     // 自定义当前是否已打开
    private boolean isIntercept = false;    // 自定义当前点击事件吃是否需要拦截
    public int yDown = 0;            // 触屏按下时y位置

    public MyBottomRelativeLayout(Context context) {
        this(context, null);
    }

    public MyBottomRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyBottomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsIntercept(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With interception off, every event goes to the default handling and yDown is not updated
        // either.
        if(!isIntercept)
            return super.onInterceptTouchEvent(ev);
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // A negative difference means the finger moved up. Example: yDown = 500 and the
                // current y = 485 give -15, which is past the -10 threshold, so the upward branch
                // runs.
                int whetherMove = (int) ev.getY() - yDown;
                if (whetherMove < -10) {    // 手指向上
                    LogUtils.e("ev", "手指向上" + isOpen);
                    // Moving up while the panel is closed is taken by this layout. Once the panel
                    // is open, the gesture is left to the child list.
                    if (isOpen) {
                        return super.onInterceptTouchEvent(ev);
                    } else {
                        return true;    // 拦截二级列表的recyclerView的手势
                    }
                } else if (whetherMove > 10) {
                    LogUtils.e("ev", "手指向下" + isTop);
                    // Moving down is taken only while the child list sits at its top; otherwise
                    // the list keeps scrolling.
                    if (isTop)
                        return true;
                    else
                        return super.onInterceptTouchEvent(ev);
                }
                // A move within ±10 px of the down position picks neither branch and falls through
                // to the default handling.
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                yDown = (int) ev.getY();
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
