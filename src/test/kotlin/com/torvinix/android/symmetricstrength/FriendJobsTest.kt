/*
 * Exercises the friend screens end to end under Robolectric, with a fresh stub server for each
 * test: the list with scores and arrows, adding a friend, opening a friend's analysis and removing
 * one. openFriends signs in through HttpClient before MainActivity starts, so the activity comes
 * up with a session. Child activities are built from the intents MainActivity starts, and their
 * results are passed back by hand with receiveResult. rows and openFriend see only the
 * RecyclerView children that are laid out.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer
import java.util.Date

/** J12 see my friends, J13 add a friend, J14 look at a friend and remove a friend. */
@RunWith(RobolectricTestRunner::class)
class FriendJobsTest {
    private lateinit var server: StubServer

    @Before fun setUp() { server = startServer() }

    @After fun tearDown() { server.stop() }

    /** Signs in, opens the app from the launcher and picks friends in the drawer. */
    private fun openFriends(email: String, password: String, signedIn: () -> Unit = {}): MainActivity {
        // toBlocking runs the login to completion, and a refused login fails here; signedIn then
        // runs with that session before the activity exists, so what it changes is in the first
        // load.
        assertTrue(HttpClient.logIn(email, password).toBlocking().single())
        signedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()
        // The friends item is picked only after the lifts load finishes, and the method returns
        // only once the friends list is no longer stale.
        idleUntil { !HttpClient.liftsAreStale }
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_friends))
        idleUntil { !HttpClient.friendsAreStale }
        return main
    }

    /** name to (score, classification, improved arrow shown, regressed arrow shown) of each row. */
    private fun rows(main: MainActivity): Map<String, List<Any>> {
        val list = main.findViewById<RecyclerView>(R.id.friend_list_recycler_view)
        // associate keeps the last row for a repeated name, and only laid-out rows count, so a
        // fixture's friends must all fit on screen.
        return (0 until list.childCount).map { list.getChildAt(it) }.associate { row ->
            fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
            fun shown(id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE
            text(R.id.list_item_friend_name) to listOf(text(R.id.list_item_friend_score),
                    text(R.id.list_item_friend_classification),
                    shown(R.id.list_item_friend_improved_arrow), shown(R.id.list_item_friend_regressed_arrow))
        }
    }

    /** Taps the friend's row and opens the activity it starts. */
    private fun openFriend(main: MainActivity, name: String): StrengthAnalysisOnlyActivity {
        // first throws if no laid-out row carries the name.
        val list = main.findViewById<RecyclerView>(R.id.friend_list_recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.list_item_friend_name).text == name }.performClick()
        // The started intent is built into a real activity, then the main looper is idled so its
        // loads and bindings have run.
        val friend = Robolectric.buildActivity(StrengthAnalysisOnlyActivity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return friend
    }

    /** A finished pull calls the layout's refresh listener, as SwipeRefreshLayout does. */
    private fun pullToRefresh(main: MainActivity) {
        val layout = main.findViewById<SwipeRefreshLayout>(R.id.friend_list_swipe_layout)
        // Setting isRefreshing first mirrors a real pull; the wait ends only when the app's
        // refresh listener clears it after reloading.
        layout.isRefreshing = true
        // The listener sits in a private field, reached by reflection, so a library that renames
        // the field breaks this line.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(layout, "mListener").onRefresh()
        idleUntil { !layout.isRefreshing }
    }

    @Test
    fun j12_friendListShowsScoresClassesAndArrowsAndPullToRefreshReloads() {
        val main = openFriends("alice@example.com", "alicepass1")
        assertTrue(page(main) is FriendListFragment)
        // BobLifts logged record 9 since Alice last saw record 8; Carol's newest is the one seen.
        assertEquals(mapOf("BobLifts" to listOf("73.1", "Intermediate", true, false),
                "Carol" to listOf("72.2", "Intermediate", false, false)), rows(main))
        val list = main.findViewById<RecyclerView>(R.id.friend_list_recycler_view)
        // The first laid-out row's classification text is tinted with the dark shade of the
        // Intermediate class.
        assertEquals(ContextCompat.getColor(main, R.color.colorIntermediateDark),
                list.getChildAt(0).findViewById<TextView>(R.id.list_item_friend_classification).currentTextColor)
        // The reload fetches the list again; what was shown is now what was seen, so no arrows.
        pullToRefresh(main)
        assertEquals(listOf(false, false), rows(main)["BobLifts"]!!.drop(2))
    }

    @Test
    fun j13_addFriendFromTheEmptyListReloadsWithTheNewFriend() {
        val main = openFriends("empty@example.com", "emptypass1")
        // This account has no friends, so the empty-list page stands in for the list.
        idleUntil { page(main) is EmptyFriendListFragment }
        main.findViewById<Button>(R.id.friend_list_empty_add_friend_button).performClick()
        val addIntent = shadowOf(main).nextStartedActivity
        assertEquals(AddFriendActivity::class.java.name, addIntent.component!!.className)
        val add = Robolectric.buildActivity(AddFriendActivity::class.java, addIntent).setup().get()
        add.findViewById<TextInputEditText>(R.id.add_friend_username).setText("Carol")
        // clickMenuItem returns whether the item was handled; on success the add screen finishes
        // with RESULT_OK.
        assertTrue(shadowOf(add).clickMenuItem(R.id.add_friend_action_add))
        idleUntil { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // The result is delivered with the same intent that started the add screen, which makes
        // MainActivity reload its list.
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, null)
        idleUntil { page(main) is FriendListFragment && !HttpClient.friendsAreStale }
        assertEquals(listOf("Carol"), rows(main).keys.toList())
    }

    @Test
    fun addingOneselfOrAnUnknownNameShowsAnErrorAndStays() {
        val main = openFriends("alice@example.com", "alicepass1")
        assertNotNull(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.friend_list_add_friend))
        assertTrue(shadowOf(main).clickMenuItem(R.id.friend_list_add_friend))
        val add = Robolectric.buildActivity(AddFriendActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val field = add.findViewById<TextInputEditText>(R.id.add_friend_username)
        // The account's own username typed in lower case still counts as oneself, and the error
        // goes on the field.
        field.setText("alice")
        shadowOf(add).clickMenuItem(R.id.add_friend_action_add)
        idleUntil { field.error != null }
        assertEquals(add.getString(R.string.error_cant_add_self_as_friend), field.error.toString())
        field.setText("Nobody")
        shadowOf(add).clickMenuItem(R.id.add_friend_action_add)
        // An unknown name is reported in a snackbar instead, and the screen stays open for another
        // try.
        idleUntil { snackbarText(add) != null }
        assertEquals(add.getString(R.string.error_adding_friend), snackbarText(add))
        assertFalse(add.isFinishing)
    }

    @Test
    fun j14_friendsAnalysisAndProgressThenRemoveReloadsTheList() {
        // Bob (metric) looks at Alice, who logs in pounds and gives her age.
        val main = openFriends("bob@example.com", "bobpass1")
        val friend = openFriend(main, "Alice")
        assertEquals("Alice", friend.supportActionBar!!.title)
        // The viewer uses metric, so the friend's bodyweight is converted: 63.5 kg in the lift
        // list, and rounded to 64 kg in the subtitle.
        assertEquals("32 years old, Female, 64 kg", friend.supportActionBar!!.subtitle)
        val card = friend.findViewById<CardView>(R.id.strength_progress_card)
        idleUntil { card.visibility == View.VISIBLE }
        val latest = friend.findViewById<RecyclerView>(R.id.latest_saved_lifts_recycler_view)
        fun row(i: Int) = latest.getChildAt(i).let { it.findViewById<TextView>(R.id.list_item_latest_logged_lift_name).text.toString() +
                " " + it.findViewById<TextView>(R.id.list_item_latest_logged_lift_number).text }
        assertEquals(listOf("Bodyweight 63.5 kg", "Age 32", "Back squat 82 kg x 5"), (0..2).map { row(it) })
        assertEquals("Strength score: 71.0", friend.findViewById<TextView>(R.id.strength_score_text).text)
        // The progress card charts each of Alice's six logged records.
        assertEquals(6, friend.findViewById<LineChart>(R.id.strength_progress_chart).data.dataSets[0].entryCount)
        card.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // This friend gets three progress tabs, while the friend who hides weight in the next test
        // gets two.
        assertEquals(3, friend.findViewById<TabLayout>(R.id.strength_progress_tab_layout).tabCount)

        assertTrue(shadowOf(friend).clickMenuItem(R.id.strength_analysis_only_friend_action_remove))
        idleUntil { friend.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(friend).resultCode)
        // Removal is passed back like adding; with no friend left, the list reloads into the empty
        // page.
        shadowOf(main).receiveResult(friend.intent, Activity.RESULT_OK, null)
        idleUntil { page(main) is EmptyFriendListFragment }
    }

    @Test
    fun aFriendWhoHidesWeightOrHasNoLiftsOpensInTheirMode() {
        // The hook adds a friend with no shared lifts before MainActivity loads, so that friend is
        // in the first list.
        val main = openFriends("alice@example.com", "alicepass1") { HttpClient.addFriend("Rookie").toBlocking().single() }
        val bob = openFriend(main, "BobLifts")
        assertEquals("Male", bob.supportActionBar!!.subtitle)
        // Hiding weight drops it from the subtitle and hides the lifts-vs-average card.
        assertEquals(View.GONE, bob.findViewById<View>(R.id.lifts_vs_average_card).visibility)
        val latest = bob.findViewById<RecyclerView>(R.id.latest_saved_lifts_recycler_view)
        assertEquals("Back squat", latest.getChildAt(0).findViewById<TextView>(R.id.list_item_latest_logged_lift_name).text)
        val card = bob.findViewById<CardView>(R.id.strength_progress_card)
        idleUntil { card.visibility == View.VISIBLE }
        card.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, bob.findViewById<TabLayout>(R.id.strength_progress_tab_layout).tabCount)

        // Rookie shares nothing: the row has no score, and the analysis is the empty one.
        assertEquals(listOf("", "", false, false), rows(main)["Rookie"])
        // Rows reused for other friends show only their new friend's score and arrows.
        val before = rows(main)
        // Each holder is rebound to the next position, wrapping with the modulo, so every row gets
        // another friend's data; an unchanged map shows that binding resets the score and both
        // arrows.
        val list = main.findViewById<RecyclerView>(R.id.friend_list_recycler_view)
        (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
                .forEachIndexed { i, holder -> list.adapter!!.bindViewHolder(holder, (i + 1) % list.childCount) }
        assertEquals(before, rows(main))
        val rookie = openFriend(main, "Rookie")
        assertTrue(page(rookie) is EmptyStrengthAnalysisFragment)
        assertEquals("Rookie has not logged any lifts yet.",
                rookie.findViewById<TextView>(R.id.strength_analysis_empty_friend_text).text)
    }

    @Test
    fun aLowerScoreThanLastSeenShowsTheRegressedArrow() {
        HttpClient.logIn("carol@example.com", "carolpass1").toBlocking().single()
        // Positional LiftData: no id, user 3, now, metric, rounding step 2.5, female, no age,
        // bodyweight 62.5, no back squat, then a 40 kg front squat for 5 reps, and every other
        // lift null.
        HttpClient.postLifts(LiftData(null, 3, Date(), UnitSystem.Metric, 2.5, Sex.Female, null, 62.5,
                null, null, 40.0, 5, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null)).toBlocking().single()
        // Logging out ends this session so that openFriends can sign in as the viewer.
        HttpClient.logOut()
        val main = openFriends("alice@example.com", "alicepass1")
        assertEquals(listOf(false, true), rows(main)["Carol"]!!.drop(2))
        assertEquals(listOf(true, false), rows(main)["BobLifts"]!!.drop(2))
    }
}
