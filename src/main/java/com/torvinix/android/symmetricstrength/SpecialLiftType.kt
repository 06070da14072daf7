/*
 * Distinguishes three kinds of lift: standard, weighted and assisted.
 */
package com.torvinix.android.symmetricstrength

enum class SpecialLiftType {
    Standard, Weighted, Assisted
}
