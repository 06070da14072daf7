/*
 * Five movement categories that lifts can be grouped under.
 */
package com.torvinix.android.symmetricstrength

enum class LiftCategory {
    Squat,
    FloorPull,
    HorizontalPress,
    VerticalPress,
    PullUpRow
}
