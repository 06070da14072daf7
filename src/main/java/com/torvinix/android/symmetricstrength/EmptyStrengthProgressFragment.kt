package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Empty content fragment to show the user when there is no strength progress to display.
 */
class EmptyStrengthProgressFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_strength_progress_empty, container, false)
        // Shows the layout as is. It reads no arguments and sets no listeners.
        return v
    }
}
