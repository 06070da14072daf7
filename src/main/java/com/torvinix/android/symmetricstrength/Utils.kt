/*
 * Standalone UI helpers that share no state: lenient text-to-number parsing, Bundle reads that map
 * a sentinel value to null, soft-keyboard dismissal, and a reveal animation for a result card.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.animation.AnimatorSet
import android.animation.ObjectAnimator

fun editableToDouble(editable: Editable): Double? {
    // Any parse failure, such as empty or non-numeric text, yields null instead of throwing.
    return try {
        editable.toString().toDouble()
    } catch (e: Throwable) {
        null
    }
}

fun editableToInt(editable: Editable): Int? {
    // Integer parsing is stricter than the Double version: "3.5" fails here and returns null.
    return try {
        editable.toString().toInt()
    } catch (e: Throwable) {
        null
    }
}

fun Bundle.getDoubleOrNull(key: String): Double? {
    // -1.0 is the marker for an absent key, so a stored -1.0 also reads back as null.
    val value = getDouble(key, -1.0)
    return if (value == -1.0) null else value
}

fun Bundle.getIntOrNull(key: String): Int? {
    val value = getInt(key, -1)
    return if (value == -1) null else value
}

fun hideKeyboard(activity: Activity?) {
    // Nothing happens when activity is null or no view has focus, since the window token comes
    // from the focused view.
    if (activity?.currentFocus != null) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
    }
}

fun showResultCard(resultCard: View) {
    // Only a card that is GONE gets animated, so repeated calls while it is visible do nothing.
    if (resultCard.visibility == View.GONE) {
        // hide card to prep for animation
        resultCard.visibility = View.VISIBLE
        resultCard.alpha = 0f
        resultCard.translationY = -300f
        val animSet = AnimatorSet()
        val moveDownAnim = ObjectAnimator.ofFloat(
                resultCard, "translationY",
                resultCard.translationY, 0f)
        moveDownAnim.duration = 300L
        moveDownAnim.interpolator = DecelerateInterpolator()
        val alphaAnim = ObjectAnimator.ofFloat(
                resultCard, "alpha",
                0f, 1f)
        alphaAnim.duration = 300
        // translationZ exists only from Lollipop on. There the card starts at z -1 and rises to 0
        // in 100 ms, after the 300 ms slide and fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resultCard.translationZ = -1f
            val zAnim = ObjectAnimator.ofFloat(
                    resultCard, "translationZ",
                    resultCard.translationZ, 0f
            )
            zAnim.duration = 100
            animSet.play(alphaAnim).with(moveDownAnim).before(zAnim)
        } else {
            animSet.play(alphaAnim).with(moveDownAnim)
        }
        animSet.start()
    }
}
