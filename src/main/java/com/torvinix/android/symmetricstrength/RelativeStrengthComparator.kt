/*
 * Orders pairs by their lift in descending order, because it compares b against a.
 */
package com.torvinix.android.symmetricstrength

class RelativeStrengthComparator : Comparator<Pair<Lift, *>> {

    override fun compare(a: Pair<Lift, *>, b: Pair<Lift, *>) = compareValues(b.first, a.first)
}
