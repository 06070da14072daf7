/*
 * Hosts the log-in and sign-up screens as two swipeable pages under a tab bar. The tabs are
 * created first, and the pager adapter sizes itself from the tab count, so the tabs must exist
 * before the adapter is set. Two listeners keep the pager and the tabs in step in both directions.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_sign_in.*

class SignInActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        // Set status bar color programmatically.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status is cleared and system bar drawing is enabled, since
            // statusBarColor has no effect otherwise; this API exists only from Lollipop on.
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }

        sign_in_tab_layout.addTab(sign_in_tab_layout.newTab().setText(getString(R.string.log_in)))
        sign_in_tab_layout.addTab(sign_in_tab_layout.newTab().setText(getString(R.string.sign_up)))

        sign_in_tab_layout.tabGravity = TabLayout.GRAVITY_FILL

        // The state adapter builds each page fresh from its position, so tab 0 gives
        // SignInFragment and tab 1 gives SignUpFragment.
        val adapter: PagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment? {
                var fragment: Fragment? = null
                when (position) {
                    0 -> fragment = SignInFragment()
                    1 -> fragment = SignUpFragment()
                }

                return fragment
            }

            override fun getCount(): Int {
                // The page count follows the tab count, 2 here, so getItem is only asked for
                // positions 0 and 1.
                return sign_in_tab_layout.tabCount
            }
        }

        sign_in_pager.adapter = adapter
        // Swiping the pager moves the tab indicator, and the tab listener below moves the pager
        // when a tab is tapped.
        sign_in_pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(sign_in_tab_layout))

        sign_in_tab_layout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                sign_in_pager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }
}
