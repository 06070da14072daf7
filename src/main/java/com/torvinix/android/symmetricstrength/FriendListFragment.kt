/*
 * Shows the user's friends as a list with pull-to-refresh and an add-friend menu entry. The list
 * is drawn from the shared friend cache in HttpClient: creating the view refetches when that cache
 * is flagged stale, otherwise renders what is cached, and hands off to EmptyFriendListFragment
 * when there are no friends. A pull, or a returning add-friend or friend-detail screen that
 * reports RESULT_OK, goes through loadFriends. It fetches on a new thread, renders on the main
 * thread and is bound to the fragment's lifecycle through RxLifecycle. Each row shows a friend's
 * score and classification from their last logged lifts, with an arrow comparing that score to the
 * last seen one, and a tap opens a strength analysis screen for that friend.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.trello.rxlifecycle.components.support.RxFragment
import com.trello.rxlifecycle.kotlin.bindToLifecycle

import java.text.DecimalFormat

import okhttp3.Response

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

private var TAG = "FriendListFragment"

/**
 * Request code for AddFriendActivity; a RESULT_OK coming back under it reloads the list in
 * onActivityResult.
 */
private var REQUEST_ADD_FRIEND = 1

/**
 * Request code for the strength analysis screen opened from a row; RESULT_OK under it also reloads
 * the list.
 */
private var REQUEST_SHOW_FRIEND = 2

class FriendListFragment : RxFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Replaced on every render by an adapter over a toList of HttpClient.friendData, so later
     * cache changes reach the screen only when setFriendsRecyclerView runs again.
     */
    private var mFriendsAdapter: FriendsAdapter? = null

    /**
     * Root view set in onCreateView; loadFriends and setFriendsRecyclerView find their widgets
     * through it, so neither can run before onCreateView has assigned it.
     */
    private lateinit var v: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the add-friend item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        v = inflater.inflate(R.layout.fragment_friend_list, container, false)
        // The fragment itself handles the pull gesture through onRefresh.
        v.findViewById<SwipeRefreshLayout>(R.id.friend_list_swipe_layout).setOnRefreshListener(this)
        v.findViewById<RecyclerView>(R.id.friend_list_recycler_view).layoutManager =
                LinearLayoutManager(activity)
        // Three cases: a stale cache refetches, a non-empty cache renders at once with no network
        // call, and a null or empty cache swaps in the empty-list fragment.
        if (HttpClient.friendsAreStale) {
            loadFriends()
        } else if (HttpClient.friendData != null) {
            if (HttpClient.friendData!!.isNotEmpty()) {
                setFriendsRecyclerView()
            } else {
                startEmptyFriendListFragment()
            }
        } else {
            startEmptyFriendListFragment()
        }
        return v
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.friend_list_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onRefresh() {
        loadFriends()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.friend_list_add_friend -> {
                val intent = Intent(context, AddFriendActivity::class.java)
                // Started for a result so that a successful add comes back to onActivityResult and
                // reloads the list.
                startActivityForResult(intent, REQUEST_ADD_FRIEND)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, or a cancelled result, goes to the superclass and leaves the
        // list as it was.
        when {
            requestCode == REQUEST_ADD_FRIEND && resultCode == Activity.RESULT_OK -> loadFriends()
            requestCode == REQUEST_SHOW_FRIEND && resultCode == Activity.RESULT_OK -> loadFriends()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun loadFriends() {
        // Turns the spinner on when loading starts from onCreateView or onActivityResult; after a
        // pull it is already on.
        if (!v.findViewById<SwipeRefreshLayout>(R.id.friend_list_swipe_layout).isRefreshing) {
            v.findViewById<SwipeRefreshLayout>(R.id.friend_list_swipe_layout).isRefreshing = true
        }
        // The Response itself is never read here; onNext renders from HttpClient.friendData.
        HttpClient.getFriends().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe(object : Subscriber<Response>() {
                    override fun onNext(r: Response) {
                        // The spinner stops before rendering, whether or not any friends came
                        // back.
                        v.findViewById<SwipeRefreshLayout>(R.id.friend_list_swipe_layout).isRefreshing =
                                false
                        val friendData = HttpClient.friendData
                        // Null and empty both count as no friends and replace this fragment with
                        // the empty-list screen.
                        if (friendData != null && friendData.isNotEmpty()) {
                            Log.d(TAG, "Setting recycler view...")
                            setFriendsRecyclerView()
                        } else {
                            startEmptyFriendListFragment()
                        }
                    }

                    override fun onCompleted() { }

                    override fun onError(e: Throwable) {
                        v.findViewById<SwipeRefreshLayout>(R.id.friend_list_swipe_layout).isRefreshing =
                                false
                        Log.e(TAG, e.toString())
                        // NotLoggedInException leads to sign-in and NeedsWizardCompletionException
                        // to the new-user wizard; any other error shows a long snackbar and keeps
                        // the current list.
                        if (e is NotLoggedInException) {
                            (activity as MainActivity?)?.startSignInActivity()
                        } else if (e is NeedsWizardCompletionException) {
                            (activity as MainActivity?)?.startNewUserWizardActivity()
                        } else {
                            Snackbar.make(
                                    activity.findViewById(R.id.container),
                                    getString(R.string.error_unknown_refresh),
                                    Snackbar.LENGTH_LONG).show()
                        }
                    }
                })
    }

    /**
     * Replaces whatever fills fragment_container with the empty-list screen; when the fragment has
     * no activity the whole safe-call chain does nothing.
     */
    private fun startEmptyFriendListFragment() {
        val fragment = EmptyFriendListFragment()
        activity?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.fragment_container, fragment)
                ?.commit()
    }

    /**
     * Does nothing when HttpClient.friendData is null; otherwise it installs a fresh adapter and
     * drops the previous one.
     */
    private fun setFriendsRecyclerView() {
        HttpClient.friendData?.toList()?.let { friendList ->
            mFriendsAdapter = FriendsAdapter(friendList)
            v.findViewById<RecyclerView>(R.id.friend_list_recycler_view).adapter = mFriendsAdapter
        }
    }

    /**
     * Inner so that binding can use the fragment's context, getString and startActivityForResult.
     */
    inner class FriendsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindFriendItem(name: String, lastLoggedLifts: LiftData?, lastSeenScore: Double?,
                           hideBodyweight: Boolean) {
            itemView.findViewById<TextView>(R.id.list_item_friend_name).text = name
            // A reused row drops the previous friend's score, class and arrows first.
            itemView.findViewById<TextView>(R.id.list_item_friend_score).text = ""
            itemView.findViewById<TextView>(R.id.list_item_friend_classification).text = ""
            itemView.findViewById<ImageView>(R.id.list_item_friend_improved_arrow).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.list_item_friend_regressed_arrow).visibility = View.GONE
            lastLoggedLifts?.apply {
                // Example: a total of 312.46 shows as "312.5" under the pattern 0.#, and 312.0
                // shows as "312".
                val score = totalScore
                itemView.findViewById<TextView>(R.id.list_item_friend_score).text =
                        DecimalFormat("0.#").format(score)
                itemView.findViewById<TextView>(R.id.list_item_friend_classification).text =
                        getString(strengthScoreClassificationTextId(score))
                itemView.findViewById<TextView>(R.id.list_item_friend_classification).setTextColor(
                        ContextCompat.getColor(context, strengthDarkColorId(score)))
                // The arrows compare raw doubles, so 312.46 against a last seen 312.44 shows the
                // improved arrow though both display as 312.5; equal scores, or no last seen
                // score, show neither arrow.
                if (lastSeenScore != null) {
                    when {
                        score > lastSeenScore -> itemView.findViewById<ImageView>(
                                R.id.list_item_friend_improved_arrow).visibility = View.VISIBLE
                        score < lastSeenScore -> itemView.findViewById<ImageView>(
                                R.id.list_item_friend_regressed_arrow).visibility = View.VISIBLE
                        else -> { }
                    }
                }
            }
            // Set again on every bind, so a reused row opens the friend it now shows;
            // lastLoggedLifts may be null here.
            itemView.findViewById<RelativeLayout>(R.id.list_item_friend_layout).setOnClickListener({
                // hideBodyweight picks FriendWeightHidden instead of Friend for the analysis
                // screen.
                val mode = if (hideBodyweight) {
                        StrengthAnalysisMode.FriendWeightHidden
                    } else {
                        StrengthAnalysisMode.Friend
                    }
                val newIntent = newStrengthAnalysisOnlyActivityIntent(context, lastLoggedLifts, mode,
                        name)
                // Started from the fragment so the result returns to onActivityResult under
                // REQUEST_SHOW_FRIEND.
                startActivityForResult(newIntent, REQUEST_SHOW_FRIEND)
            })
        }
    }

    private inner class FriendsAdapter(val friends: List<FriendData>) : RecyclerView.Adapter<FriendsHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendsHolder {
            val inflater = LayoutInflater.from(activity)
            return FriendsHolder(inflater.inflate(R.layout.list_item_friend, parent, false))
        }

        override fun onBindViewHolder(holder: FriendsHolder, position: Int) {
            val friend = friends[position]
            // A missing username shows a placeholder, and the last seen lifts are reduced to their
            // total score for the arrow comparison.
            holder.bindFriendItem(friend.username ?: "<username not set>",
                    friend.lastLoggedLifts, friend.lastSeenLifts?.totalScore, friend.hideBodyweight)
        }

        override fun getItemCount(): Int {
            return friends.size
        }
    }
}
