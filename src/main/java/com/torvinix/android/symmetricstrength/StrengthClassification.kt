/*
 * Ordered strength classes, from Subpar up to WorldClass.
 */
package com.torvinix.android.symmetricstrength

enum class StrengthClassification { Subpar, Untrained, Novice, Intermediate, Proficient, Advanced, Exceptional, Elite, WorldClass }
