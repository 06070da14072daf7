/*
 * Turns off touch paging: returning false from both handlers means the pager neither takes touches
 * from its pages nor scrolls itself, so only code moves it.
 */
package com.torvinix.android.symmetricstrength

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A ViewPager that the user cannot swipe: pages change only from code.
 */
class NonSwipeableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = false

    override fun onTouchEvent(event: MotionEvent): Boolean = false
}
