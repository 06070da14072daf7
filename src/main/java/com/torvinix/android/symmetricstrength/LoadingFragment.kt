/*
 * Supplies a placeholder screen: an indeterminate progress spinner centred in an otherwise empty
 * frame.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Shown by MainActivity while the lifts load: a spinner in the middle of the screen.
 */
class LoadingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is built in code, not inflated; WRAP_CONTENT with CENTER gravity keeps the
        // spinner at its natural size in the middle.
        val layout = FrameLayout(context)
        layout.addView(ProgressBar(context), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        return layout
    }
}
