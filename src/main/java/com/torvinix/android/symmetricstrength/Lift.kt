/*
 * Fourteen lifts the app names; LiftDataDeserializer reads a weight and rep count for each.
 */
package com.torvinix.android.symmetricstrength

enum class Lift {
    BackSquat,
    FrontSquat,
    Deadlift,
    SumoDeadlift,
    PowerClean,
    BenchPress,
    InclineBenchPress,
    Dip,
    OverheadPress,
    PushPress,
    SnatchPress,
    ChinUp,
    PullUp,
    PendlayRow
}
