/*
 * Hosts the app's main screen: a navigation drawer, a single fragment container, a floating action
 * button that opens the lift logger, and a bottom sheet. onCreate restores the strength-standards
 * choices, sets up the drawer, then either loads lift data or, in offline mode, shows the lift
 * analyzer. Each drawer pick goes through onNavigationItemSelected to displayView, which builds a
 * fragment from HttpClient's cached data and swaps it into the container. Network calls run on a
 * new thread, deliver results on the main thread, and are bound to the activity lifecycle. API
 * errors are routed by onApiError to the sign-in screen, the new-user wizard or an error dialog.
 */
package com.torvinix.android.symmetricstrength

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import angtrim.com.fivestarslibrary.FiveStarsDialog
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import okhttp3.Response
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import android.content.Context

/**
 * Drawer selections come back through the NavigationView listener this class implements. The Rx
 * lifecycle base class lets the bindToLifecycle calls below end subscriptions with the activity.
 */
class MainActivity
: RxAppCompatActivity(), NavigationView.OnNavigationItemSelectedListener
{
    // The last strength-standards options, kept across recreation through the Bundle. Null means
    // no choice has been stored, so displayView falls back to the lift data or to defaults.
    private var mStrengthStandardsUnitSystem: UnitSystem? = null
    private var mStrengthStandardsRoundToPosition: Int? = null
    private var mStrengthStandardsSex: Sex? = null
    private var mStrengthStandardsBodyweight: Double? = null
    private var mStrengthStandardsAge: Double? = null
    private var mStrengthStandardsClassification: StrengthClassification? = null
    // Comes from the MAIN_ACTIVITY_OFFLINE_MODE extra. It changes the drawer items, the first
    // screen shown and how Back behaves.
    private var isOfflineMode = false
    // The overlay added for the circular reveal. It stays attached until onResume removes it, so
    // it still covers the screen while LogLiftsActivity slides in.
    private var hiddenAnimationView: View? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Window features must be requested before any content is added, so these calls come ahead
        // of super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_ACTION_BAR)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
            window.allowReturnTransitionOverlap = true
            window.allowEnterTransitionOverlap = true
        }

        // super.onCreate restores any fragments that were showing before, so after recreation the
        // container may already hold one. loadLiftData checks for this.
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null)
        {
            mStrengthStandardsUnitSystem = savedInstanceState.getSerializable(KEY_STANDARDS_UNIT_SYSTEM) as UnitSystem?
            val savedRoundToPosition = savedInstanceState.getInt(KEY_STANDARDS_ROUND_TO_POSITION, -1)
            if (savedRoundToPosition != -1)
                mStrengthStandardsRoundToPosition = savedRoundToPosition
            mStrengthStandardsSex = savedInstanceState.getSerializable(KEY_STANDARDS_SEX) as Sex?
            val savedBodyweight: Double = savedInstanceState.getDouble(KEY_STANDARDS_BODYWEIGHT, -1.0)
            if (savedBodyweight != -1.0)
                mStrengthStandardsBodyweight = savedBodyweight
            val savedAge: Double = savedInstanceState.getDouble(KEY_STANDARDS_AGE, -1.0)
            if (savedAge != -1.0)
                mStrengthStandardsAge = savedAge
            mStrengthStandardsClassification = savedInstanceState.getSerializable(KEY_STANDARDS_CLASSIFICATION) as StrengthClassification?
        }

        // Runs before setUpNavigationDrawer and loadLiftData, which both read HttpClient state
        // later in this method.
        HttpClient.initClient(applicationContext)

        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Start with the bottom sheet hidden
        val bottomSheetBehavior = BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottom_sheet))
        // The behavior only accepts STATE_HIDDEN when hideable is set, so the order of these two
        // lines matters.
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        isOfflineMode = intent.getBooleanExtra(MAIN_ACTIVITY_OFFLINE_MODE, false)
        if (isOfflineMode)
        {
            // Offline, the items that need an account are hidden, the lift analyzer is shown, and
            // the log-out item is relabeled. Its handler in onNavigationItemSelected still logs
            // out and opens sign-in.
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_strength_analysis)?.isVisible = false
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_analyze_lifts)?.isVisible = true
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_strength_progress)?.isVisible = false
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_friends)?.isVisible = false
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_settings)?.isVisible = false
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_log_out)?.setTitle(getText(R.string.log_in))
        }

        // From Lollipop on, a tap plays a circular reveal over the lower part of the screen before
        // LogLiftsActivity starts. Older devices start it at once.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {

            // Disable button because we don't want the user to be able to tap this more than once
            findViewById<FloatingActionButton>(R.id.fab).isEnabled = false

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {

                // The overlay sits one step above the FAB in z order so it is drawn over it. It is
                // added to the coordinator layout with bottom gravity.
                val hiddenView = View(this)
                hiddenAnimationView = hiddenView
                hiddenView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
                hiddenView.visibility = View.INVISIBLE
                hiddenView.z = findViewById<FloatingActionButton>(R.id.fab).z + 1
                // Overlay height is the distance from the FAB's top to the bottom of the
                // coordinator, plus the FAB margin. For example, a height of 1800, a FAB y of 1600
                // and a margin of 48 give 248.
                val overlayHeight = findViewById<CoordinatorLayout>(R.id.main_coordinator_layout).height - findViewById<FloatingActionButton>(R.id.fab).y + resources.getDimension(R.dimen.fab_margin)
                val layoutParams = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, overlayHeight.toInt())
                layoutParams.gravity = Gravity.BOTTOM
                hiddenView.layoutParams = layoutParams
                findViewById<CoordinatorLayout>(R.id.main_coordinator_layout).addView(hiddenView)

                // The reveal centers on the FAB's horizontal middle and the overlay's vertical
                // middle. With centerX 600 and overlay height 400, centerY is 200 and the radius
                // is sqrt(600² + 200²) ≈ 632, the distance to the overlay's top-left corner.
                val centerX = findViewById<FloatingActionButton>(R.id.fab).x + ((findViewById<FloatingActionButton>(R.id.fab).width) / 2.0)
                val centerY = overlayHeight / 2
                val finalRadius = Math.sqrt(centerX * centerX + centerY * centerY)
                val circularReveal = ViewAnimationUtils.createCircularReveal(hiddenView, centerX.toInt(), centerY.toInt(), 0f, finalRadius.toFloat())
                circularReveal.duration = 200L

                // Fades the overlay from the accent color to the primary color. It has the same
                // duration and delay as the reveal, so both finish together.
                val changeColor = ObjectAnimator.ofArgb(hiddenView, "backgroundColor",
                        ContextCompat.getColor(this, R.color.colorAccent),
                        ContextCompat.getColor(this, R.color.colorPrimary))

                changeColor.duration = circularReveal.duration
                changeColor.interpolator = AccelerateInterpolator()
                changeColor.startDelay = circularReveal.startDelay

                val animSet = AnimatorSet()

                // Start activity once the circular reveal animation completes
                circularReveal.addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}
                    // The activity starts when the reveal ends. A cancelled reveal also ends, so it
                    // starts the activity too.
                    override fun onAnimationEnd(animation: Animator?) { startLogLiftsActivity() }
                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {}
                })

                hiddenView.visibility = View.VISIBLE
                // Both animators run at once. The overlay is made visible just before this,
                // because a reveal on an invisible view would show nothing.
                animSet.play(changeColor).with(circularReveal)
                animSet.start()

                // The FAB stays disabled and hidden until the user comes back. onResume re-enables
                // it but does not show it.
                findViewById<FloatingActionButton>(R.id.fab).hide()

            } else
            {
                startLogLiftsActivity()
            }
        }

        // The keyboard is hidden whenever the drawer opens, so it does not stay up over the
        // drawer.
        val toggle = object : ActionBarDrawerToggle(this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            override fun onDrawerOpened(drawerView: View?) {
                super.onDrawerOpened(drawerView)
                hideKeyboard(this@MainActivity)
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        // Fills the drawer header from whatever HttpClient holds now.
        // startStrengthAnalysisFragment calls this again once lift data has loaded.
        setUpNavigationDrawer()

        if (!isOfflineMode)
        {
            loadLiftData()
        }
        else
        {
            // displayView does not check the menu item, so it is checked here by hand.
            displayView(R.id.nav_analyze_lifts)
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_analyze_lifts)?.isChecked = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle?)
    {
        super.onSaveInstanceState(outState)
        outState?.putSerializable(KEY_STANDARDS_UNIT_SYSTEM, mStrengthStandardsUnitSystem)
        // Only non-null numbers are stored. The reads in onCreate treat a missing key as "no
        // choice".
        if (mStrengthStandardsRoundToPosition != null)
            outState?.putInt(KEY_STANDARDS_ROUND_TO_POSITION, mStrengthStandardsRoundToPosition as Int)
        outState?.putSerializable(KEY_STANDARDS_SEX, mStrengthStandardsSex)
        if (mStrengthStandardsBodyweight != null)
            outState?.putDouble(KEY_STANDARDS_BODYWEIGHT, mStrengthStandardsBodyweight as Double)
        if (mStrengthStandardsAge != null)
            outState?.putDouble(KEY_STANDARDS_AGE, mStrengthStandardsAge as Double)
        outState?.putSerializable(KEY_STANDARDS_CLASSIFICATION, mStrengthStandardsClassification)
    }

    override fun onBackPressed()
    {
        // Back first closes an open drawer. With an empty back stack it then returns to the home
        // screen for the current mode: strength analysis online, the lift analyzer offline. Only
        // when already on that screen does it fall through to the default behavior. For example,
        // an online user on Friends goes to analysis first, and a second Back leaves.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        else
        {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            // displayView uses replace without adding to the back stack, so the back stack is
            // normally empty and these checks decide what Back does.
            if (supportFragmentManager.backStackEntryCount < 1 && !isOfflineMode && currentFragment !is StrengthAnalysisFragment && currentFragment !is EmptyStrengthAnalysisFragment)
            {
                displayView(R.id.nav_strength_analysis)
                findViewById<NavigationView>(R.id.nav_view).setCheckedItem(R.id.nav_strength_analysis)
            }
            else if (supportFragmentManager.backStackEntryCount < 1 && isOfflineMode && currentFragment !is LogLiftsFragment)
            {
                displayView(R.id.nav_analyze_lifts)
                findViewById<NavigationView>(R.id.nav_view).setCheckedItem(R.id.nav_analyze_lifts)
            }
            else
            {
                super.onBackPressed()
            }
        }
    }

    override fun onAttachedToWindow()
    {
        super.onAttachedToWindow()
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // The FAB is only wanted on the analysis screen. It is hidden here for any other fragment
        // restored into the container.
        if (currentFragment !is StrengthAnalysisFragment)
            findViewById<FloatingActionButton>(R.id.fab).hide()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean
    {
        // Any destination other than analysis hides the FAB. Selecting analysis does not show it
        // here.
        if (item.itemId != R.id.nav_strength_analysis)
            findViewById<FloatingActionButton>(R.id.fab).hide()

        if (item.itemId == R.id.nav_log_out)
        {
            // The drawer is not closed in this branch, because startSignInActivity finishes this
            // activity.
            HttpClient.logOut()
            startSignInActivity()
        }
        else if (item.itemId == R.id.nav_strength_progress)
        {
            startStrengthProgressFragment()
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        else
        {
            // Ids that displayView does not know produce no fragment, so only the drawer closes.
            // Returning true keeps the item shown as selected.
            displayView(item.itemId)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        // A successful return from LogLiftsActivity, which was started with this request code,
        // reloads the lifts and asks for the "lifts logged" snackbar.
        if (requestCode == REQUEST_CODE_LOG_LIFTS && resultCode == RxAppCompatActivity.RESULT_OK)
        {
            loadLiftData(true)
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean
    {
        // A tap outside an expanded bottom sheet hides it. Screen coordinates are compared with
        // the sheet's visible rectangle. The event is still passed on, so the tap also reaches the
        // views under it.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN)
        {
            val bottomSheetBehavior = BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottom_sheet))
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            {
                val outRect = Rect()
                findViewById<NestedScrollView>(R.id.bottom_sheet).getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt()))
                {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /*
    |
    | PRIVATE HELPER FUNCTIONS
    |
     */

    private fun loadLiftData(displayLiftsLoggedMessage: Boolean = false)
    {
        // When the cached lifts are stale, a loading fragment is added only if the container is
        // empty, so a fragment restored after recreation is not covered. The lifts are then
        // fetched. When they are fresh and the container already holds a fragment, nothing
        // changes.
        if (HttpClient.liftsAreStale)
        {
            Log.d(TAG, "Lifts are stale. Starting strength analysis fragment...")

            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)

            if (fragment == null)
            {
                supportFragmentManager.beginTransaction().add(R.id.fragment_container, LoadingFragment()).commit()
            }

            // The work runs on a new thread and the result comes back on the main thread.
            // bindToLifecycle ends the subscription with the activity, so callbacks do not outlive
            // it.
            HttpClient.getLifts().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).bindToLifecycle(this).subscribe(object: Subscriber<Response>() {

                override fun onCompleted() { }
                override fun onError(e: Throwable) { onApiError(e) }
                // The Response itself is ignored. startStrengthAnalysisFragment reads
                // HttpClient.liftData instead.
                override fun onNext(r: Response) { startStrengthAnalysisFragment(displayLiftsLoggedMessage) }
            })
        }
        else if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null)
        {
            startStrengthAnalysisFragment(displayLiftsLoggedMessage)
        }
    }

    /**
     * Displays the chosen fragment
     *
     * @param menuItemId The ID of the MenuItem which the fragment corresponds with
     */
    private fun displayView(menuItemId: Int)
    {
        // Maps a drawer item id to a new fragment instance and replaces the container with it. No
        // back-stack entry is added.
        val fragment: Fragment? = when(menuItemId)
        {
            R.id.nav_strength_analysis ->
            {
                getAnalysisOrEmptyFragment()
            }
            R.id.nav_analyze_lifts ->
            {
                newLogLiftsFragmentInstance(true)
            }
            R.id.nav_friends ->
            {
                FriendListFragment()
            }
            R.id.nav_strength_standards ->
            {
                // Each option is chosen in this order: the user's last choice, then the loaded
                // lift data, then a fixed default. Age may stay null. Classification skips the
                // lift data and uses only the stored choice or its default.
                val unitSystem = mStrengthStandardsUnitSystem ?: HttpClient.liftData?.unitSystem ?: UnitSystem.Imperial
                // The position is the index of the rounding value in roundToChoices. With no lift
                // data, 5.0 is looked up, and if it is not in the list, indexOf gives -1 and
                // position 2 is used.
                val roundToPosition = mStrengthStandardsRoundToPosition ?: roundToChoices.indexOf(HttpClient.liftData?.roundTo ?: 5.0).run { if (this == -1) 2 else this }
                val sex = mStrengthStandardsSex ?: HttpClient.liftData?.sex ?: Sex.Male
                val bodyweight = mStrengthStandardsBodyweight ?: HttpClient.liftData?.bodyweight ?: 180.0
                val age = mStrengthStandardsAge ?: HttpClient.liftData?.age
                val classification = mStrengthStandardsClassification ?: StrengthClassification.Untrained

                newStrengthStandardsFragment(unitSystem, roundToPosition, sex, bodyweight, age, classification)
            }
            R.id.nav_one_rep_max_calculator ->
            {
                OneRepMaxCalculatorFragment()
            }
            R.id.nav_wilks_calculator ->
            {
                // The calculators use only the lift data and defaults, not the stored
                // strength-standards options. Bodyweight and age are passed as null when no data
                // is loaded.
                val unitSystem = HttpClient.liftData?.unitSystem ?: UnitSystem.Imperial
                val sex = HttpClient.liftData?.sex ?: Sex.Male
                val bodyweight = HttpClient.liftData?.bodyweight
                newWilksCalculatorFragmentInstance(unitSystem, sex, bodyweight)
            }
            R.id.nav_tdee_calculator ->
            {
                val unitSystem = HttpClient.liftData?.unitSystem ?: UnitSystem.Imperial
                val sex = HttpClient.liftData?.sex ?: Sex.Male
                val bodyweight = HttpClient.liftData?.bodyweight
                val age = HttpClient.liftData?.age
                newTDEECalculatorFragmentInstance(unitSystem, sex, bodyweight, age)
            }
            R.id.nav_ideal_body_weight_calculator ->
            {
                val unitSystem = HttpClient.liftData?.unitSystem ?: UnitSystem.Imperial
                val sex = HttpClient.liftData?.sex ?: Sex.Male
                newIdealBodyweightCalculatorFragmentInstance(unitSystem, sex)
            }
            R.id.nav_settings ->
            {
                SettingsFragment()
            }
            R.id.nav_help ->
            {
                HelpFragment()
            }
            else -> { null }
        }

        // A null fragment, from an unknown id, leaves the container unchanged.
        if (fragment != null)
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    private fun getAnalysisOrEmptyFragment(): Fragment
    {
        val liftData = HttpClient.liftData
        // With no lift data loaded, the empty-state analysis fragment is shown instead of the real
        // one.
        return if (liftData == null) newEmptyStrengthAnalysisFragment(StrengthAnalysisMode.User, null) else newStrengthAnalysisFragment(StrengthAnalysisMode.User, liftData)
    }

    private fun onApiError(e: Throwable)
    {
        // An incomplete profile sends the user to the wizard. A missing login sends them to
        // sign-in unless the intent turned that off. Any other error shows a dialog that cannot be
        // cancelled, and its OK button also leads to sign-in.
        if (e is NeedsWizardCompletionException)
        {
            startNewUserWizardActivity()
        }
        else if (e is NotLoggedInException)
        {
            // The extra defaults to true, so intents not built by newMainActivityIntent still lead
            // to sign-in. When it is false, nothing else happens here.
            val needsSignIn = intent.getBooleanExtra(MAIN_ACTIVITY_NEEDS_SIGN_IN, true)
            if (needsSignIn)
                startSignInActivity()
        }
        else
        {
            AlertDialog.Builder(this).setTitle(R.string.error_connection).setMessage(R.string.error_connection_message).setCancelable(false)
            .setPositiveButton(android.R.string.ok, { di, which -> startSignInActivity() }).show()

            Log.e(TAG, "Error: " + e)
        }
    }

    fun startSignInActivity()
    {
        // finish() removes this activity, so Back from sign-in does not return here.
        val i = Intent(this, SignInActivity::class.java)
        startActivity(i)
        finish()
    }

    fun startNewUserWizardActivity()
    {
        val i = Intent(this, NewUserWizardActivity::class.java)
        startActivity(i)
        finish()
    }

    private fun setUpNavigationDrawer()
    {
        // The header is child 0 of the NavigationView.
        val header: View = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

        // Set the gradient color based on the user's total strength score
        val liftData = HttpClient.liftData
        if (liftData != null)
        {
            // Builds a bottom-to-top gradient from the score color: fully opaque, then partly
            // transparent (alpha 170 of 255), then fully transparent. Without lift data, the
            // header keeps its layout background.
            val color = ContextCompat.getColor(this, strengthDarkColorId(liftData.totalScore))
            val gradientStart = Color.argb(170, Color.red(color), Color.green(color), Color.blue(color))
            val gradientEnd = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color))
            val gd = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(color, gradientStart, gradientEnd))
            gd.gradientType = GradientDrawable.LINEAR_GRADIENT
            header.findViewById<LinearLayout>(R.id.nav_header_layout).background = gd
        }

        // A cached username is used directly. Otherwise it is fetched, and a failed fetch is
        // ignored, so the header keeps its current text.
        if (!HttpClient.usernameIsStale)
        {
            header.findViewById<TextView>(R.id.nav_header_text).text = getString(R.string.nav_drawer_username, HttpClient.username)
        }
        else
        {
            HttpClient.getUsername().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).bindToLifecycle(this).subscribe(object: Subscriber<String?>() {

                override fun onCompleted() { }
                override fun onError(e: Throwable?) { }
                override fun onNext(username: String?) { header.findViewById<TextView>(R.id.nav_header_text).text = getString(R.string.nav_drawer_username, username) }
            })
        }
    }

    override fun onResume()
    {
        super.onResume()

        // Copied to a local value so the null check can smart-cast the mutable property. The
        // overlay from the FAB animation is removed once the user returns, and the field is
        // cleared so a later resume does nothing.
        val hiddenAnimationView: View? = hiddenAnimationView
        if (hiddenAnimationView != null)
        {
            findViewById<CoordinatorLayout>(R.id.main_coordinator_layout).removeView(hiddenAnimationView)
            this.hiddenAnimationView = null
        }

        // Re-enable button since we disabled it when onClick(...) was called
        findViewById<FloatingActionButton>(R.id.fab).isEnabled = true
    }

    fun startLogLiftsActivity()
    {
        val i = Intent(this, LogLiftsActivity::class.java)
        // Started for a result so onActivityResult can reload the lifts. overridePendingTransition
        // must follow startActivity directly to replace the default transition.
        startActivityForResult(i, REQUEST_CODE_LOG_LIFTS)
        overridePendingTransition(R.anim.slide_in_up, R.anim.nothing)
    }

    fun startStrengthAnalysisFragment(displayLiftsLoggedMessage: Boolean)
    {
        // Checks the analysis drawer item, replaces the container with the analysis or empty
        // fragment, and refreshes the drawer header with the newly loaded data.
        findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_strength_analysis)?.isChecked = true
        val fragment = getAnalysisOrEmptyFragment()
        // commitAllowingStateLoss is used because this runs from a network callback that can
        // arrive after the state has been saved, where a plain commit throws
        // IllegalStateException.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
        setUpNavigationDrawer()

        if (displayLiftsLoggedMessage)
        {
            Snackbar.make(findViewById<View>(R.id.main_coordinator_layout), R.string.lifts_logged_message, Snackbar.LENGTH_SHORT).show()
        }

        // Display five star rating dialog
        val dialog = FiveStarsDialog(this, "help@liftapp.example")
        // The rating library decides whether to show the dialog, based on the count passed to
        // showAfter. Force mode is off.
        dialog.setRateText(getString(R.string.rate_app_message))
        .setTitle(getString(R.string.rate_app_title))
        .setSupportEmail("help@liftapp.example")
        .setForceMode(false)
        .showAfter(15)
    }

    fun startStrengthProgressFragment()
    {
        // Uses cached past lifts when they are fresh. A null or empty array shows the empty
        // progress fragment.
        if (!HttpClient.pastLiftDataIsStale)
        {
            val pastLiftData = HttpClient.pastLiftData
            val fragment = if (pastLiftData != null && pastLiftData.isNotEmpty()) newStrengthProgressFragmentInstance(pastLiftData, StrengthAnalysisMode.User, false) else EmptyStrengthProgressFragment()
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        }
        else
        {
            // A failed fetch is logged and reported in a snackbar, shown only when the coordinator
            // layout can be found.
            HttpClient.getPastLifts(null).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).bindToLifecycle(this).subscribe(object : Subscriber<Array<LiftData>>() {

                override fun onCompleted() {}
                override fun onError(e: Throwable)
                {
                    Log.d(TAG, e.toString())
                    val view = findViewById<View>(R.id.main_coordinator_layout)
                    if (view != null)
                        Snackbar.make(view, getString(R.string.error_past_lifts), Snackbar.LENGTH_LONG).show()
                }

                override fun onNext(pastLiftData: Array<LiftData>)
                {
                    val fragment = if (pastLiftData.isEmpty()) EmptyStrengthProgressFragment() else newStrengthProgressFragmentInstance(pastLiftData, StrengthAnalysisMode.User, false)

                    // A commit after the state has been saved throws IllegalStateException. It is
                    // caught here, so the fragment is not shown in that case.
                    try
                    {
                        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
                    }
                    catch (e: IllegalStateException)
                    {

                    }
                }
            })
        }
    }

    fun setStrengthStandardsOptions(unitSystem: UnitSystem, roundToPosition: Int, sex: Sex, bodyweight: Double, age: Double?, strengthClassification: StrengthClassification)
    {
        // These values are read by displayView the next time Strength Standards opens, and saved
        // by onSaveInstanceState.
        mStrengthStandardsUnitSystem = unitSystem
        mStrengthStandardsRoundToPosition = roundToPosition
        mStrengthStandardsSex = sex
        mStrengthStandardsBodyweight = bodyweight
        mStrengthStandardsAge = age
        mStrengthStandardsClassification = strengthClassification
    }
}

/**
 * Request code matched in onActivityResult for LogLiftsActivity.
 */
const val REQUEST_CODE_LOG_LIFTS = 0
/**
 * Intent extra keys. onApiError reads the sign-in flag and onCreate reads the offline flag.
 */
const val MAIN_ACTIVITY_NEEDS_SIGN_IN = "com.torvinix.android.symmetricstrength.needs_sign_in"
const val MAIN_ACTIVITY_OFFLINE_MODE = "com.torvinix.android.symmetricstrength.offline_mode"

/**
 * Builds the intent that starts MainActivity with both extras that this class reads.
 */
fun newMainActivityIntent(packageContext: Context, needsSignIn: Boolean, offlineMode: Boolean): Intent {
    val intent = Intent(packageContext, MainActivity::class.java)
    intent.putExtra(MAIN_ACTIVITY_NEEDS_SIGN_IN, needsSignIn)
    intent.putExtra(MAIN_ACTIVITY_OFFLINE_MODE, offlineMode)
    return intent
}

/**
 * Log tag for this file, private to it.
 */
private val TAG = "MainActivity"

/**
 * Bundle keys for the strength-standards options, written in onSaveInstanceState and read back in
 * onCreate.
 */
const val KEY_STANDARDS_UNIT_SYSTEM = "standards_unit_system"
const val KEY_STANDARDS_ROUND_TO_POSITION = "standards_round_to_position"
const val KEY_STANDARDS_SEX = "standards_sex"
const val KEY_STANDARDS_BODYWEIGHT = "standards_bodyweight"
const val KEY_STANDARDS_AGE = "standards_age"
const val KEY_STANDARDS_CLASSIFICATION = "standards_classification"
