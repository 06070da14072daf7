/*
 * LiftData holds one logged set of strength inputs (bodyweight, sex, age, unit system, rounding
 * step and a weight/reps pair per lift) and derives every score once, in its init block, at
 * construction. The init block first turns each complete weight/reps pair into a rounded one-rep
 * max and a strength score. It then builds category scores, a total score, per-lift stats with an
 * expected one-rep max at that total, muscle group scores, symmetry, powerlifting figures and the
 * strongest and weakest lifts and muscle groups, each step reading the maps built before it.
 * Construction throws when no lift has both weight and reps. convertUnits builds a new instance,
 * so all derived values are recomputed in the new units.
 */
package com.torvinix.android.symmetricstrength

import java.io.Serializable
import java.util.Date
import kotlin.math.abs

class LiftData(
    // Database Model Support
    val id: Int?,
    val user: Int,
    val timeLogged: Date,

    // Original Data Fields
    val unitSystem: UnitSystem,
    val roundTo: Double,
    val sex: Sex,
    val age: Double?,
    val bodyweight: Double,
    val backSquatWeight: Double?, val backSquatReps: Int?,
    val frontSquatWeight: Double?, val frontSquatReps: Int?,
    val deadliftWeight: Double?, val deadliftReps: Int?,
    val sumoDeadliftWeight: Double?, val sumoDeadliftReps: Int?,
    val powerCleanWeight: Double?, val powerCleanReps: Int?,
    val benchPressWeight: Double?, val benchPressReps: Int?,
    val inclineBenchPressWeight: Double?, val inclineBenchPressReps: Int?,
    val dipWeight: Double?, val dipReps: Int?,
    val overheadPressWeight: Double?, val overheadPressReps: Int?,
    val pushPressWeight: Double?, val pushPressReps: Int?,
    val snatchPressWeight: Double?, val snatchPressReps: Int?,
    val chinupWeight: Double?, val chinupReps: Int?,
    val pullupWeight: Double?, val pullupReps: Int?,
    val pendlayRowWeight: Double?, val pendlayRowReps: Int?
) : Serializable {

    /**
     * Intermediate per-lift result; specialOneRM is set only for lifts accepted by liftIsSpecial
     * and holds the one-rep max minus bodyweight.
     */
    data class LiftScoreAndOneRM(val oneRM: Double, val specialOneRM: Double?, val score: Double)

    // Derived Data
    val categoryScores: Map<LiftCategory, Double?>
    /**
     * Mean of the non-null category scores, so a category with several entered lifts counts once,
     * by its best lift.
     */
    val totalScore: Double
    /**
     * Has a key for every Lift value; the value is null when that lift lacks weight or reps.
     */
    val liftStats: Map<Lift, LiftStats?>

    val muscleGroupScores: Map<MuscleGroup, Double?>

    /**
     * Null unless at least two lifts have scores.
     */
    val symmetryScore: Double?
    val powerliftingTotal: Double?
    val powerliftingWilks: Double?

    val strongestLift: Lift?
    val weakestLift: Lift?
    val strongestMuscleGroups: List<MuscleGroup>
    val weakestMuscleGroups: List<MuscleGroup>

    init {

        // A lift is scored only when both weight and reps are present; otherwise the lambda yields
        // null and the lift is left out of every later calculation.
        val calcLiftScoreAndOneRM: (Double?, Int?, Lift) -> LiftScoreAndOneRM? = { weight: Double?, reps: Int?, lift: Lift ->
            val oneRM: Double? = if (weight == null || reps == null) {
                null
            } else {
                oneRepMax(weight, reps)
            }
            if (oneRM == null) {
                null
            } else {
                // The score is taken from the rounded one-rep max, so changing roundTo can shift
                // scores slightly.
                val roundedOneRM = mRound(oneRM, roundTo)
                val score = singleLiftStrengthScore(unitSystem, sex, age, bodyweight, lift, roundedOneRM)
                // Subtracts bodyweight from the unrounded one-rep max and rounds only the result,
                // not the rounded value minus bodyweight.
                val specialOneRM = if (liftIsSpecial(lift)) mRound(oneRM - bodyweight, roundTo) else null
                LiftScoreAndOneRM(roundedOneRM, specialOneRM, score)
            }
        }

        val liftScoresAndOneRMs: Map<Lift, LiftScoreAndOneRM?> =
            Lift.values().associate { it to calcLiftScoreAndOneRM(getWeight(it), getReps(it), it) }

        // A category takes the best score among its lifts, e.g. back squat 80 and front squat 90
        // give Squat 90; null when none of its lifts was scored.
        fun calcCategoryScore(vararg lifts: Lift): Double? =
            lifts
                .mapNotNull { liftScoresAndOneRMs[it]?.score }
                .maxOrNull()


        // All fourteen Lift values handled in getWeight appear in exactly one category here, so
        // any scored lift gives a non-null category.
        this.categoryScores = mapOf(
            LiftCategory.Squat to calcCategoryScore(Lift.BackSquat, Lift.FrontSquat),
            LiftCategory.FloorPull to calcCategoryScore(Lift.Deadlift, Lift.SumoDeadlift, Lift.PowerClean),
            LiftCategory.HorizontalPress to calcCategoryScore(Lift.BenchPress, Lift.InclineBenchPress, Lift.Dip),
            LiftCategory.VerticalPress to calcCategoryScore(Lift.OverheadPress, Lift.PushPress, Lift.SnatchPress),
            LiftCategory.PullUpRow to calcCategoryScore(Lift.PullUp, Lift.ChinUp, Lift.PendlayRow)
        )

        val nonNullCategoryScores = categoryScores.values.filterNotNull()

        // This check also keeps the mean below from dividing by zero.
        if (nonNullCategoryScores.isEmpty()) throw IllegalArgumentException("At least one lift's weight & reps must be supplied.")

        // Example: Squat 90 and FloorPull 70 with the other categories null gives (90 + 70) / 2 =
        // 80.
        totalScore = nonNullCategoryScores.sum() / nonNullCategoryScores.size


        // The expected one-rep max at the total score is computed for every lift, but an entry is
        // kept only where the lift has its own score, since let on null yields null.
        liftStats = Lift.values().associateWith { lift ->
            val oneRMIfRankByTS =
                mRound(liftFromStrengthScore(unitSystem, sex, age, bodyweight, totalScore, lift), roundTo)
            val specialOneRMIfRankedByTS = if (liftIsSpecial(lift)) {
                mRound(liftFromStrengthScore(unitSystem, sex, age, bodyweight, totalScore, lift) - bodyweight, roundTo)
            } else {
                null
            }
            liftScoresAndOneRMs[lift]?.let {
                LiftStats(it.oneRM, it.specialOneRM, it.score, oneRMIfRankByTS, specialOneRMIfRankedByTS)
            }
        }

        // Each muscle group averages the scores of the scored lifts, weighted by how much
        // liftInvolvement says each lift uses that group.
        muscleGroupScores = MuscleGroup.values().associateWith { muscleGroup ->
            weightedAvg(
                Lift.values()
                    .mapNotNull { lift ->
                        liftStats[lift]?.let { Pair(it.score, liftInvolvement(lift, muscleGroup)) }
                    }
            )
        }

        val scores = liftStats.values.mapNotNull { it?.score }

        // Rounded to a whole number.
        symmetryScore = if (scores.size > 1) mRound(symmetryScore(scores), 1.0) else null

        // A powerlifting total needs back squat, bench press and at least one deadlift variant.
        if (liftStats[Lift.BackSquat] == null || liftStats[Lift.BenchPress] == null || (liftStats[Lift.Deadlift] == null && liftStats[Lift.SumoDeadlift] == null)) {
            powerliftingTotal = null
            powerliftingWilks = null
        } else {
            // When both deadlift variants are present the heavier counts, e.g. 200 conventional
            // and 210 sumo give 210.
            val deadlift = when {
                liftStats[Lift.Deadlift] != null && liftStats[Lift.SumoDeadlift] == null -> liftStats[Lift.Deadlift]?.oneRM
                liftStats[Lift.Deadlift] == null && liftStats[Lift.SumoDeadlift] != null -> liftStats[Lift.SumoDeadlift]?.oneRM
                liftStats[Lift.Deadlift] != null && liftStats[Lift.SumoDeadlift] != null -> maxOf(liftStats[Lift.Deadlift]!!.oneRM, liftStats[Lift.SumoDeadlift]!!.oneRM)
                else -> null
            }
            if (deadlift == null) {
                powerliftingTotal = null
                powerliftingWilks = null
            } else {
                // Sums rounded one-rep maxes in the instance's own unit system; Wilks is then
                // rounded to a whole number.
                powerliftingTotal = liftStats[Lift.BenchPress]!!.oneRM + liftStats[Lift.BackSquat]!!.oneRM + deadlift
                powerliftingWilks =
                    mRound(wilks(unitSystem, sex, bodyweight, powerliftingTotal), 1.0)
            }
        }

        // Proportion above or below the expected one-rep max, e.g. 110 against an expected 100
        // gives 0.10; sorted from most negative to most positive.
        val liftProportionPairs: List<Pair<Lift, Double>> =
            Lift.values()
                .mapNotNull { lift ->
                    liftStats[lift]?.let{ Pair(lift, (it.oneRM - it.expectedOneRM) / it.expectedOneRM) }
                }
                .sortedBy { (_, proportion) -> proportion }
        // Reversed so the largest positive proportion comes first; a lift exactly at its expected
        // value is in neither list, and either result can be null.
        val goodLifts: List<Pair<Lift, Double>> = liftProportionPairs.filter { it.second > 0 }.reversed()
        val badLifts: List<Pair<Lift, Double>> = liftProportionPairs.filter { it.second < 0 }
        strongestLift = goodLifts.getOrNull(0)?.first
        weakestLift = badLifts.getOrNull(0)?.first

        // Relative gap between each muscle group score and the total score, sorted ascending.
        val muscleScoreDifferencePairs: List<Pair<MuscleGroup, Double>> =
            MuscleGroup.values()
                .mapNotNull { muscleGroup ->
                    muscleGroupScores[muscleGroup]?.let {
                        Pair(muscleGroup, (it - totalScore) / totalScore)
                    }
                }
                .sortedBy { (_, difference) -> difference }

        // Groups at least 5% above the total, largest first, e.g. total 80 and group 85 give
        // 0.0625 and qualify.
        strongestMuscleGroups = muscleScoreDifferencePairs
            .filter { it.second >= 0.05 }
            .reversed()
            .map { it.first }

        // Groups at least 5% below the total, most negative first since the list is already
        // ascending.
        weakestMuscleGroups = muscleScoreDifferencePairs
            .filter { it.second <= -0.05 }
            .map { it.first }
    }

    /**
     * Exhaustive when over Lift, so adding a Lift value requires a new branch here and in getReps.
     */
    fun getWeight(lift: Lift) = when (lift) {
        Lift.BackSquat -> backSquatWeight
        Lift.FrontSquat -> frontSquatWeight
        Lift.Deadlift -> deadliftWeight
        Lift.SumoDeadlift -> sumoDeadliftWeight
        Lift.PowerClean -> powerCleanWeight
        Lift.BenchPress -> benchPressWeight
        Lift.InclineBenchPress -> inclineBenchPressWeight
        Lift.Dip -> dipWeight
        Lift.OverheadPress -> overheadPressWeight
        Lift.PushPress -> pushPressWeight
        Lift.SnatchPress -> snatchPressWeight
        Lift.ChinUp -> chinupWeight
        Lift.PullUp -> pullupWeight
        Lift.PendlayRow -> pendlayRowWeight
    }

    fun getReps(lift: Lift) = when (lift) {
        Lift.BackSquat -> backSquatReps
        Lift.FrontSquat -> frontSquatReps
        Lift.Deadlift -> deadliftReps
        Lift.SumoDeadlift -> sumoDeadliftReps
        Lift.PowerClean -> powerCleanReps
        Lift.BenchPress -> benchPressReps
        Lift.InclineBenchPress -> inclineBenchPressReps
        Lift.Dip -> dipReps
        Lift.OverheadPress -> overheadPressReps
        Lift.PushPress -> pushPressReps
        Lift.SnatchPress -> snatchPressReps
        Lift.ChinUp -> chinupReps
        Lift.PullUp -> pullupReps
        Lift.PendlayRow -> pendlayRowReps
    }

    /**
     * For Dip, ChinUp and PullUp only, compares the stored weight with bodyweight: bodyweight 80
     * and chin-up 90 give Weighted, 70 gives Assisted, 80 gives Standard; null for other lifts or
     * a missing weight.
     */
    fun getLiftType(lift: Lift): SpecialLiftType? {
        val liftTypeForWeight: (Double?) -> SpecialLiftType? = {
            when {
                it == null -> null
                it > bodyweight -> SpecialLiftType.Weighted
                it < bodyweight -> SpecialLiftType.Assisted
                else -> SpecialLiftType.Standard
            }
        }
        return when (lift) {
            Lift.Dip -> liftTypeForWeight(dipWeight)
            Lift.ChinUp -> liftTypeForWeight(chinupWeight)
            Lift.PullUp -> liftTypeForWeight(pullupWeight)
            else -> null
        }
    }

    /**
     * Returns the absolute gap between the stored weight and bodyweight, e.g. bodyweight 80 and
     * pull-up 65 give 15; null when the weight is missing, equals bodyweight or belongs to another
     * lift.
     */
    fun getSpecialLiftWeight(lift: Lift): Double? {
        val offsetFromBodyweight: (Double?) -> Double? =
            { if (it == null || it == bodyweight) null else abs((it - bodyweight)) }
        return when (lift) {
            Lift.Dip -> offsetFromBodyweight(dipWeight)
            Lift.ChinUp -> offsetFromBodyweight(chinupWeight)
            Lift.PullUp -> offsetFromBodyweight(pullupWeight)
            else -> null
        }
    }


    /**
     * With the same unit system this returns the current instance and ignores toRoundTo. Otherwise
     * only weights are converted, reps are kept, and the new instance reruns init with the new
     * rounding step; bodyweight is non-null, so its conversion is never null.
     */
    fun convertUnits(toUnitSystem: UnitSystem, toRoundTo: Double): LiftData =
        if (toUnitSystem == unitSystem) {
            this
        } else {
            val convertWeight: (Double?) -> Double? =
                { if (it == null) null else if (toUnitSystem == UnitSystem.Metric) lbToKg(it) else kgToLb(it) }
            LiftData(
                this.id, this.user, this.timeLogged,
                toUnitSystem, toRoundTo, this.sex, this.age, convertWeight(bodyweight)!!,
                convertWeight(backSquatWeight), backSquatReps,
                convertWeight(frontSquatWeight), frontSquatReps,
                convertWeight(deadliftWeight), deadliftReps,
                convertWeight(sumoDeadliftWeight), sumoDeadliftReps,
                convertWeight(powerCleanWeight), powerCleanReps,
                convertWeight(benchPressWeight), benchPressReps,
                convertWeight(inclineBenchPressWeight), inclineBenchPressReps,
                convertWeight(dipWeight), dipReps,
                convertWeight(overheadPressWeight), overheadPressReps,
                convertWeight(pushPressWeight), pushPressReps,
                convertWeight(snatchPressWeight), snatchPressReps,
                convertWeight(chinupWeight), chinupReps,
                convertWeight(pullupWeight), pullupReps,
                convertWeight(pendlayRowWeight), pendlayRowReps
            )
        }


    /**
     * Copies only the input fields, leaving out id, user, timeLogged and every derived value.
     */
    fun toLiftAttrs(): LiftAttrs =
        LiftAttrs(this.unitSystem,
                  this.roundTo,
                  this.sex,
                  this.age,
                  this.bodyweight,
                  this.backSquatWeight, this.backSquatReps,
                  this.frontSquatWeight, this.frontSquatReps,
                  this.deadliftWeight, this.deadliftReps,
                  this.sumoDeadliftWeight, this.sumoDeadliftReps,
                  this.powerCleanWeight, this.powerCleanReps,
                  this.benchPressWeight, this.benchPressReps,
                  this.inclineBenchPressWeight, this.inclineBenchPressReps,
                  this.dipWeight, this.dipReps,
                  this.overheadPressWeight, this.overheadPressReps,
                  this.pushPressWeight, this.pushPressReps,
                  this.snatchPressWeight, this.snatchPressReps,
                  this.chinupWeight, this.chinupReps,
                  this.pullupWeight, this.pullupReps,
                  this.pendlayRowWeight, this.pendlayRowReps)

}
