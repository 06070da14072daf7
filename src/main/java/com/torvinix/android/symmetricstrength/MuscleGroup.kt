/*
 * Fixed set of muscle-group constants with no properties, grouped by body region; ordinals follow
 * this declaration order.
 */
package com.torvinix.android.symmetricstrength

enum class MuscleGroup {

    UpperTraps,
    MiddleTraps,
    LowerTraps,

    FrontDelts,
    SideDelts,
    RearDelts,
    RotatorCuff,

    UpperChest,
    LowerChest,

    Biceps,
    Triceps,
    Forearms,

    SerratusAndObliques,
    Abdominals,

    LatsAndTeresMajor,
    SpinalErectors,

    Glutes,

    Hamstrings,
    Quads,
    HipFlexors,
    HipAdductors,
    Calves,

}
