/*
 * Wraps an OkHttp client in RxJava 1 Observables to call the lifting app's server, and caches what
 * the server returns for lifts, past lifts, friends, settings and username in this singleton.
 * Every public call builds a Request against BASE_URL and hands it to observableRequest, which
 * runs it and turns 403/404 and IO failures into errors. The caller's map or doOnNext then reads
 * or closes the body, raises a specific exception per error message, and updates the cache. Each
 * cached value has a paired stale flag: a successful fetch clears it and a successful change on
 * the server sets it. initClient must run before any request, and logOut clears cookies and cache
 * together.
 */
package com.torvinix.android.symmetricstrength

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.zhy.http.okhttp.cookie.PersistentCookieStore

import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.net.URL

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import rx.Observable
import rx.lang.kotlin.observable

/**
 * Content type for every JSON request body built below. The form-based auth calls use FormBody
 * instead.
 */
private val JSON = MediaType.parse("application/json; charset=utf-8")

private var TAG = "HttpClient"

/**
 * Every endpoint URL is built by appending a relative path to this, so it must end with "/". logIn
 * also compares the final page URL against it exactly, and addCookie takes the cookie host from
 * it.
 */
var BASE_URL = "https://liftapp.example/"

object HttpClient {
    // API client holds data so we don't have to do repeated fetches
    private var client: OkHttpClient? = null
    /**
     * Backed by a PersistentCookieStore, so the session cookie set by the server or by addCookie
     * outlives the process until logOut empties it.
     */
    private var cookieManager: CookieManager? = null
    /**
     * serializeNulls makes postLifts send null fields explicitly rather than dropping them.
     * LiftData responses are parsed by the custom deserializer, not by reflection.
     */
    private val gson: Gson = GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(LiftData::class.java, LiftDataDeserializer())
            .create()
    var liftData: LiftData? = null
    /**
     * True means liftData is missing or out of date. Only getLifts sets it false; postLifts and
     * deleteLiftData set it back to true.
     */
    var liftsAreStale: Boolean = true
    var pastLiftData: Array<LiftData>? = null
    var pastLiftDataIsStale: Boolean = true
    var friendData: Array<FriendData>? = null
    var friendsAreStale: Boolean = true
    var settingsData: SettingsData? = null
    var settingsAreStale: Boolean = true
    var username: String? = null
    var usernameIsStale: Boolean = true

    /**
     * Calling this again replaces both the cookie manager and the client. Cookies already saved
     * through the persistent store stay in it.
     */
    fun initClient(context: Context) {
        cookieManager = CookieManager(PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL)
        this.client = OkHttpClient.Builder()
                .cookieJar(JavaNetCookieJar(cookieManager)).build()

    }

    /**
     * Use when user signs out.
     */
    fun logOut() {
        // Empties the persistent store, so the session is also gone after an app restart, not only
        // from memory.
        this.cookieManager?.cookieStore?.removeAll()
        this.liftData = null
        this.liftsAreStale = true
        this.pastLiftData = null
        this.pastLiftDataIsStale = true
        this.friendData = null
        this.friendsAreStale = true
        this.settingsData = null
        this.settingsAreStale = true
        this.username = null
        this.usernameIsStale = true
    }

    /**
     * Emits true when the server lands on the main page, false on any other page, and errors with
     * LoginFailedGoogleAccountException for failures on addresses that match the mail-domain
     * check.
     */
    fun logIn(email: String, password: String): Observable<Boolean> {
        val formBody = FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .build()
        val request = Request.Builder()
                .url(BASE_URL + "auth/page/email/login")
                .post(formBody)
                .build()
        return observableRequest(request)
                .map {
                    when {
                        // observableRequest passes a 500 through as a normal response, so it is
                        // examined here. For addresses matching the domain check it is taken to
                        // mean the account uses Google sign-in.
                        it.code() == 500 && email.contains("gmail.com") -> {
                            it.body().close()
                            throw LoginFailedGoogleAccountException("Invalid email/password combination! " +
                                    "If you registered using the Google sign-in method, tap the G+ button below to sign in.")
                        }
                    }
                    // OkHttp follows the redirects after the form post, so this is the URL of the
                    // final request, not the login endpoint.
                    val url = it.request().url().toString()
                    it.body().close()

                    var unhashedUrl = url
                    // A fragment is removed before comparing. For example, the base URL followed
                    // by "#x" becomes the base URL and still counts as logged in.
                    val hashPos = url.indexOf("#")
                    if (hashPos != -1) {
                        unhashedUrl = url.substring(0, hashPos)
                    }

                    // The unhashed URL is the main page when log in succeeds
                    val loggedIn = unhashedUrl == BASE_URL
                    // A failed login for any other address simply emits false.
                    if (!loggedIn && email.contains("gmail.com")) {
                        throw LoginFailedGoogleAccountException("Invalid email/password combination! " +
                                "If you registered using the Google sign-in method, tap the G+ button below to sign in.")
                    }

                    loggedIn
                }
    }

    /**
     * @param email email address
     * @return Was a confirmation e-mail sent?
     */
    fun signUp(email: String): Observable<Boolean> {
        val formBody = FormBody.Builder()
                .add("email", email)
                .build()
        val request = Request.Builder()
                .url(BASE_URL + "auth/page/email/register")
                .post(formBody)
                .build()
        // The result depends only on phrases in the response body. "A confirmation e-mail has been
        // sent" gives true, the invalid-address phrase gives InvalidEmailAddressException, and any
        // other body gives a generic Exception.
        return observableRequest(request)
                .map {
                    when {
                        // A 500 for a domain-matching address is read as the email already being
                        // registered through Google.
                        it.code() == 500 && email.contains("gmail.com") -> {
                            it.body().close()
                            throw RegisterFailedGoogleAccountException("An account with that email address is already " +
                                    "registered with via Google login! Please tap the G+ button to log in.")
                        }
                    }

                    val responseString = it.body().string()
                    Log.d(TAG, "Sign up response: $responseString")

                    when {
                        responseString.contains("A confirmation e-mail has been sent")
                        -> true
                        responseString.contains("Invalid email address provided")
                        -> throw InvalidEmailAddressException("Invalid email address.")
                        else
                        -> throw Exception("An unknown error has occurred.")
                    }
                }
    }

    /**
     * @param email Email address of the account
     * @return Was a confirmation e-mail sent?
     */
    fun forgotPassword(email: String): Observable<Boolean> {
        val formBody = FormBody.Builder()
                .add("email", email)
                .build()
        val request = Request.Builder()
                .url(BASE_URL + "auth/page/email/forgot-password")
                .post(formBody)
                .build()
        // Uses the same phrase-based check as signUp. A body containing "Login not found:" becomes
        // EmailNotFoundException.
        return observableRequest(request)
                .map {
                    val responseString = it.body().string()
                    Log.d(TAG, "Forgot password response: $responseString")

                    when {
                        responseString.contains("A confirmation e-mail has been sent")
                        -> true
                        responseString.contains("Login not found:")
                        -> throw EmailNotFoundException("Email not found.")
                        else
                        -> throw Exception("An unknown error has occurred.")
                    }
                }
    }

    /**
     * Sends the chosen username and the two privacy flags as JSON. A 400 body is matched against
     * the server's exact validation messages so callers get a distinct exception type per problem.
     */
    fun submitNewUserWizard(userName: String, makePublic: Boolean, hideWeight: Boolean): Observable<Boolean> {
        val jsonObject = JsonObject()
        jsonObject.addProperty("username", userName)
        jsonObject.addProperty("makePublic", makePublic)
        jsonObject.addProperty("hideWeight", hideWeight)

        val json = RequestBody.create(JSON, jsonObject.toString())
        val request = Request.Builder()
                .url(BASE_URL + "api/new_user_wizard")
                .post(json)
                .build()

        return observableRequest(request)
                .map {
                    // Only 400 is inspected. Any other status that observableRequest lets through,
                    // such as 500, is still reported as true.
                    when (it.code()) {
                        400 -> {
                            val errorString = it.body().string()
                            Log.d(TAG, errorString)
                            // The comparison is an exact string match, so any change in the
                            // server's wording falls into the generic HTTP400Exception branch.
                            when (errorString) {
                                "Usernames must start with a letter, and can only contain letters and numbers."
                                -> throw UserNameIsMalformedException(errorString)
                                "That username is taken! Please choose another one."
                                -> throw UserNameIsTakenException(errorString)
                                "Your username must be at least 4 characters long."
                                -> throw UserNameIsTooShortException(errorString)
                                "Your username is too long! Limit it to 35 characters."
                                -> throw UserNameIsTooLongException(errorString)
                                else
                                -> throw HTTP400Exception(errorString)
                            }
                        }
                    }
                    it.body().close()
                    true
                }
    }

    /**
     * Emits the username from the response and also stores it in the cache. It leaves
     * usernameIsStale as it is.
     */
    fun getUsername(): Observable<String?> {
        val request = Request.Builder()
                .url(BASE_URL + "api/username")
                .get()
                .build()
        return observableRequest(request)
                .map {
                    val body = it.body().string()
                    // If the body is empty, Gson returns null here and the next line throws, which
                    // reaches the subscriber as an error.
                    val usernameData = gson.fromJson(body, UsernameData::class.java)
                    this.username = usernameData.username
                    this.username
                }
    }

    /**
     * Caches the retrieved lift data in memory.
     */
    fun getLifts(): Observable<Response> {
        val request = Request.Builder()
                .url(BASE_URL + "api/lifts")
                .get()
                .build()
        // The cache is filled as a side effect, and the body is read there. Subscribers get a
        // Response whose body is already consumed, so they should read liftData instead.
        return observableRequest(request).doOnNext {
            val body = it.body().string()
            this.liftData = gson.fromJson(body, LiftData::class.java)
            Log.d(TAG, "Retrieved lift data: ${this.liftData}")
            this.liftsAreStale = false
        }
    }

    /**
     * Sends the lift data after converting it with toLiftAttrs, so only those attributes are
     * serialized.
     */
    fun postLifts(liftData: LiftData): Observable<Boolean> {
        val liftAttrs = liftData.toLiftAttrs()
        val jsonContent = gson.toJson(liftAttrs)
        val json = RequestBody.create(JSON, jsonContent)
        val request = Request.Builder()
                .url(BASE_URL + "api/lifts")
                .post(json)
                .build()

        return observableRequest(request)
                .map {
                    when (it.code()) {
                        // The server's 400 message becomes the exception text; the map stops there
                        // and doOnNext never runs.
                        400 -> throw HTTP400Exception(it.body().string())
                    }
                    it.body().close()
                    true
                }
                .doOnNext {
                    this.liftsAreStale = true
                    this.pastLiftDataIsStale = true
                }
    }

    /**
     * @param userName Username of user to fetch past lifts for.  Null if signed-in user.
     */
    fun getPastLifts(userName: String? = null): Observable<Array<LiftData>> {
        // A null userName requests the signed-in user's history; otherwise the name is appended as
        // a path segment without any encoding.
        val url =
                if (userName == null) BASE_URL + "api/past_lifts"
                else BASE_URL + "api/past_lifts" + "/" + userName
        val request = Request.Builder()
                .url(url)
                .get()
                .build()

        return observableRequest(request)
                .map {
                    val body = it.body().string()
                    val pastLifts = gson.fromJson(body, Array<LiftData>::class.java)

                    // Only cache if signed in user
                    if (userName == null) {
                        this.pastLiftData = pastLifts
                        this.pastLiftDataIsStale = false
                    }

                    pastLifts
                }
    }

    /**
     * The id goes into the path. Any response that observableRequest passes through counts as
     * success and emits true.
     */
    fun deleteLiftData(liftDataId: Int): Observable<Boolean> {
        val request = Request.Builder()
                .url(BASE_URL + "api/lift_data/$liftDataId")
                .delete()
                .build()

        return observableRequest(request)
                .map {
                    it.body().close()
                    this.pastLiftDataIsStale = true

                    // If we deleted the current lift data, set current lifts to be stale
                    if (liftDataId == this.liftData?.id) {
                        this.liftsAreStale = true
                    }
                    true
                }
    }


    fun getFriends(): Observable<Response> {
        Log.d(TAG, "Getting friends...")

        val request = Request.Builder()
                .url(BASE_URL + "api/friend")
                .get()
                .build()
        // Same pattern as getLifts: friendData is filled here and the emitted Response body is
        // already consumed.
        return observableRequest(request).doOnNext {
            val body = it.body().string()
            this.friendData = gson.fromJson(body, Array<FriendData>::class.java)
            Log.d(TAG, "Retrieved friend data: ${this.friendData}")
            this.friendsAreStale = false
        }
    }

    fun addFriend(userName: String): Observable<Boolean> {
        val jsonObject = JsonObject()
        jsonObject.addProperty("username", userName)
        val json = RequestBody.create(JSON, jsonObject.toString())

        val request = Request.Builder()
                .url(BASE_URL + "api/friend")
                .post(json)
                .build()

        return observableRequest(request)
                .map {
                    // Only the self-add message gets its own exception; every other 400 text
                    // becomes HTTP400Exception.
                    when (it.code()) {
                        400 -> {
                            val errorString = it.body().string()
                            Log.d(TAG, errorString)
                            when (errorString) {
                                "Can't add self as friend!"
                                -> throw CantAddSelfAsFriendException(errorString)
                                else
                                -> throw HTTP400Exception(errorString)
                            }
                        }
                    }
                    it.body().close()
                    // The server's friend list has changed, so the cached friendData must be
                    // fetched again.
                    this.friendsAreStale = true
                    true
                }
    }

    /**
     * Any response that observableRequest passes through counts as success, so the server's answer
     * is not checked further.
     */
    fun deleteFriend(userName: String): Observable<Boolean> {
        val request = Request.Builder()
                .url(BASE_URL + "api/friend/$userName")
                .delete()
                .build()

        return observableRequest(request)
                .map {
                    it.body().close()
                    this.friendsAreStale = true
                    true
                }
    }

    fun getSettings(): Observable<Response> {
        val request = Request.Builder()
                .url(BASE_URL + "api/settings")
                .get()
                .build()
        return observableRequest(request).doOnNext {
            val body = it.body().string()
            this.settingsData = gson.fromJson(body, SettingsData::class.java)
            Log.d(TAG, "Retrieved settings data: ${this.settingsData}")
            this.settingsAreStale = false
        }
    }

    /**
     * Uses PUT with only the two flags. Success marks settingsData stale instead of changing it in
     * place.
     */
    fun updateSettings(makePublic: Boolean, hideWeight: Boolean): Observable<Boolean> {
        val jsonObject = JsonObject()
        jsonObject.addProperty("makePublic", makePublic)
        jsonObject.addProperty("hideWeight", hideWeight)
        val json = RequestBody.create(JSON, jsonObject.toString())

        val request = Request.Builder()
                .url(BASE_URL + "api/settings")
                .put(json)
                .build()

        return observableRequest(request)
                .map {
                    it.body().close()
                    this.settingsAreStale = true
                    true
                }
    }

    /**
     * Runs the call synchronously with execute() when subscribed, so the subscribing scheduler
     * decides which thread blocks. Emits exactly one Response and then completes, or emits one
     * error. 403 and 404 become errors; other failure codes reach the caller as responses for it
     * to handle.
     */
    private fun observableRequest(request: Request): Observable<Response> {
        // The lambda runs once per subscription, so subscribing twice to one returned Observable
        // sends the request twice.
        return observable<Response> { subscriber ->
            if (client == null) {
                subscriber.onError(IOException("HTTP client not initialized"))
            }
            client?.let {
                try {
                    val response = it.newCall(request).execute()
                    if (!response.isSuccessful) {
                        Log.e(TAG, "RESPONSE NOT SUCCESSFUL")
                        // A 403 is split by the word "wizard" in the body: a body containing it
                        // means the new-user wizard is unfinished, and any other 403 means no
                        // valid session.
                        if (response.code() == 403) {
                            val body = response.body().string()
                            val needsWizardCompletion = body.contains("wizard")
                            if (needsWizardCompletion) {
                                subscriber.onError(
                                        NeedsWizardCompletionException("The \"New User\" wizard has not been completed!")
                                )
                            } else {
                                subscriber.onError(NotLoggedInException("Not logged in!"))
                            }
                            // Returns before onNext so a failed request never reaches the caller's
                            // map.
                            return@observable
                        } else if (response.code() == 404) {
                            subscriber.onError(IOException("HTTP request failed."))
                            response.body().close()
                            return@observable
                        } else {
                            // Codes other than 403 and 404 are only logged and then emitted as
                            // normal responses. This is how the 400 and 500 checks in the public
                            // methods get to see them.
                            Log.e(TAG, "Unknown HTTP error: ${response.code()} ${response.message()}")
                        }
                    }
                    subscriber.onNext(response)
                    subscriber.onCompleted()
                } catch (e: IOException) {
                    subscriber.onError(e)
                }
            }
        }
    }

    // Stores the session cookie from a cookie header, with the site's domain set on it
    fun addCookie(cookie: String) {
        val url = URL(BASE_URL)
        Log.d(TAG, "addCookie")
        val sessionCookie = parseSessionCookie(cookie)
        if (sessionCookie != null) {
            // The cookie is given the site's domain and root path so the store returns it for
            // every request to that host.
            sessionCookie.domain = url.host
            sessionCookie.path = "/"

            cookieManager?.cookieStore?.add(url.toURI(), sessionCookie)
            val cookies = cookieManager?.cookieStore?.cookies
            Log.d(TAG, "Stored cookies: ${cookies?.size}")
        }
    }

    /**
     * Returns the "_SESSION" cookie value, or null if the name is absent or its value is empty.
     * For example, "a=1; _SESSION=abc; Path=/" is cut to "_SESSION=abc" and yields "abc".
     */
    private fun parseSessionCookie(header: String): HttpCookie? {
        val sessionIndex = header.indexOf("_SESSION=")
        if (sessionIndex == -1)
            return null
        var value = header.substring(sessionIndex)
        // Only "; " ends the value. If no such separator follows, the rest of the header is kept
        // as the value.
        val endingIndex = value.indexOf("; ")
        if (endingIndex != -1) {
            value = value.substring(0, endingIndex)
        }
        // "_SESSION=" is 9 characters long, so a length below 10 means the value is empty.
        if (value.length < 10) {
            return null
        } else {
            // Removes the 9-character name and '=' prefix, leaving only the value.
            value = value.substring(9)
            return HttpCookie("_SESSION", value)
        }
    }
}
