@file:JvmName("HttpClientKt")

package com.torvinix.android.symmetricstrength

import okhttp3.MediaType

/**
 * Content type for JSON request bodies, encoded as UTF-8.
 */
private val JSON = MediaType.parse("application/json; charset=utf-8")

private var TAG = "HttpClient"

private var BASE_URL = "https://liftapp.example/"
