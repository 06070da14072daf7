/*
 * Lets the user enter a username and, when the add action in the options menu is chosen, sends it
 * through HttpClient.addFriend and handles the answer on the main thread. onCreate opts into the
 * options menu, and onCreateView stores the inflated layout in v, which onOptionsItemSelected
 * reads, so the menu handler relies on onCreateView having run first. A true result sets RESULT_OK
 * on the host activity and finishes it. Errors are shown on the username field or as a snackbar,
 * and are logged under ADD_FRIEND_FRAGMENT_TAG.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputEditText
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle.components.support.RxFragment
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import java.io.IOException
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Fragment to allow users to add friends.
 */
class AddFriendFragment : RxFragment() {
    /**
     * Root view set in onCreateView; the menu handler and the subscriber callbacks both find the
     * username field through it, so reading it before onCreateView would throw.
     */
    lateinit private var v: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onOptionsItemSelected would never receive the add action.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_add_friend, container, false)
        return v
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item or any other item goes to the superclass and its result is returned, while
        // the add action returns true at once, before the request finishes.
        if (item?.itemId == R.id.add_friend_action_add) {
            hideKeyboard(activity)
            val username = v.findViewById<TextInputEditText>(R.id.add_friend_username).text.toString()
            // The request runs on a new thread and the callbacks come back on the main thread,
            // where they can touch views; bindToLifecycle drops the subscription when the
            // fragment's lifecycle ends.
            HttpClient.addFriend(username)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe(object : Subscriber<Boolean>() {
                    override fun onError(e: Throwable) {
                        // Trying to add yourself is reported as an error on the field, with focus
                        // moved to it; IOExceptions and all other errors get short snackbars with
                        // different messages.
                        if (e is CantAddSelfAsFriendException) {
                            v.findViewById<TextInputEditText>(R.id.add_friend_username).error =
                                getString(R.string.error_cant_add_self_as_friend)
                            v.findViewById<TextInputEditText>(R.id.add_friend_username).requestFocus()
                        } else if (e is IOException) {
                            Snackbar.make(v, getString(R.string.error_adding_friend), Snackbar.LENGTH_SHORT).show()
                        } else {
                            Snackbar.make(v, getString(R.string.error_unknown), Snackbar.LENGTH_SHORT).show()
                        }
                        Log.e(ADD_FRIEND_FRAGMENT_TAG, e.toString())
                    }

                    override fun onCompleted() {}

                    override fun onNext(success: Boolean) {
                        // A false result does nothing, so the user stays on this screen and can
                        // try again.
                        if (success) {
                            activity?.setResult(Activity.RESULT_OK, null)
                            activity.finish()
                        }
                    }

                })
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

}

internal val ADD_FRIEND_FRAGMENT_TAG = "AddFriendFragment"
