/*
 * LinearLayoutManager whose canScrollVertically returns false, so the RecyclerView does not scroll
 * vertically.
 */
package com.torvinix.android.symmetricstrength

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

class NonScrollableLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun canScrollVertically() = false
}
