/*
 * Shows and edits two account privacy settings, whether lifter stats are shared and whether age
 * and bodyweight are hidden, using data held by HttpClient. When the view is built, cached
 * settings fill the switches directly; otherwise, or on pull-to-refresh, loadSettings fetches
 * them. Switch or row clicks go through two small handlers that read the switches' new state and
 * work out the previous state, and updateSettings sends the new pair. If sending fails, the old
 * pair is restored. Requests run on a new thread, deliver results on the main thread and are bound
 * to the fragment's lifecycle.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle.components.support.RxFragment
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.fragment_settings.view.*
import okhttp3.Response
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SettingsFragment : RxFragment(),
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Root view set in onCreateView; every other method reads it, so none may run before the view
     * is created.
     */
    private lateinit var v: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        v = inflater.inflate(R.layout.fragment_settings, container, false)

        v.settings_swipe_layout.setOnRefreshListener(this)

        // A stale flag forces a network load. Otherwise the cached settingsData is shown at once,
        // and nothing is shown if it is null.
        if (HttpClient.settingsAreStale) {
            loadSettings()
        } else {
            val settingsData: SettingsData? = HttpClient.settingsData

            if (settingsData != null) {
                v.settings_share_lifter_stats_switch.isChecked = settingsData.makePublic
                v.settings_hide_age_and_bodyweight_switch.isChecked = settingsData.hideWeight
                // Set by hand here because the checked-change listener that normally drives this
                // row is only installed further down.
                v.settings_hide_age_and_bodyweight_layout.visibility = if (settingsData.makePublic) View.VISIBLE else View.GONE
                v.settings_content_layout.visibility = View.VISIBLE
            }
        }

        // A Switch has already flipped itself before its click listener runs, so the handler reads
        // the new state.
        v.settings_share_lifter_stats_switch.setOnClickListener {
            handleShareSwitchClicked()
        }

        v.settings_share_lifter_stats_layout.setOnClickListener {
            // A tap on the surrounding row flips the switch by code, so both paths reach the
            // handler with the switch in its new state.
            v.settings_share_lifter_stats_switch.toggle()
            handleShareSwitchClicked()
        }

        // The age and bodyweight option only matters while stats are shared, so its row follows
        // the share switch, including when code sets isChecked.
        v.settings_share_lifter_stats_switch.setOnCheckedChangeListener { _, isChecked ->
            v.settings_hide_age_and_bodyweight_layout.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        v.settings_hide_age_and_bodyweight_switch.setOnClickListener {
            handleHideWeightSwitchClicked()
        }

        v.settings_hide_age_and_bodyweight_layout.setOnClickListener {
            v.settings_hide_age_and_bodyweight_switch.toggle()
            handleHideWeightSwitchClicked()
        }

        return v
    }

    override fun onRefresh() {
        loadSettings()
    }

    private fun loadSettings() {
        // A swipe gesture has already turned the spinner on; only a load started from onCreateView
        // needs to turn it on here.
        if (!v.settings_swipe_layout.isRefreshing) {
            v.settings_swipe_layout.isRefreshing = true
        }

        HttpClient.getSettings()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe(object: Subscriber<Response>() {
                    override fun onNext(r: Response) {
                        v.settings_swipe_layout.isRefreshing = false

                        // The response body is not read here; the request is expected to leave
                        // fresh data in HttpClient.settingsData.
                        val settingsData: SettingsData? = HttpClient.settingsData

                        if (settingsData != null) {
                            v.settings_share_lifter_stats_switch.isChecked = settingsData.makePublic
                            v.settings_hide_age_and_bodyweight_switch.isChecked = settingsData.hideWeight
                            v.settings_content_layout.visibility = View.VISIBLE
                        }
                    }

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        v.settings_swipe_layout.isRefreshing = false

                        // Auth and onboarding failures send the user to the matching activity; any
                        // other error leaves an indefinite snackbar.
                        when (e) {
                            is NotLoggedInException -> {
                                (activity as MainActivity?)?.startSignInActivity()
                            }
                            is NeedsWizardCompletionException -> {
                                (activity as MainActivity?)?.startNewUserWizardActivity()
                            }
                            else -> {
                                // Alert user we were unable to load their settings.
                                Snackbar.make(activity.findViewById(R.id.home_activity_container_layout),
                                        getString(R.string.error_unknown_refresh),
                                        Snackbar.LENGTH_INDEFINITE)
                                        .show()
                            }
                        }
                    }
                })
    }

    private fun handleShareSwitchClicked() {
        Log.d(TAG, "State changed!")

        val makePublic: Boolean = v.settings_share_lifter_stats_switch.isChecked
        val hideWeight: Boolean = v.settings_hide_age_and_bodyweight_switch.isChecked

        // The share switch has just flipped, so its old value is the inverse; for example, turning
        // sharing on sends (true, hide) and keeps (false, hide) to roll back to.
        updateSettings(makePublic, hideWeight, !makePublic, hideWeight)
    }

    private fun handleHideWeightSwitchClicked() {
        Log.d(TAG, "State changed!")

        val makePublic: Boolean = v.settings_share_lifter_stats_switch.isChecked
        val hideWeight: Boolean = v.settings_hide_age_and_bodyweight_switch.isChecked

        // Same as above, but only the hide switch has flipped, so only it is inverted for
        // rollback.
        updateSettings(makePublic, hideWeight, makePublic, !hideWeight)
    }

    /**
     * Both switches stop taking clicks while the request is in flight, so a second change cannot
     * race the first.
     */
    private fun updateSettings(makePublic: Boolean, hideWeight: Boolean, oldMakePublic: Boolean, oldHideWeight: Boolean) {
        v.settings_share_lifter_stats_switch.isClickable = false
        v.settings_hide_age_and_bodyweight_switch.isClickable = false

        HttpClient.updateSettings(makePublic, hideWeight)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe(object: Subscriber<Boolean>() {
                    override fun onNext(success: Boolean) {
                        if (success) {
                            v.settings_share_lifter_stats_switch.isClickable = true
                            v.settings_hide_age_and_bodyweight_switch.isClickable = true
                        }
                    }

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        // Reverting the switches also fires the share switch's checked-change
                        // listener, so the hide row's visibility reverts with them.
                        v.settings_share_lifter_stats_switch.isChecked = oldMakePublic
                        v.settings_hide_age_and_bodyweight_switch.isChecked = oldHideWeight

                        v.settings_share_lifter_stats_switch.isClickable = true
                        v.settings_hide_age_and_bodyweight_switch.isClickable = true

                        // Alert user we were unable to update their settings.
                        Snackbar.make(activity.findViewById(R.id.home_activity_container_layout),
                                getString(R.string.error_unknown),
                                Snackbar.LENGTH_SHORT)
                                .show()
                    }
                })
    }

}



/**
 * Log tag used by both click handlers.
 */
private val TAG = "SettingsFragment"
