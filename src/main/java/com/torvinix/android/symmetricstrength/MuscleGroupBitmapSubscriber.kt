/*
 * Shows the muscle-group figure and its highlight overlay from two bitmaps the fragment must
 * already hold, then makes the overlay respond to taps by picking a muscle group. On each
 * touch-down, the view coordinates are scaled to bitmap pixels and the pixel is read from the base
 * bitmap, not the overlay. Its colour is then checked against the strength colours. A match has
 * its alpha decoded into a muscle group, which the fragment highlights; any other pixel dismisses
 * the fragment's snackbar. Errors from the source are only logged.
 */
package com.torvinix.android.symmetricstrength

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.MotionEvent
import android.widget.ImageView

import rx.Subscriber

private const val TAG = "MuscleGroupBitmapSub"

class MuscleGroupBitmapSubscriber(private val fragment: StrengthAnalysisFragment, private val liftData: LiftData, private val canvasWidth: Int, private val canvasHeight: Int) : Subscriber<Boolean>() {

    override fun onNext(t: Boolean?) {
        val figure = fragment.v.findViewById(R.id.estimated_strength_by_muscle_group_figure) as ImageView
        // Both bitmaps must be set on the fragment before this emits; if either is null, onNext
        // throws.
        val (bitmap, highlightBitmap) = if (fragment.mMuscleGroupsBitmap != null && fragment.mMuscleGroupsHighlightBitmap != null) {
            Pair(fragment.mMuscleGroupsBitmap!!, fragment.mMuscleGroupsHighlightBitmap!!)
        } else {
            throw IllegalStateException("Muscle groups bitmap is null!")
        }
        figure.setImageDrawable(BitmapDrawable(fragment.resources, bitmap))
        val highlight = fragment.v.findViewById(R.id.estimated_strength_by_muscle_group_highlight) as ImageView
        highlight.setImageDrawable(BitmapDrawable(fragment.resources, highlightBitmap))

        // Scales a view coordinate to a bitmap column and clamps it to 0..width-1. For example,
        // with a 400-wide bitmap on an 800-wide view, x 500 gives 250 and x 900 gives 399.
        fun Float.toBitmapX() = Math.max(0, Math.min(bitmap.width - 1, (bitmap.width.toFloat() / figure.width * this).toInt()))
        fun Float.toBitmapY() = Math.max(0, Math.min(bitmap.height - 1, (bitmap.height.toFloat() / figure.height * this).toInt()))
        fun Int.isColorUntouched(): Boolean {
            val colorWithoutAlpha = Color.rgb(Color.red(this), Color.green(this), Color.blue(this))
            val validColorsList = listOf(R.color.colorSubpar, R.color.colorUntrained, R.color.colorNovice, R.color.colorIntermediate, R.color.colorProficient, R.color.colorAdvanced, R.color.colorExceptional, R.color.colorElite, R.color.colorWorldClass).map { ContextCompat.getColor(fragment.context, it) }
            return validColorsList.any {
                // Each RGB channel must be within 2 of one strength colour, and alpha must be
                // within numberOfMuscleGroups / 2 of 128.
                Math.abs(Color.red(it) - Color.red(colorWithoutAlpha)) < 3 &&
                        Math.abs(Color.green(it) - Color.green(colorWithoutAlpha)) < 3 &&
                        Math.abs(Color.blue(it) - Color.blue(colorWithoutAlpha)) < 3 &&
                        Math.abs(128 - Color.alpha(this)) < (numberOfMuscleGroups / 2 + 1)
            }
        }

        // A touched pixel with a known strength color has an alpha near 128; its offset from 128
        // gives the index of the muscle group it belongs to.
        highlight.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val x = event.x.toBitmapX()
                val y = event.y.toBitmapY()
                val pixelColor = bitmap.getPixel(x, y)
                if (pixelColor.isColorUntouched()) {
                    // With 22 muscle groups, alpha 126 gives 126 - 128 + 11 = index 9, Biceps.
                    val index = Color.alpha(pixelColor) - 128 + numberOfMuscleGroups / 2
                    val muscleGroup = MuscleGroup.values()[index]
                    fragment.highlightMuscleGroup(muscleGroup, liftData, canvasWidth, canvasHeight)
                } else {
                    fragment.mSnackbar.dismiss()
                }
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            false
        }
    }

    override fun onError(e: Throwable) {
        Log.e(TAG, e.toString())
    }

    override fun onCompleted() { }
}
