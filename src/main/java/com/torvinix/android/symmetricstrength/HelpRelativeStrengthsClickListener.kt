/*
 * Puts the relative-strengths help text into the bottom sheet when clicked and expands the sheet.
 * If the text view is null, the text is left alone.
 */
package com.torvinix.android.symmetricstrength

import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.TextView

class HelpRelativeStrengthsClickListener(private val bottomSheetText: TextView?, private val bottomSheetBehavior: BottomSheetBehavior<*>) : View.OnClickListener {

    override fun onClick(view: View) {
        bottomSheetText?.setText(R.string.help_relative_strengths)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
