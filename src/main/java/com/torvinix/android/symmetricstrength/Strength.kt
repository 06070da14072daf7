/*
 * Turns lift performance into a strength score and back, and gathers related estimates around it.
 * A one-rep max is divided by the share of a squat, bench and deadlift total that its lift is
 * expected to make up. The resulting total is weighted by bodyweight through the Wilks polynomial,
 * then an age factor and a division by 4 give the score. The reverse path runs the same steps
 * backwards, with a recursive search for the bodyweight lifts. Alongside this are rep-max
 * conversions, score averaging and symmetry, a lift-by-muscle involvement table,
 * energy-expenditure and ideal-bodyweight estimates, and mappings from enums and score tiers to
 * Android string, colour and drawable resources. The functions are top level and keep no shared
 * state; those taking a UnitSystem convert Imperial pounds and inches to kilograms and centimetres
 * internally and hand weights back in the caller's units.
 */
package com.torvinix.android.symmetricstrength

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.pow

// lb to kg
fun lbToKg(lbs: Double): Double {
    return 0.453592 * lbs
}
// kg to lb
fun kgToLb(kg: Double): Double {
    return 2.20462 * kg
}
// in to cm
fun inToCm(inches: Double): Double {
    return 2.54 * inches
}
// round to nearest multiple of m
fun mRound(n: Double, m: Double): Double {
    // Infinities are returned as they are, because infinity % m is NaN and would turn the result
    // into NaN.
    if (n.isInfinite()) {
        return n
    }
    // Negatives are rounded as their mirror image, so ties go away from zero: mRound(-7.5, 5.0)
    // gives -10.0 just as mRound(7.5, 5.0) gives 10.0.
    if (n < 0) {
        return -mRound(-n, m)
    }
    // A zero step would make n % m NaN, so n comes back unrounded instead.
    if (m == 0.0) {
        return n
    }
    val remainder = n % m
    // Halves round up. For n = 7.5 and m = 5 the remainder 2.5 is not below 2.5, so the result is
    // 7.5 - 2.5 + 5 = 10; for n = 7 the remainder 2 is below, giving 7 - 2 = 5.
    return if (remainder < m / 2) {
        n - remainder
    } else {
        n - remainder + m
    }
}

/**
 * Averages scores weighted by involvement cubed, so an involvement of 5 weighs 125 and one of 2
 * weighs 8. Returns null when the summed weight is under 50. That includes an empty list and any
 * lone entry of involvement 3 or less (weight 27), while one of involvement 4 (weight 64) is
 * enough. Example: (100, 4) and (90, 2) give (6400 + 720) / 72 ≈ 98.9.
 */
fun weightedAvg(scoresAndInvolvements: List<Pair<Double, Int>>): Double? {
    var weightedSum = 0.0
    var weightTotal = 0.0
    for (entry in scoresAndInvolvements) {
        // The score term is summed in Double, while the weight on the next line is cubed in Int
        // before being added. An entry with involvement 0 adds nothing to either sum.
        weightedSum += entry.first * entry.second * entry.second * entry.second
        weightTotal += entry.second * (entry.second * entry.second)
    }

    return if (weightTotal < 50) {
        null
    } else {
        weightedSum / weightTotal
    }
}

/**
 * Subtracts the population variance of the scores (the mean of squared deviations, not its square
 * root) from 100. Scores 90, 100 and 110 have mean 100 and squared deviations 100, 0 and 100, so
 * the result is 100 - 66.7 ≈ 33.3. Scores 80 and 100 already reach 0, and wider spreads go
 * negative. Identical scores give exactly 100, and an empty list gives NaN from 0 / 0.
 */
fun symmetryScore(liftScores: List<Double>): Double {
    val avgScore = liftScores.sum() / liftScores.size
    val squaredDifferences = liftScores.map { (it - avgScore).pow(2) }
    val avgSquaredDifference = squaredDifferences.sum() / squaredDifferences.size
    return 100 - avgSquaredDifference
}

/**
 * Returns 500 divided by a fifth-degree polynomial in bodyweight, with one coefficient set per
 * sex; every caller in this file passes bodyweight in kilograms. For a male at 100 kg the
 * polynomial sums to about 821.6, giving a coefficient of about 0.6086.
 */
fun wilksCoefficient(sex: Sex, bodyweight: Double): Double {
    val coefficient: Double
    if (sex == Sex.Male) {
        val a = -216.0475144
        val b = 16.2606339
        val c = -0.002388645
        val d = -0.00113732
        val e = 7.01863e-6
        val f = -1.291e-8

        coefficient = 500 / (a + b * bodyweight + c * bodyweight.pow(2) + d * bodyweight.pow(3) + e * bodyweight.pow(4) + f * bodyweight.pow(5))
    } else {
        val a = 594.31747775582
        val b = -27.23842536447
        val c = 0.82112226871
        val d = -0.00930733913
        val e = 4.731582e-5
        val f = -9.054e-8

        coefficient = 500 / (a + b * bodyweight + c * bodyweight.pow(2) + d * bodyweight.pow(3) + e * bodyweight.pow(4) + f * bodyweight.pow(5))
    }

    return coefficient
}

/**
 * Produces unit-free Wilks points. In Imperial mode both the total and the bodyweight are turned
 * into kilograms first, because the coefficient polynomial expects kilograms. Metric example: a
 * 100 kg male with a 600 kg total scores 600 × 0.6086 ≈ 365.2.
 */
fun wilks(unitSystem: UnitSystem, sex: Sex, bodyweight: Double, total: Double): Double {
    return if (unitSystem == UnitSystem.Imperial) {
        lbToKg(total) * wilksCoefficient(sex, lbToKg(bodyweight))
    } else {
        wilksCoefficient(sex, bodyweight) * total
    }
}

/**
 * Estimates a one-rep max by dividing the weight by the percentage 48.8 + 53.8·e^(-0.075·reps).
 * One rep returns the weight unchanged, with no range check. Otherwise only 2 to 10 reps with a
 * positive weight are accepted, and anything else gives null. Example: 100 for 5 reps gives 10000
 * / (48.8 + 53.8 × 0.6873) = 10000 / 85.78 ≈ 116.6.
 */
fun oneRepMax(weight: Double, reps: Int): Double? {
    return if (reps == 1) {
        weight
    } else if (reps < 1 || reps > 10 || weight <= 0) {
        null
    } else {
        100 * weight / (48.8 + 53.8 * exp(-0.075 * reps))
    }
}

/**
 * Inverse of oneRepMax, with the argument order swapped so reps come first. The one-rep max is
 * multiplied by the same percentage and divided by 100, so 116.6 at 5 reps gives back about 100.
 * Because reps == 1 is handled first, the reps <= 1 test only rejects zero and negatives; more
 * than 10 reps or a non-positive max also give null.
 */
fun multiRepMax(reps: Int, oneRM: Double): Double? {
    return if (reps == 1) {
        oneRM
    } else if (reps <= 1 || reps > 10 || oneRM <= 0) {
        null
    } else {
        (48.8 + 53.8 * exp(-0.075 * reps)) * oneRM / 100
    }
}

/**
 * Converts a weight done for m reps into the expected weight for n reps by way of the one-rep max.
 * Equal rep counts return the weight untouched, even outside the 1 to 10 range. Example: 100 for 5
 * reps gives a max of about 116.6, and at 3 reps that is 116.6 × (48.8 + 53.8 × 0.7985) / 100 ≈
 * 107.0. A null from either step, such as m = 12 or n = 11, makes the result null.
 */
fun nRepMax(n: Int, weight: Double, m: Int): Double? {
    return if (n == m) {
        weight
    } else {
        val oneRM = oneRepMax(weight, m)
        if (oneRM != null) {
            multiRepMax(n, oneRM)
        } else {
            null
        }
    }
}

/**
 * Undoes wilks by dividing the points by the coefficient, so 365.2 points for a 100 kg male give
 * back about 600 kg. Imperial input recurses once through the Metric branch with bodyweight in
 * kilograms, then converts the returned total to pounds.
 */
fun reverseWilks(unitSystem: UnitSystem, sex: Sex, bodyweight: Double, wilks: Double): Double {
    return if (unitSystem == UnitSystem.Metric) {
        wilks / wilksCoefficient(sex, bodyweight)
    } else {
        val total = reverseWilks(UnitSystem.Metric, sex, lbToKg(bodyweight), wilks)
        kgToLb(total)
    }
}

/**
 * Returns the fraction of a squat, bench and deadlift total that a one-rep max in the given lift
 * is expected to be. The deadlift fraction is the anchor, and most other lifts are chains of
 * multipliers onto it through recursive calls. unitSystem, bodyweight and oneRM only change the
 * result for Dip, ChinUp and PullUp. Branches are tried in order, so the sex-specific ones must
 * stay above the sex-independent ones.
 */
fun percentOfPLTotal(unitSystem: UnitSystem, sex: Sex, bodyweight: Double, lift: Lift, oneRM: Double): Double {
    return when {
        // For each sex the three powerlifts sum to about one: 0.396825 × (1 + 0.87 + 0.65) and
        // 0.414938 × (1 + 0.84 + 0.57) both come to 0.99999.
        sex == Sex.Male && lift == Lift.Deadlift -> {
            0.396825
        }
        sex == Sex.Female && lift == Lift.Deadlift -> {
            0.414938
        }
        sex == Sex.Male && lift == Lift.BackSquat -> {
            0.87 * percentOfPLTotal(unitSystem, Sex.Male, bodyweight, Lift.Deadlift, oneRM)
        }
        sex == Sex.Female && lift == Lift.BackSquat -> {
            0.84 * percentOfPLTotal(unitSystem, Sex.Female, bodyweight, Lift.Deadlift, oneRM)
        }
        sex == Sex.Male && lift == Lift.BenchPress -> {
            0.65 * percentOfPLTotal(unitSystem, Sex.Male, bodyweight, Lift.Deadlift, oneRM)
        }
        sex == Sex.Female && lift == Lift.BenchPress -> {
            0.57 * percentOfPLTotal(unitSystem, Sex.Female, bodyweight, Lift.Deadlift, oneRM)
        }
        // Sumo deadlift takes the conventional deadlift fraction of the same sex unchanged.
        lift == Lift.SumoDeadlift -> {
            percentOfPLTotal(unitSystem, sex, bodyweight, Lift.Deadlift, oneRM)
        }
        lift == Lift.PowerClean  -> {
            0.56 * percentOfPLTotal(unitSystem, sex, bodyweight, Lift.Deadlift, oneRM)
        }
        // Chains compound, so a male front squat is 0.8 × 0.87 × 0.396825 ≈ 0.276 of the total.
        lift == Lift.FrontSquat -> {
            0.8 * percentOfPLTotal(unitSystem, sex, bodyweight, Lift.BackSquat, oneRM)
        }
        // For a female, incline bench works out to 0.82 × 0.57 × 0.414938 ≈ 0.194.
        lift == Lift.InclineBenchPress -> {
            0.82 * percentOfPLTotal(unitSystem, sex, bodyweight, Lift.BenchPress, oneRM)
        }
        // Dip and chin-up fractions are quartic polynomials in bwDiff, the one-rep max minus
        // bodyweight in pounds. In Metric mode only the difference is converted, so oneRM and
        // bodyweight must share a unit. bwDiff is positive when oneRM exceeds bodyweight and
        // negative below it.
        sex == Sex.Male && lift == Lift.Dip -> {
            val bwDiff = if (unitSystem == UnitSystem.Imperial) oneRM - bodyweight else kgToLb(oneRM - bodyweight)
            (
                    1.68064e-10 * bwDiff.pow(4.0)
                            - 1.2946e-7 * bwDiff.pow(3.0)
                            + 3.71905e-5 * bwDiff.pow(2.0)
                            - 0.00499168 * bwDiff
                            + 0.566576
                    )
        }
        sex == Sex.Female && lift == Lift.Dip -> {
            val bwDiff = if (unitSystem == UnitSystem.Imperial) oneRM - bodyweight else kgToLb(oneRM - bodyweight)
            (
                    8.249e-10 * bwDiff.pow(4.0)
                            - 4.01956e-7 * bwDiff.pow(3.0)
                            + 6.22122e-5 * bwDiff.pow(2.0)
                            - 0.00431442 * bwDiff
                            + 0.375620
                    )
        }
        lift == Lift.OverheadPress -> {
            0.65 * percentOfPLTotal(unitSystem, sex, bodyweight, Lift.BenchPress, oneRM)
        }
        // Push press is 1.33 times the overhead press fraction. For a male that fraction is 0.65 ×
        // 0.65 × 0.396825 ≈ 0.168, giving about 0.223.
        lift == Lift.PushPress -> {
            1.33 * percentOfPLTotal(unitSystem, sex, bodyweight, Lift.OverheadPress, oneRM)
        }
        lift == Lift.SnatchPress -> {
            0.8 * percentOfPLTotal(unitSystem, sex, bodyweight, Lift.OverheadPress, oneRM)
        }
        // Worked case: at bwDiff 0 the male fraction is the constant 0.459545. At bwDiff 50 the
        // terms 0.0025 - 0.0293 + 0.1256 - 0.2513 + 0.4595 give about 0.307.
        sex == Sex.Male && lift == Lift.ChinUp -> {
            val bwDiff = if (unitSystem == UnitSystem.Imperial) oneRM - bodyweight else kgToLb(oneRM - bodyweight)
            (
                    4.01897e-10 * bwDiff.pow(4.0)
                            - 2.34536e-7 * bwDiff.pow(3.0)
                            + 5.02252e-5 * bwDiff.pow(2.0)
                            - 0.00502633 * bwDiff
                            + 0.459545
                    )
        }
        // At bwDiff 0 the female fraction is 0.302005, below the male 0.459545.
        sex == Sex.Female && lift == Lift.ChinUp -> {
            val bwDiff = if (unitSystem == UnitSystem.Imperial) oneRM - bodyweight else kgToLb(oneRM - bodyweight)
            (
                    1.66589e-9 * bwDiff.pow(4.0)
                            - 5.1621e-7 * bwDiff.pow(3.0)
                            + 5.4088e-5 * bwDiff.pow(2.0)
                            - 0.00281674 * bwDiff
                            + 0.302005
                    )
        }
        // Pull-ups reuse the chin-up polynomial for the same sex and bwDiff, scaled by 0.95.
        lift == Lift.PullUp -> {
            0.95 * percentOfPLTotal(unitSystem, sex, bodyweight, Lift.ChinUp, oneRM)
        }
        // For a male, Pendlay row works out to 0.53 × 0.396825 ≈ 0.210.
        lift == Lift.PendlayRow -> {
            0.53 * percentOfPLTotal(unitSystem, sex, bodyweight, Lift.Deadlift, oneRM)
        }
        else -> {
            1.0
        }
    }
}

/**
 * Scales a single one-rep max up to a full total by dividing by its expected fraction, so a male
 * bench of 140 gives 140 / 0.2579 ≈ 542.8. The total keeps the units of oneRM.
 */
fun expectedPLTotal(unitSystem: UnitSystem, sex: Sex, bodyweight: Double, lift: Lift, oneRM: Double): Double {
    val percentOfTotal = percentOfPLTotal(unitSystem, sex, bodyweight, lift, oneRM)
    return oneRM / percentOfTotal
}

/**
 * The expected total is still in the caller's unit system, so the same unitSystem goes to wilks,
 * which does any conversion to kilograms.
 */
fun expectedWilks(unitSystem: UnitSystem, sex: Sex, bodyweight: Double, lift: Lift, oneRM: Double): Double {
    val expectedTotal = expectedPLTotal(unitSystem, sex, bodyweight, lift, oneRM)
    return wilks(unitSystem, sex, bodyweight, expectedTotal)
}

/**
 * Divides Wilks points by 4 after scaling by an age factor. Under 23 and over 40 a quadratic in
 * age is used, while a null age or 23 to 40 gives 1.0. Age 18 gives a factor of about 1.061 and
 * age 50 about 1.125; 365.2 points at age 30 give 91.3. At the edges the quadratics do not meet
 * 1.0 exactly: age 22 gives about 1.016 and 41 about 1.012.
 */
fun wilksToStrengthScore(wilks: Double, age: Double?): Double {
    val generationFactor = when {
        age != null && age < 23 -> {
            0.0038961 * age.pow(2.0) - 0.166926 * age + 2.80303
        }
        age != null && age > 40 -> {
            0.000467683 * age.pow(2.0) - 0.0299717 * age + 1.45454
        }
        else -> {
            1.0
        }
    }
    return wilks * generationFactor / 4
}

/**
 * Exact inverse of wilksToStrengthScore. Its age-factor branches must stay identical to those
 * there, or a score converted to Wilks and back will drift.
 */
fun strengthScoreToWilks(strengthScore: Double, age: Double?): Double {
    val generationFactor = when {
        age != null && age < 23 -> {
            0.0038961 * age.pow(2.0) - 0.166926 * age + 2.80303
        }
        age != null && age > 40 -> {
            0.000467683 * age.pow(2.0) - 0.0299717 * age + 1.45454
        }
        else -> {
            1.0
        }
    }
    return strengthScore / generationFactor * 4
}

/**
 * Chains oneRM to expected total to Wilks to score. Example: a 30-year-old 100 kg male benching
 * 140 kg in Metric gets a total of about 542.8, Wilks of about 330.3 and a score of about 82.6.
 */
fun singleLiftStrengthScore(unitSystem: UnitSystem, sex: Sex, age: Double?, bodyweight: Double, lift: Lift, oneRM: Double): Double {
    val expectedWilks = expectedWilks(unitSystem, sex, bodyweight, lift, oneRM)
    return wilksToStrengthScore(expectedWilks, age)
}

// strength score to powerlifting total
fun strengthScoreToPLTotal(unitSystem: UnitSystem, sex: Sex, age: Double?, bodyweight: Double, strengthScore: Double): Double {
    // Removes the age factor first, then turns the Wilks points into a total in the caller's
    // units.
    val wilks = strengthScoreToWilks(strengthScore, age)
    return reverseWilks(unitSystem, sex, bodyweight, wilks)
}

// percentage of actual total times total
fun liftFromWilks(unitSystem: UnitSystem, sex: Sex, bodyweight: Double, wilks: Double, lift: Lift): Double {
    // oneRM is passed as 0.0, which only matters for Dip, ChinUp and PullUp. For those lifts the
    // polynomials are evaluated at bwDiff = -bodyweight, converted to pounds in Metric mode.
    val percentOfTotal = percentOfPLTotal(unitSystem, sex, bodyweight, lift, 0.0)
    val transformedTotal = reverseWilks(unitSystem, sex, bodyweight, wilks)
    return percentOfTotal * transformedTotal
}

// special helper method to recursively calculate 1RM from strength score to appropriate precision for special lift
private fun liftFromStrengthScoreSpecialHelper(unitSystem: UnitSystem, sex: Sex, age: Double?, bodyweight: Double, strengthScore: Double, lift: Lift, iterOneRM: Double, iterNum: Int): Double {
    val estimatedScore = singleLiftStrengthScore(unitSystem, sex, age, bodyweight, lift, iterOneRM)
    // The search works on relative error, so a target of 80 and an estimate of 84 give 0.05. A
    // target of 0 gives an infinite error and so 0.0 at once. If the estimate is also 0 the error
    // is NaN, no comparison holds, and the search runs out its 50 steps before returning 0.0.
    val scoreError = abs(estimatedScore - strengthScore) / strengthScore

    // Within 1% the result is not iterOneRM itself. The fraction at the converged estimate is
    // multiplied by the total implied by the target score, the same way the other lifts are
    // computed.
    return if (scoreError < 0.01) {
        val percentOfTotal = percentOfPLTotal(unitSystem, sex, bodyweight, lift, iterOneRM)
        val transformedTotal = strengthScoreToPLTotal(unitSystem, sex, age, bodyweight, strengthScore)
        percentOfTotal * transformedTotal
    } else if (scoreError > 0.98 || iterNum >= 50) {
        0.0
    } else {
        // adjust the estimate by a step that scales with scoreError^1.5
        val newEstimatedOneRM = if (estimatedScore > strengthScore) iterOneRM - iterOneRM * scoreError.pow(1.5) else iterOneRM + iterOneRM * scoreError.pow(1.5)
        if (newEstimatedOneRM.isInfinite()) {
            0.0
        } else {
            liftFromStrengthScoreSpecialHelper(unitSystem, sex, age, bodyweight, strengthScore, lift, newEstimatedOneRM, iterNum + 1)
        }
    }
}


/**
 * Chin-ups, pull-ups and dips need the search because their fraction depends on the one-rep max
 * being solved for. The search starts at oneRM equal to bodyweight, where bwDiff is 0. These are
 * the same three lifts liftIsSpecial reports. Other lifts use the closed form with oneRM 0.0,
 * which their fractions ignore.
 */
fun liftFromStrengthScore(unitSystem: UnitSystem, sex: Sex, age: Double?, bodyweight: Double, strengthScore: Double, lift: Lift): Double {
    return if (lift == Lift.ChinUp || lift == Lift.PullUp || lift == Lift.Dip) {
        liftFromStrengthScoreSpecialHelper(unitSystem, sex, age, bodyweight, strengthScore, lift, bodyweight, 0)

    } else {
        val percentOfTotal = percentOfPLTotal(unitSystem, sex, bodyweight, lift, 0.0)
        val transformedTotal = strengthScoreToPLTotal(unitSystem, sex, age, bodyweight, strengthScore)
        percentOfTotal * transformedTotal
    }
}

/**
 * Maps a score to a tier name using inclusive lower bounds equal to strengthClassificationToScore,
 * so 87.5 is advanced and 87.49 proficient. NaN fails every comparison and lands on subpar, as
 * does any negative score.
 */
fun strengthScoreClassificationTextId(n: Double): Int {
    return if (n >= 125) {
        R.string.world_class
    } else if (n >= 112.5) {
        R.string.elite
    } else if (n >= 100) {
        R.string.exceptional
    } else if (n >= 87.5) {
        R.string.advanced
    } else if (n >= 75) {
        R.string.proficient
    } else if (n >= 60) {
        R.string.intermediate
    } else if (n >= 45) {
        R.string.novice
    } else if (n >= 30) {
        R.string.untrained
    } else {
        R.string.subpar
    }
}

/**
 * Uses the same cut-offs as strengthScoreClassificationTextId, as do the dark and light variants
 * below. A threshold changed in one of the four has to be changed in all, or text and colour fall
 * out of step.
 */
fun strengthColorId(n: Double): Int {
    return if (n >= 125) {
        R.color.colorWorldClass
    } else if (n >= 112.5) {
        R.color.colorElite
    } else if (n >= 100) {
        R.color.colorExceptional
    } else if (n >= 87.5) {
        R.color.colorAdvanced
    } else if (n >= 75) {
        R.color.colorProficient
    } else if (n >= 60) {
        R.color.colorIntermediate
    } else if (n >= 45) {
        R.color.colorNovice
    } else if (n >= 30) {
        R.color.colorUntrained
    } else {
        R.color.colorSubpar
    }
}

fun strengthDarkColorId(n: Double): Int{
    return if (n >= 125) {
        R.color.colorWorldClassDark
    } else if (n >= 112.5) {
        R.color.colorEliteDark
    } else if (n >= 100) {
        R.color.colorExceptionalDark
    } else if (n >= 87.5) {
        R.color.colorAdvancedDark
    } else if (n >= 75) {
        R.color.colorProficientDark
    } else if (n >= 60) {
        R.color.colorIntermediateDark
    } else if (n >= 45) {
        R.color.colorNoviceDark
    } else if (n >= 30) {
        R.color.colorUntrainedDark
    } else {
        R.color.colorSubparDark
    }
}

fun strengthLightColorId(n: Double): Int{
    return if (n >= 125) {
        R.color.colorWorldClassLight
    } else if (n >= 112.5) {
        R.color.colorEliteLight
    } else if (n >= 100) {
        R.color.colorExceptionalLight
    } else if (n >= 87.5) {
        R.color.colorAdvancedLight
    } else if (n >= 75) {
        R.color.colorProficientLight
    } else if (n >= 60) {
        R.color.colorIntermediateLight
    } else if (n >= 45) {
        R.color.colorNoviceLight
    } else if (n >= 30) {
        R.color.colorUntrainedLight
    } else {
        R.color.colorSubparLight
    }
}

/**
 * These enum mappings are when expressions with no else, so adding a StrengthClassification value
 * will not compile until each of them handles it.
 */
fun strengthClassificationTextId(strengthClassification: StrengthClassification): Int {
    return when (strengthClassification) {
        StrengthClassification.Subpar -> R.string.subpar
        StrengthClassification.Untrained -> R.string.untrained
        StrengthClassification.Novice -> R.string.novice
        StrengthClassification.Intermediate -> R.string.intermediate
        StrengthClassification.Proficient -> R.string.proficient
        StrengthClassification.Advanced -> R.string.advanced
        StrengthClassification.Exceptional -> R.string.exceptional
        StrengthClassification.Elite -> R.string.elite
        StrengthClassification.WorldClass -> R.string.world_class
    }
}

fun strengthClassificationDescriptionId(strengthClassification: StrengthClassification): Int {
    return when (strengthClassification) {
        StrengthClassification.Subpar -> R.string.help_standards_subpar
        StrengthClassification.Untrained -> R.string.help_standards_untrained
        StrengthClassification.Novice -> R.string.help_standards_novice
        StrengthClassification.Intermediate -> R.string.help_standards_intermediate
        StrengthClassification.Proficient -> R.string.help_standards_proficient
        StrengthClassification.Advanced -> R.string.help_standards_advanced
        StrengthClassification.Exceptional -> R.string.help_standards_exceptional
        StrengthClassification.Elite -> R.string.help_standards_elite
        StrengthClassification.WorldClass -> R.string.help_standards_world_class
    }
}

fun strengthClassificationColorId(strengthClassification: StrengthClassification): Int {
    return when (strengthClassification) {
        StrengthClassification.Subpar -> R.color.colorSubpar
        StrengthClassification.Untrained -> R.color.colorUntrained
        StrengthClassification.Novice -> R.color.colorNovice
        StrengthClassification.Intermediate -> R.color.colorIntermediate
        StrengthClassification.Proficient -> R.color.colorProficient
        StrengthClassification.Advanced -> R.color.colorAdvanced
        StrengthClassification.Exceptional -> R.color.colorExceptional
        StrengthClassification.Elite -> R.color.colorElite
        StrengthClassification.WorldClass -> R.color.colorWorldClass
    }
}

fun strengthClassificationDarkColorId(strengthClassification: StrengthClassification): Int {
    return when (strengthClassification) {
        StrengthClassification.Subpar -> R.color.colorSubparDark
        StrengthClassification.Untrained -> R.color.colorUntrainedDark
        StrengthClassification.Novice -> R.color.colorNoviceDark
        StrengthClassification.Intermediate -> R.color.colorIntermediateDark
        StrengthClassification.Proficient -> R.color.colorProficientDark
        StrengthClassification.Advanced -> R.color.colorAdvancedDark
        StrengthClassification.Exceptional -> R.color.colorExceptionalDark
        StrengthClassification.Elite -> R.color.colorEliteDark
        StrengthClassification.WorldClass -> R.color.colorWorldClassDark
    }
}

/**
 * Returns each tier's inclusive lower bound from the cut-offs above. Subpar starts at 0.0, though
 * scores below 0 are also classed as subpar.
 */
fun strengthClassificationToScore(strengthClassification: StrengthClassification): Double {
    return when (strengthClassification) {
        StrengthClassification.Subpar -> 0.0
        StrengthClassification.Untrained -> 30.0
        StrengthClassification.Novice -> 45.0
        StrengthClassification.Intermediate -> 60.0
        StrengthClassification.Proficient -> 75.0
        StrengthClassification.Advanced -> 87.5
        StrengthClassification.Exceptional -> 100.0
        StrengthClassification.Elite -> 112.5
        StrengthClassification.WorldClass -> 125.0
    }
}

fun specialLiftTypeTextId(specialLiftType: SpecialLiftType): Int {
    return when (specialLiftType) {
        SpecialLiftType.Standard -> R.string.special_lift_type_standard
        SpecialLiftType.Weighted -> R.string.special_lift_type_weighted
        SpecialLiftType.Assisted -> R.string.special_lift_type_assisted
    }
}

fun liftCategoryTextId(liftCategory: LiftCategory): Int {
    return when (liftCategory) {
        LiftCategory.Squat -> R.string.lift_category_squat
        LiftCategory.FloorPull -> R.string.lift_category_floor_pull
        LiftCategory.HorizontalPress -> R.string.lift_category_horizontal_press
        LiftCategory.VerticalPress -> R.string.lift_category_vertical_press
        LiftCategory.PullUpRow -> R.string.lift_category_pull_up_row
    }
}

fun unitSystemTextId(unitSystem: UnitSystem): Int {
    return when (unitSystem) {
        UnitSystem.Imperial -> R.string.unit_system_imperial
        UnitSystem.Metric -> R.string.unit_system_metric
    }
}

fun sexTextId(sex: Sex): Int {
    return when (sex) {
        Sex.Male -> R.string.sex_male
        Sex.Female -> R.string.sex_female
    }
}

fun liftTextId(lift: Lift): Int {
    return when (lift) {
        Lift.BackSquat -> R.string.lift_back_squat
        Lift.FrontSquat -> R.string.lift_front_squat
        Lift.Deadlift -> R.string.lift_deadlift
        Lift.SumoDeadlift -> R.string.lift_sumo_deadlift
        Lift.PowerClean -> R.string.lift_power_clean
        Lift.BenchPress -> R.string.lift_bench_press
        Lift.InclineBenchPress -> R.string.lift_incline_bench_press
        Lift.Dip -> R.string.lift_dip
        Lift.OverheadPress -> R.string.lift_overhead_press
        Lift.PushPress -> R.string.lift_push_press
        Lift.SnatchPress -> R.string.lift_snatch_press
        Lift.ChinUp -> R.string.lift_chinup
        Lift.PullUp -> R.string.lift_pullup
        Lift.PendlayRow -> R.string.lift_pendlay_row
    }
}

/**
 * Only the incline bench press has a separate short label; every other lift falls back to its full
 * name.
 */
fun liftShortenedTextId(lift: Lift): Int {
    return if (lift == Lift.InclineBenchPress) {
        R.string.lift_shortened_incline_bench_press
    } else {
        liftTextId(lift)
    }
}

/**
 * Several labels use anatomical names that differ from the enum names, for example FrontDelts
 * shows anterior_delts and UpperChest shows pecs_clavicular_head.
 */
fun muscleGroupTextId(muscleGroup: MuscleGroup): Int {
    return when(muscleGroup) {
        MuscleGroup.UpperTraps -> R.string.upper_traps
        MuscleGroup.MiddleTraps -> R.string.middle_traps
        MuscleGroup.LowerTraps -> R.string.lower_traps
        MuscleGroup.FrontDelts -> R.string.anterior_delts
        MuscleGroup.SideDelts -> R.string.lateral_delts
        MuscleGroup.RearDelts -> R.string.posterior_delts
        MuscleGroup.RotatorCuff -> R.string.rotator_cuff
        MuscleGroup.UpperChest -> R.string.pecs_clavicular_head
        MuscleGroup.LowerChest -> R.string.pecs_sternal_head
        MuscleGroup.Biceps -> R.string.biceps
        MuscleGroup.Triceps -> R.string.triceps
        MuscleGroup.Forearms -> R.string.forearms
        MuscleGroup.SerratusAndObliques -> R.string.obliques_and_serratus
        MuscleGroup.Abdominals -> R.string.abdominals
        MuscleGroup.LatsAndTeresMajor -> R.string.lats
        MuscleGroup.SpinalErectors -> R.string.spinal_erectors
        MuscleGroup.Glutes -> R.string.glutes
        MuscleGroup.Hamstrings -> R.string.hamstrings
        MuscleGroup.Quads -> R.string.quads
        MuscleGroup.HipFlexors -> R.string.hip_flexors
        MuscleGroup.HipAdductors -> R.string.hip_adductors
        MuscleGroup.Calves -> R.string.calves
    }
}

/**
 * Picks the figure by sex first, then by muscle group, so each of the 22 groups has a male and a
 * female drawable.
 */
fun muscleGroupDrawableId(muscleGroup: MuscleGroup, sex: Sex): Int {
    return when(sex) {
        Sex.Male -> {
            when(muscleGroup) {
                MuscleGroup.UpperTraps -> R.drawable.muscle_figure_male_upper_traps
                MuscleGroup.MiddleTraps -> R.drawable.muscle_figure_male_middle_traps
                MuscleGroup.LowerTraps -> R.drawable.muscle_figure_male_lower_traps
                MuscleGroup.FrontDelts -> R.drawable.muscle_figure_male_front_delts
                MuscleGroup.SideDelts -> R.drawable.muscle_figure_male_side_delts
                MuscleGroup.RearDelts -> R.drawable.muscle_figure_male_rear_delts
                MuscleGroup.RotatorCuff -> R.drawable.muscle_figure_male_rotator_cuff
                MuscleGroup.UpperChest -> R.drawable.muscle_figure_male_upper_chest
                MuscleGroup.LowerChest -> R.drawable.muscle_figure_male_lower_chest
                MuscleGroup.Biceps -> R.drawable.muscle_figure_male_biceps
                MuscleGroup.Triceps -> R.drawable.muscle_figure_male_triceps
                MuscleGroup.Forearms -> R.drawable.muscle_figure_male_forearms
                MuscleGroup.SerratusAndObliques -> R.drawable.muscle_figure_male_serratus_and_obliques
                MuscleGroup.Abdominals -> R.drawable.muscle_figure_male_abdominals
                MuscleGroup.LatsAndTeresMajor -> R.drawable.muscle_figure_male_lats_and_teres_major
                MuscleGroup.SpinalErectors -> R.drawable.muscle_figure_male_spinal_erectors
                MuscleGroup.Glutes -> R.drawable.muscle_figure_male_glutes
                MuscleGroup.Hamstrings -> R.drawable.muscle_figure_male_hamstrings
                MuscleGroup.Quads -> R.drawable.muscle_figure_male_quads
                MuscleGroup.HipFlexors -> R.drawable.muscle_figure_male_hip_flexors
                MuscleGroup.HipAdductors -> R.drawable.muscle_figure_male_hip_adductors
                MuscleGroup.Calves -> R.drawable.muscle_figure_male_calves
            }
        }
        Sex.Female -> {
            when(muscleGroup) {
                MuscleGroup.UpperTraps -> R.drawable.muscle_figure_female_upper_traps
                MuscleGroup.MiddleTraps -> R.drawable.muscle_figure_female_middle_traps
                MuscleGroup.LowerTraps -> R.drawable.muscle_figure_female_lower_traps
                MuscleGroup.FrontDelts -> R.drawable.muscle_figure_female_front_delts
                MuscleGroup.SideDelts -> R.drawable.muscle_figure_female_side_delts
                MuscleGroup.RearDelts -> R.drawable.muscle_figure_female_rear_delts
                MuscleGroup.RotatorCuff -> R.drawable.muscle_figure_female_rotator_cuff
                MuscleGroup.UpperChest -> R.drawable.muscle_figure_female_upper_chest
                MuscleGroup.LowerChest -> R.drawable.muscle_figure_female_lower_chest
                MuscleGroup.Biceps -> R.drawable.muscle_figure_female_biceps
                MuscleGroup.Triceps -> R.drawable.muscle_figure_female_triceps
                MuscleGroup.Forearms -> R.drawable.muscle_figure_female_forearms
                MuscleGroup.SerratusAndObliques -> R.drawable.muscle_figure_female_serratus_and_obliques
                MuscleGroup.Abdominals -> R.drawable.muscle_figure_female_abdominals
                MuscleGroup.LatsAndTeresMajor -> R.drawable.muscle_figure_female_lats_and_teres_major
                MuscleGroup.SpinalErectors -> R.drawable.muscle_figure_female_spinal_erectors
                MuscleGroup.Glutes -> R.drawable.muscle_figure_female_glutes
                MuscleGroup.Hamstrings -> R.drawable.muscle_figure_female_hamstrings
                MuscleGroup.Quads -> R.drawable.muscle_figure_female_quads
                MuscleGroup.HipFlexors -> R.drawable.muscle_figure_female_hip_flexors
                MuscleGroup.HipAdductors -> R.drawable.muscle_figure_female_hip_adductors
                MuscleGroup.Calves -> R.drawable.muscle_figure_female_calves
            }
        }
    }
}

/**
 * Returns how strongly a lift works a muscle group on a 0 to 10 scale, and no value in the table
 * falls outside that range. Each case assigns into involvement, which starts at 0, and zero
 * entries are written out explicitly.
 */
fun liftInvolvement(lift: Lift, muscleGroup: MuscleGroup): Int {
    var involvement = 0
    when (lift) {
        Lift.BackSquat -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps, MuscleGroup.MiddleTraps, MuscleGroup.LowerTraps -> involvement = 0
                MuscleGroup.FrontDelts, MuscleGroup.SideDelts, MuscleGroup.RearDelts -> involvement = 0
                MuscleGroup.RotatorCuff -> involvement = 0
                MuscleGroup.UpperChest, MuscleGroup.LowerChest -> involvement = 0
                MuscleGroup.Biceps, MuscleGroup.Triceps, MuscleGroup.Forearms -> involvement = 0
                MuscleGroup.SerratusAndObliques -> involvement = 2
                MuscleGroup.Abdominals -> involvement = 6
                MuscleGroup.LatsAndTeresMajor -> involvement = 2
                MuscleGroup.SpinalErectors -> involvement = 6
                MuscleGroup.Glutes -> involvement = 9
                MuscleGroup.Hamstrings -> involvement = 6
                MuscleGroup.Quads -> involvement = 8
                MuscleGroup.HipFlexors -> involvement = 4
                MuscleGroup.HipAdductors -> involvement = 6
                MuscleGroup.Calves -> involvement = 2
            }
        }
        Lift.FrontSquat -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps -> involvement = 2
                MuscleGroup.MiddleTraps -> involvement = 2
                MuscleGroup.LowerTraps -> involvement = 2
                MuscleGroup.FrontDelts, MuscleGroup.SideDelts, MuscleGroup.RearDelts -> involvement = 0
                MuscleGroup.RotatorCuff -> involvement = 2
                MuscleGroup.UpperChest, MuscleGroup.LowerChest -> involvement = 0
                MuscleGroup.Biceps, MuscleGroup.Triceps, MuscleGroup.Forearms -> involvement = 0
                MuscleGroup.LatsAndTeresMajor -> involvement = 0
                MuscleGroup.SerratusAndObliques -> involvement = 2
                MuscleGroup.Abdominals -> involvement = 8
                MuscleGroup.SpinalErectors -> involvement = 4
                MuscleGroup.Glutes -> involvement = 7
                MuscleGroup.Hamstrings -> involvement = 4
                MuscleGroup.Quads -> involvement = 10
                MuscleGroup.HipFlexors -> involvement = 4
                MuscleGroup.HipAdductors -> involvement = 6
                MuscleGroup.Calves -> involvement = 2
            }
        }
        Lift.Deadlift -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps -> involvement = 8
                MuscleGroup.MiddleTraps -> involvement = 8
                MuscleGroup.LowerTraps -> involvement = 2
                MuscleGroup.FrontDelts, MuscleGroup.SideDelts, MuscleGroup.RearDelts -> involvement = 0
                MuscleGroup.RotatorCuff -> involvement = 0
                MuscleGroup.UpperChest, MuscleGroup.LowerChest -> involvement = 0
                MuscleGroup.Biceps, MuscleGroup.Triceps -> involvement = 0
                MuscleGroup.Forearms -> involvement = 6
                MuscleGroup.SerratusAndObliques -> involvement = 4
                MuscleGroup.Abdominals -> involvement = 6
                MuscleGroup.LatsAndTeresMajor -> involvement = 4
                MuscleGroup.SpinalErectors -> involvement = 10
                MuscleGroup.Glutes -> involvement = 7
                MuscleGroup.Hamstrings -> involvement = 7
                MuscleGroup.Quads -> involvement = 6
                MuscleGroup.HipFlexors -> involvement = 2
                MuscleGroup.HipAdductors -> involvement = 4
                MuscleGroup.Calves -> involvement = 2
            }
        }
        // Differs from Deadlift only in the lower-body rows: spinal erectors 6 instead of 10, and
        // higher glutes, hamstrings, quads, hip flexors and adductors.
        Lift.SumoDeadlift -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps -> involvement = 8
                MuscleGroup.MiddleTraps -> involvement = 8
                MuscleGroup.LowerTraps -> involvement = 2
                MuscleGroup.FrontDelts, MuscleGroup.SideDelts, MuscleGroup.RearDelts -> involvement = 0
                MuscleGroup.RotatorCuff -> involvement = 0
                MuscleGroup.UpperChest, MuscleGroup.LowerChest -> involvement = 0
                MuscleGroup.Biceps, MuscleGroup.Triceps -> involvement = 0
                MuscleGroup.Forearms -> involvement = 6
                MuscleGroup.SerratusAndObliques -> involvement = 4
                MuscleGroup.Abdominals -> involvement = 6
                MuscleGroup.LatsAndTeresMajor -> involvement = 4
                MuscleGroup.SpinalErectors -> involvement = 6
                MuscleGroup.Glutes -> involvement = 8
                MuscleGroup.Hamstrings -> involvement = 8
                MuscleGroup.Quads -> involvement = 8
                MuscleGroup.HipFlexors -> involvement = 4
                MuscleGroup.HipAdductors -> involvement = 6
                MuscleGroup.Calves -> involvement = 2
            }
        }
        Lift.PowerClean -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps -> involvement = 8
                MuscleGroup.MiddleTraps -> involvement = 8
                MuscleGroup.LowerTraps -> involvement = 2
                MuscleGroup.FrontDelts, MuscleGroup.SideDelts, MuscleGroup.RearDelts -> involvement = 0
                MuscleGroup.RotatorCuff -> involvement = 0
                MuscleGroup.UpperChest, MuscleGroup.LowerChest -> involvement = 0
                MuscleGroup.Biceps, MuscleGroup.Triceps -> involvement = 0
                MuscleGroup.Forearms -> involvement = 6
                MuscleGroup.SerratusAndObliques -> involvement = 4
                MuscleGroup.Abdominals -> involvement = 6
                MuscleGroup.LatsAndTeresMajor -> involvement = 2
                MuscleGroup.SpinalErectors -> involvement = 8
                MuscleGroup.Glutes -> involvement = 6
                MuscleGroup.Hamstrings -> involvement = 6
                MuscleGroup.Quads -> involvement = 8
                MuscleGroup.HipFlexors -> involvement = 2
                MuscleGroup.HipAdductors -> involvement = 4
                MuscleGroup.Calves -> involvement = 3
            }
        }
        Lift.BenchPress -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps, MuscleGroup.MiddleTraps, MuscleGroup.LowerTraps -> involvement = 0
                MuscleGroup.FrontDelts -> involvement = 6
                MuscleGroup.SideDelts -> involvement = 0
                MuscleGroup.RearDelts -> involvement = 0
                MuscleGroup.RotatorCuff -> involvement = 2
                MuscleGroup.UpperChest -> involvement = 8
                MuscleGroup.LowerChest -> involvement = 10
                MuscleGroup.Biceps -> involvement = 2
                MuscleGroup.Triceps -> involvement = 8
                MuscleGroup.Forearms -> involvement = 2
                MuscleGroup.SerratusAndObliques -> involvement = 0
                MuscleGroup.Abdominals -> involvement = 2
                MuscleGroup.LatsAndTeresMajor -> involvement = 4
                MuscleGroup.SpinalErectors -> involvement = 2
                MuscleGroup.Glutes -> involvement = 0
                MuscleGroup.Hamstrings -> involvement = 0
                MuscleGroup.Quads -> involvement = 2
                MuscleGroup.HipFlexors -> involvement = 0
                MuscleGroup.HipAdductors -> involvement = 0
                MuscleGroup.Calves -> involvement = 0
            }
        }
        // Mirrors BenchPress except that the upper and lower chest values are swapped to 10 and 8.
        Lift.InclineBenchPress -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps, MuscleGroup.MiddleTraps, MuscleGroup.LowerTraps -> involvement = 0
                MuscleGroup.FrontDelts -> involvement = 6
                MuscleGroup.SideDelts -> involvement = 0
                MuscleGroup.RearDelts -> involvement = 0
                MuscleGroup.RotatorCuff -> involvement = 2
                MuscleGroup.UpperChest -> involvement = 10
                MuscleGroup.LowerChest -> involvement = 8
                MuscleGroup.Biceps -> involvement = 2
                MuscleGroup.Triceps -> involvement = 8
                MuscleGroup.Forearms -> involvement = 2
                MuscleGroup.SerratusAndObliques -> involvement = 0
                MuscleGroup.Abdominals -> involvement = 2
                MuscleGroup.LatsAndTeresMajor -> involvement = 4
                MuscleGroup.SpinalErectors -> involvement = 2
                MuscleGroup.Glutes -> involvement = 0
                MuscleGroup.Hamstrings -> involvement = 0
                MuscleGroup.Quads -> involvement = 2
                MuscleGroup.HipFlexors -> involvement = 0
                MuscleGroup.HipAdductors -> involvement = 0
                MuscleGroup.Calves -> involvement = 0
            }
        }
        Lift.Dip -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps, MuscleGroup.MiddleTraps -> involvement = 0
                MuscleGroup.LowerTraps -> involvement = 6
                MuscleGroup.FrontDelts -> involvement = 6
                MuscleGroup.SideDelts -> involvement = 2
                MuscleGroup.RearDelts -> involvement = 0
                MuscleGroup.RotatorCuff -> involvement = 2
                MuscleGroup.UpperChest -> involvement = 6
                MuscleGroup.LowerChest -> involvement = 10
                MuscleGroup.Biceps -> involvement = 0
                MuscleGroup.Triceps -> involvement = 8
                MuscleGroup.Forearms -> involvement = 2
                MuscleGroup.SerratusAndObliques -> involvement = 2
                MuscleGroup.Abdominals -> involvement = 0
                MuscleGroup.LatsAndTeresMajor -> involvement = 2
                MuscleGroup.SpinalErectors -> involvement = 0
                MuscleGroup.Glutes -> involvement = 0
                MuscleGroup.Hamstrings -> involvement = 0
                MuscleGroup.Quads -> involvement = 0
                MuscleGroup.HipFlexors -> involvement = 0
                MuscleGroup.HipAdductors -> involvement = 0
                MuscleGroup.Calves -> involvement = 0
            }
        }
        Lift.OverheadPress -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps -> involvement = 4
                MuscleGroup.MiddleTraps -> involvement = 4
                MuscleGroup.LowerTraps -> involvement = 4
                MuscleGroup.FrontDelts -> involvement = 10
                MuscleGroup.SideDelts -> involvement = 6
                MuscleGroup.RearDelts -> involvement = 0
                MuscleGroup.RotatorCuff -> involvement = 2
                MuscleGroup.UpperChest -> involvement = 4
                MuscleGroup.LowerChest -> involvement = 0
                MuscleGroup.Biceps -> involvement = 2
                MuscleGroup.Triceps -> involvement = 8
                MuscleGroup.Forearms -> involvement = 2
                MuscleGroup.SerratusAndObliques -> involvement = 2
                MuscleGroup.Abdominals -> involvement = 4
                MuscleGroup.LatsAndTeresMajor -> involvement = 0
                MuscleGroup.SpinalErectors -> involvement = 2
                MuscleGroup.Glutes -> involvement = 2
                MuscleGroup.Hamstrings -> involvement = 0
                MuscleGroup.Quads -> involvement = 0
                MuscleGroup.HipFlexors -> involvement = 0
                MuscleGroup.HipAdductors -> involvement = 0
                MuscleGroup.Calves -> involvement = 0
            }
        }
        Lift.PushPress -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps -> involvement = 4
                MuscleGroup.MiddleTraps -> involvement = 4
                MuscleGroup.LowerTraps -> involvement = 4
                MuscleGroup.FrontDelts -> involvement = 8
                MuscleGroup.SideDelts -> involvement = 6
                MuscleGroup.RearDelts -> involvement = 0
                MuscleGroup.RotatorCuff -> involvement = 2
                MuscleGroup.UpperChest -> involvement = 2
                MuscleGroup.LowerChest -> involvement = 0
                MuscleGroup.Biceps -> involvement = 2
                MuscleGroup.Triceps -> involvement = 8
                MuscleGroup.Forearms -> involvement = 2
                MuscleGroup.SerratusAndObliques -> involvement = 2
                MuscleGroup.Abdominals -> involvement = 4
                MuscleGroup.LatsAndTeresMajor -> involvement = 0
                MuscleGroup.SpinalErectors -> involvement = 2
                MuscleGroup.Glutes -> involvement = 4
                MuscleGroup.Hamstrings -> involvement = 2
                MuscleGroup.Quads -> involvement = 4
                MuscleGroup.HipFlexors -> involvement = 2
                MuscleGroup.HipAdductors -> involvement = 6
                MuscleGroup.Calves -> involvement = 3
            }
        }
        Lift.SnatchPress -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps -> involvement = 6
                MuscleGroup.MiddleTraps -> involvement = 6
                MuscleGroup.LowerTraps -> involvement = 6
                MuscleGroup.FrontDelts -> involvement = 8
                MuscleGroup.SideDelts -> involvement = 8
                MuscleGroup.RearDelts -> involvement = 2
                MuscleGroup.RotatorCuff -> involvement = 2
                MuscleGroup.UpperChest -> involvement = 0
                MuscleGroup.LowerChest -> involvement = 0
                MuscleGroup.Biceps -> involvement = 2
                MuscleGroup.Triceps -> involvement = 6
                MuscleGroup.Forearms -> involvement = 2
                MuscleGroup.SerratusAndObliques -> involvement = 2
                MuscleGroup.Abdominals -> involvement = 4
                MuscleGroup.LatsAndTeresMajor -> involvement = 0
                MuscleGroup.SpinalErectors -> involvement = 2
                MuscleGroup.Glutes -> involvement = 2
                MuscleGroup.Hamstrings -> involvement = 0
                MuscleGroup.Quads -> involvement = 0
                MuscleGroup.HipFlexors -> involvement = 0
                MuscleGroup.HipAdductors -> involvement = 0
                MuscleGroup.Calves -> involvement = 0
            }
        }
        Lift.ChinUp -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps -> involvement = 0
                MuscleGroup.MiddleTraps -> involvement = 4
                MuscleGroup.LowerTraps -> involvement = 4
                MuscleGroup.FrontDelts -> involvement = 0
                MuscleGroup.SideDelts -> involvement = 0
                MuscleGroup.RearDelts -> involvement = 6
                MuscleGroup.RotatorCuff -> involvement = 6
                MuscleGroup.UpperChest -> involvement = 2
                MuscleGroup.LowerChest -> involvement = 2
                MuscleGroup.Biceps -> involvement = 8
                MuscleGroup.Triceps -> involvement = 0
                MuscleGroup.Forearms -> involvement = 5
                MuscleGroup.SerratusAndObliques -> involvement = 4
                MuscleGroup.Abdominals -> involvement = 8
                MuscleGroup.LatsAndTeresMajor -> involvement = 10
                MuscleGroup.SpinalErectors -> involvement = 0
                MuscleGroup.Glutes -> involvement = 0
                MuscleGroup.Hamstrings -> involvement = 0
                MuscleGroup.Quads -> involvement = 0
                MuscleGroup.HipFlexors -> involvement = 0
                MuscleGroup.HipAdductors -> involvement = 0
                MuscleGroup.Calves -> involvement = 0
            }
        }
        Lift.PullUp -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps -> involvement = 0
                MuscleGroup.MiddleTraps -> involvement = 6
                MuscleGroup.LowerTraps -> involvement = 6
                MuscleGroup.FrontDelts -> involvement = 0
                MuscleGroup.SideDelts -> involvement = 0
                MuscleGroup.RearDelts -> involvement = 6
                MuscleGroup.RotatorCuff -> involvement = 6
                MuscleGroup.UpperChest -> involvement = 0
                MuscleGroup.LowerChest -> involvement = 0
                MuscleGroup.Biceps -> involvement = 6
                MuscleGroup.Triceps -> involvement = 0
                MuscleGroup.Forearms -> involvement = 7
                MuscleGroup.SerratusAndObliques -> involvement = 4
                MuscleGroup.Abdominals -> involvement = 6
                MuscleGroup.LatsAndTeresMajor -> involvement = 10
                MuscleGroup.SpinalErectors -> involvement = 0
                MuscleGroup.Glutes -> involvement = 0
                MuscleGroup.Hamstrings -> involvement = 0
                MuscleGroup.Quads -> involvement = 0
                MuscleGroup.HipFlexors -> involvement = 0
                MuscleGroup.HipAdductors -> involvement = 0
                MuscleGroup.Calves -> involvement = 0
            }
        }
        Lift.PendlayRow -> {
            when (muscleGroup) {
                MuscleGroup.UpperTraps -> involvement = 2
                MuscleGroup.MiddleTraps -> involvement = 6
                MuscleGroup.LowerTraps -> involvement = 6
                MuscleGroup.FrontDelts -> involvement = 0
                MuscleGroup.SideDelts -> involvement = 0
                MuscleGroup.RearDelts -> involvement = 8
                MuscleGroup.RotatorCuff -> involvement = 8
                MuscleGroup.UpperChest -> involvement = 0
                MuscleGroup.LowerChest -> involvement = 2
                MuscleGroup.Biceps -> involvement = 6
                MuscleGroup.Triceps -> involvement = 0
                MuscleGroup.Forearms -> involvement = 4
                MuscleGroup.SerratusAndObliques -> involvement = 4
                MuscleGroup.Abdominals -> involvement = 4
                MuscleGroup.LatsAndTeresMajor -> involvement = 10
                MuscleGroup.SpinalErectors -> involvement = 5
                MuscleGroup.Glutes -> involvement = 3
                MuscleGroup.Hamstrings -> involvement = 3
                MuscleGroup.Quads -> involvement = 0
                MuscleGroup.HipFlexors -> involvement = 0
                MuscleGroup.HipAdductors -> involvement = 2
                MuscleGroup.Calves -> involvement = 2
            }
        }
    }
    return involvement
}

/**
 * Metric always reads kg; only the Imperial unit changes between lb and lbs depending on singular.
 */
fun displayUnits(unitSystem: UnitSystem, singular: Boolean): String {
    return if (unitSystem == UnitSystem.Metric) {
        "kg"
    } else {
        if (singular) {
            "lb"
        } else {
            "lbs"
        }
    }
}

/**
 * True for the three lifts whose expected fraction depends on bodyweight and whose one-rep max
 * liftFromStrengthScore finds by search.
 */
fun liftIsSpecial(lift: Lift): Boolean {
    return (lift == Lift.Dip
            || lift == Lift.ChinUp
            || lift == Lift.PullUp)
}

// calculate tdee as bmr times the activity multiplier
fun tdee(unitSystem: UnitSystem, sex: Sex, bodyweight: Double, age: Double, height: Double, activityMultiplier: Double, bodyfat: Double?): Double {
    // The sex constant and the height and age terms only enter the Mifflin branch; when bodyfat is
    // given they are ignored.
    val sexConstant = if (sex == Sex.Male) 5 else -161
    var bodyweightMod = bodyweight
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        bodyweightMod = lbToKg(bodyweight)
        heightMod = inToCm(height)
    }

    val bmr: Double

    //Katch-McArdle Formula: 370 + (21.6 x LBM) [LBM = Lean Body Mass]
    if (bodyfat != null) {
        // bodyfat is a fraction, not a percent: 0.15 at 80 kg leaves 68 kg of lean mass and a BMR
        // of 370 + 21.6 × 68 = 1838.8.
        val lbm = bodyweightMod - (bodyfat * bodyweightMod)
        bmr = 370 + 21.6 * lbm
    }
    // Mifflin - St Jeor Equation:
    else {
        // Example: an 80 kg, 180 cm, 30-year-old male gives 800 + 1125 - 150 + 5 = 1780. Imperial
        // inputs are converted first so the same kilogram and centimetre coefficients apply.
        bmr = 10 * bodyweightMod + 6.25 * heightMod - 5 * age + sexConstant
    }
    // The result is in kilocalories per day whatever the unit system, so a multiplier of 1.55
    // turns 1780 into 2759.
    return activityMultiplier * bmr
}

// calculate ideal bodyweight for classic bodybuilding
fun idealWeightMaleClassicBodybuilding(unitSystem: UnitSystem, height: Double): Double {
    // Like every ideal-weight function below, height is turned into centimetres for the formula,
    // and the kilogram result is turned back into pounds in Imperial mode.
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // Height minus 100, plus a bonus that grows with height, so 178 cm gives 78 + 8 = 86 kg. Each
    // band's upper edge is inclusive and the bonus jumps at each edge, so 180 cm gives 88 kg and
    // 180.5 cm gives 89.5 kg.
    val total = if (heightMod <= 168) {
        heightMod - 100
    } else if (heightMod <= 171) {
        heightMod - 100 + 2
    } else if (heightMod <= 175) {
        heightMod - 100 + 4
    } else if (heightMod <= 180) {
        heightMod - 100 + 8
    } else if (heightMod <= 190) {
        heightMod - 100 + 9
    } else {
        heightMod - 100 + 10
    }

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for fitness bodybuilding
fun idealWeightMaleFitnessBodybuilding(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // Same shape with smaller bonuses, including 4.5 for 190 to 198 cm; 175 cm gives 77 kg.
    val total = if (heightMod <= 170) {
        heightMod - 100 + 1
    } else if (heightMod <= 175) {
        heightMod - 100 + 2
    } else if (heightMod <= 180) {
        heightMod - 100 + 3
    } else if (heightMod <= 190) {
        heightMod - 100 + 4
    } else if (heightMod <= 198) {
        heightMod - 100 + 4.5
    } else {
        heightMod - 100 + 5
    }

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for bodybuilding
fun idealWeightMaleBodybuilding(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // A straight line in centimetres; 180 cm gives about 130.4 kg.
    val total = 2.23272 * heightMod - 271.479

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for bikini bodybuilding
fun idealWeightFemaleBikiniBodybuilding(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // 165 cm gives about 53.4 kg.
    val total = 0.549761 * heightMod - 37.3592

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for figure fitness bodybuilding
fun idealWeightFemaleFigureFitnessBodybuilding(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // 165 cm gives about 57.4 kg.
    val total = 0.672989 * heightMod - 53.6498

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for men's weightlifting
fun idealWeightMaleWeightlifting(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // Fixed values apply for heights up to 178 cm, then a line; at 185 cm the line gives about
    // 116.1 kg. Imperial example: 70 in is 177.8 cm, which falls in the 105.0 band.
    val total = if (heightMod <= 152) {
        56.0
    } else if (heightMod <= 158.83) {
        62.0
    } else if (heightMod <= 163.75) {
        69.0
    } else if (heightMod <= 167) {
        77.0
    } else if (heightMod <= 171) {
        85.0
    } else if (heightMod <= 174.5) {
        94.0
    } else if (heightMod <= 178) {
        105.0
    } else {
        1.82092 * heightMod - 220.757
    }

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for men's powerlifting
fun idealWeightMalePowerlifting(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // Up to 199 cm the band values apply; above that the line is used, so 200 cm gives about 141.9
    // kg.
    val total = if (heightMod <= 148) {
        52.0
    } else if (heightMod <= 149) {
        55.8
    } else if (heightMod <= 157.5) {
        59.9
    } else if (heightMod <= 162) {
        67.1
    } else if (heightMod <= 166) {
        74.8
    } else if (heightMod <= 170) {
        82.1
    } else if (heightMod <= 173) {
        89.8
    } else if (heightMod <= 176.5) {
        99.8
    } else if (heightMod <= 179.5) {
        109.8
    } else if (heightMod <= 188) {
        124.7
    } else if (heightMod <= 199) {
        139.7
    } else {
        1.73841 * heightMod - 205.781
    }

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for men's powerlifting, IPF weight classes
fun idealWeightMalePowerliftingIPF(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // Uses the same line as idealWeightMalePowerlifting, but from 186 cm instead of 199 cm, so 190
    // cm gives about 124.5 kg here and 139.7 kg there.
    val total = if (heightMod <= 157) {
        59.0
    } else if (heightMod <= 161) {
        66.0
    } else if (heightMod <= 165) {
        74.0
    } else if (heightMod <= 171) {
        83.0
    } else if (heightMod <= 174.5) {
        93.0
    } else if (heightMod <= 178) {
        105.0
    } else if (heightMod <= 186) {
        120.0
    } else {
        1.73841 * heightMod - 205.781
    }

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for women's weightlifting
fun idealWeightFemaleWeightlifting(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // Above 167.8 cm the line applies; 170 cm gives about 80.7 kg.
    val total = if (heightMod <= 151.0) {
        48.0
    } else if (heightMod <= 154.4) {
        53.0
    } else if (heightMod <= 157.7) {
        58.0
    } else if (heightMod <= 161.1) {
        63.0
    } else if (heightMod <= 164.4) {
        69.0
    } else if (heightMod <= 167.8) {
        75.0
    } else {
        1.60545 * heightMod - 192.26
    }

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for women's powerlifting
fun idealWeightFemalePowerlifting(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // The same line as the women's weightlifting table takes over above 178 cm; 180 cm gives about
    // 96.7 kg.
    val total = if (heightMod <= 150.5) {
        47.6
    } else if (heightMod <= 153.5) {
        51.7
    } else if (heightMod <= 156) {
        55.8
    } else if (heightMod <= 159) {
        59.9
    } else if (heightMod <= 164) {
        67.1
    } else if (heightMod <= 168) {
        74.8
    } else if (heightMod <= 173) {
        82.1
    } else if (heightMod <= 178) {
        89.8
    } else {
        1.60545 * heightMod - 192.26
    }

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for women's powerlifting, IPF weight classes
fun idealWeightFemalePowerliftingIPF(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // Above 175 cm the shared women's line applies, while 170 cm still gets the 84.0 band.
    val total = if (heightMod <= 150) {
        47.0
    } else if (heightMod <= 153.5) {
        52.0
    } else if (heightMod <= 158) {
        57.0
    } else if (heightMod <= 161) {
        63.0
    } else if (heightMod <= 166) {
        72.0
    } else if (heightMod <= 175) {
        84.0
    } else {
        1.60545 * heightMod - 192.26
    }

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for men's MMA
fun idealWeightMaleMMA(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // The line above 191 cm is capped by min at 120.2 kg, which it reaches at about 210.4 cm; 200
    // cm gives about 105.5 kg.
    val total = if (heightMod <= 166) {
        56.7
    } else if (heightMod <= 172) {
        61.2
    } else if (heightMod <= 175) {
        65.8
    } else if (heightMod <= 178.5) {
        70.3
    } else if (heightMod <= 183) {
        77.1
    } else if (heightMod <= 186) {
        83.0
    } else if (heightMod <= 191) {
        93.0
    } else {
        min(120.2, 1.41938 * heightMod - 178.402)
    }

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// Maximum muscular potential: lean mass estimated from height, scaled up to the given bodyfat
fun idealWeightMaleMaximumMuscularPotential(unitSystem: UnitSystem, height: Double, bodyfat: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }


    // Example at 180 cm with bodyfat 0.10: 162 - 80 = 82, less 5.5% is 77.49, and dividing by 0.9
    // gives about 86.1 kg. bodyfat is a fraction, and 1.0 gives an infinite result for positive
    // lean mass.
    val baseLeanMass = 0.9 * heightMod - 80
    val goalMuscle = baseLeanMass - 0.055 * baseLeanMass
    val total = goalMuscle / (1 - bodyfat)

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}
/**
 * Lean mass here is 19.2 times height in metres squared, scaled up to the bodyfat fraction; 165 cm
 * at 0.2 gives 19.2 × 2.7225 / 0.8 ≈ 65.3 kg, converted to pounds in Imperial mode.
 */
fun idealWeightFemaleMaximumMuscularPotential(unitSystem: UnitSystem, height: Double, bodyfat: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    val total = 19.2 * (heightMod / 100).pow(2) / (1 - bodyfat)

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for male marathoners
fun idealWeightMaleMarathoner(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // 175 cm gives about 61.5 kg.
    val total = 0.854369 * heightMod - 88.0515

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for female marathoners
fun idealWeightFemaleMarathoner(unitSystem: UnitSystem, height: Double): Double {
var heightMod = height
if (unitSystem == UnitSystem.Imperial) {
heightMod = inToCm(height)
}

// 165 cm gives about 49.2 kg.
val total = 0.609632 * heightMod - 51.4068

if (unitSystem == UnitSystem.Imperial) {
return kgToLb(total)
}
return total
}

// calculate ideal bodyweight for male sprinters
fun idealWeightMaleSprinter(unitSystem: UnitSystem, height: Double): Double {
    var heightMod = height
    if (unitSystem == UnitSystem.Imperial) {
        heightMod = inToCm(height)
    }

    // 180 cm gives about 78.4 kg.
    val total = 0.827844 * heightMod - 70.5644

    if (unitSystem == UnitSystem.Imperial) {
        return kgToLb(total)
    }
    return total
}

// calculate ideal bodyweight for female sprinters
fun idealWeightFemaleSprinter(unitSystem: UnitSystem, height: Double): Double {
var heightMod = height
if (unitSystem == UnitSystem.Imperial) {
heightMod = inToCm(height)
}

// 168 cm gives about 58.2 kg.
val total = 0.493724 * heightMod - 24.7406

if (unitSystem == UnitSystem.Imperial) {
return kgToLb(total)
    }
return total
}
