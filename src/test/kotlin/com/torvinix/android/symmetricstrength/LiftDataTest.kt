/*
 * Tests LiftData's derived statistics, its JSON deserializer, and the rep-max and rounding
 * formulas. The top-level builder fills every lift slot of a record. Wherever it can, each test
 * compares derived values with the same formulas called directly, so the assertions follow the
 * formulas rather than hard-coded scores.
 */
package com.torvinix.android.symmetricstrength

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

/** A metric record with the given lifts as (weight, reps); everything else missing. */
fun liftData(bodyweight: Double = 80.0, unitSystem: UnitSystem = UnitSystem.Metric, sex: Sex = Sex.Male,
             lifts: Map<Lift, Pair<Double, Int>>): LiftData {
    // A missing lift gives null for both weight and reps.
    fun w(l: Lift) = lifts[l]?.first
    fun r(l: Lift) = lifts[l]?.second
    // Arguments are positional: id 1, user 1, a fixed time, the unit system, rounding step 2.5,
    // sex, age 30 and bodyweight, then a weight and reps slot per lift; the order must match the
    // constructor, or a weight lands on the wrong lift.
    return LiftData(1, 1, Date(0), unitSystem, 2.5, sex, 30.0, bodyweight,
            w(Lift.BackSquat), r(Lift.BackSquat), w(Lift.FrontSquat), r(Lift.FrontSquat),
            w(Lift.Deadlift), r(Lift.Deadlift), w(Lift.SumoDeadlift), r(Lift.SumoDeadlift),
            w(Lift.PowerClean), r(Lift.PowerClean), w(Lift.BenchPress), r(Lift.BenchPress),
            w(Lift.InclineBenchPress), r(Lift.InclineBenchPress), w(Lift.Dip), r(Lift.Dip),
            w(Lift.OverheadPress), r(Lift.OverheadPress), w(Lift.PushPress), r(Lift.PushPress),
            w(Lift.SnatchPress), r(Lift.SnatchPress), w(Lift.ChinUp), r(Lift.ChinUp),
            w(Lift.PullUp), r(Lift.PullUp), w(Lift.PendlayRow), r(Lift.PendlayRow))
}

class LiftDataTest {
    private val big3 = mapOf(Lift.BackSquat to (140.0 to 1), Lift.BenchPress to (100.0 to 1), Lift.Deadlift to (180.0 to 1))

    @Test
    fun derivedScoresFollowTheLoggedLifts() {
        val data = liftData(lifts = big3 + (Lift.FrontSquat to (150.0 to 1)))
        val squat = singleLiftStrengthScore(UnitSystem.Metric, Sex.Male, 30.0, 80.0, Lift.FrontSquat, 150.0)
        val bench = singleLiftStrengthScore(UnitSystem.Metric, Sex.Male, 30.0, 80.0, Lift.BenchPress, 100.0)
        val pull = singleLiftStrengthScore(UnitSystem.Metric, Sex.Male, 30.0, 80.0, Lift.Deadlift, 180.0)
        // A category takes its best lift; categories without lifts stay null and out of the mean.
        assertEquals(maxOf(squat, data.liftStats[Lift.BackSquat]!!.score), data.categoryScores[LiftCategory.Squat]!!, 1e-9)
        assertNull(data.categoryScores[LiftCategory.VerticalPress])
        val categories = listOf(data.categoryScores[LiftCategory.Squat]!!, bench, pull)
        // The mean is over three categories, so a missing category does not count as zero.
        assertEquals(categories.average(), data.totalScore, 1e-9)
        assertNull(data.liftStats[Lift.PendlayRow])
        val scores = data.liftStats.values.mapNotNull { it?.score }
        // Symmetry is computed from every lift's score and rounded to a whole number.
        assertEquals(mRound(symmetryScore(scores), 1.0), data.symmetryScore!!, 1e-9)
        assertTrue(data.strongestMuscleGroups.intersect(data.weakestMuscleGroups).isEmpty())
    }

    @Test
    fun powerliftingTotalTakesTheHeavierDeadliftAndNeedsAllThree() {
        val one = liftData(lifts = big3)
        // 140 + 100 + 180 = 420.
        assertEquals(420.0, one.powerliftingTotal!!, 1e-9)
        assertEquals(mRound(wilks(UnitSystem.Metric, Sex.Male, 80.0, 420.0), 1.0), one.powerliftingWilks!!, 1e-9)
        val both = liftData(lifts = big3 + (Lift.SumoDeadlift to (200.0 to 1)))
        // With both deadlifts the heavier one counts: 140 + 100 + 200 = 440.
        assertEquals(440.0, both.powerliftingTotal!!, 1e-9)
        val sumoOnly = liftData(lifts = big3 - Lift.Deadlift + (Lift.SumoDeadlift to (170.0 to 1)))
        // A sumo deadlift alone stands in: 140 + 100 + 170 = 410.
        assertEquals(410.0, sumoOnly.powerliftingTotal!!, 1e-9)
        val noBench = liftData(lifts = big3 - Lift.BenchPress)
        assertNull(noBench.powerliftingTotal)
        assertNull(noBench.powerliftingWilks)
    }

    @Test
    fun strongestAndWeakestLiftsCompareWithTheExpectedOneRepMax() {
        val data = liftData(lifts = mapOf(Lift.BackSquat to (200.0 to 1), Lift.BenchPress to (60.0 to 1)))
        assertEquals(Lift.BackSquat, data.strongestLift)
        assertEquals(Lift.BenchPress, data.weakestLift)
        // A single lift is its own expectation: neither strongest nor weakest, and no symmetry.
        val single = liftData(lifts = mapOf(Lift.BenchPress to (100.0 to 5)))
        assertNull(single.symmetryScore)
        // oneRepMax(100.0, 5) is about 116.6, which rounds to 117.5 at the record's 2.5 step.
        assertEquals(mRound(oneRepMax(100.0, 5)!!, 2.5), single.liftStats[Lift.BenchPress]!!.oneRM, 1e-9)
    }

    @Test(expected = IllegalArgumentException::class)
    fun refusesDataWithoutACompleteLift() {
        // Eleven reps give no one-rep max, so the record has no usable lift and construction
        // throws.
        liftData(lifts = mapOf(Lift.BackSquat to (100.0 to 11)))
    }

    @Test
    fun convertUnitsRecomputesInTheOtherSystem() {
        val data = liftData(lifts = big3)
        // Asking for the current system returns the same instance.
        assertSame(data, data.convertUnits(UnitSystem.Metric, 5.0))
        val imperial = data.convertUnits(UnitSystem.Imperial, 5.0)
        assertEquals(UnitSystem.Imperial, imperial.unitSystem)
        assertEquals(kgToLb(80.0), imperial.bodyweight, 1e-9)
        // Bodyweight converts unrounded, but one-rep maxes are rounded to the new 5-unit step.
        assertEquals(mRound(kgToLb(140.0), 5.0), imperial.liftStats[Lift.BackSquat]!!.oneRM, 1e-9)
        // Half a point of difference is allowed for rounding.
        assertEquals(data.totalScore, imperial.totalScore, 0.5)
    }

    @Test
    fun specialLiftsAreClassifiedAgainstBodyweight() {
        // Against an 80 kg bodyweight: dips at 100 are above it, chin-ups at 80 equal it, and
        // pull-ups at 60 are below it.
        val data = liftData(lifts = mapOf(Lift.Dip to (100.0 to 5), Lift.ChinUp to (80.0 to 5), Lift.PullUp to (60.0 to 5)))
        assertEquals(SpecialLiftType.Weighted, data.getLiftType(Lift.Dip))
        assertEquals(SpecialLiftType.Standard, data.getLiftType(Lift.ChinUp))
        assertEquals(SpecialLiftType.Assisted, data.getLiftType(Lift.PullUp))
        // An assisted lift's special weight is the assistance, 80 − 60 = 20; a standard lift has
        // none.
        assertEquals(20.0, data.getSpecialLiftWeight(Lift.PullUp)!!, 1e-9)
        assertNull(data.getSpecialLiftWeight(Lift.ChinUp))
        assertNotNull(data.liftStats[Lift.Dip]!!.specialOneRM)
    }
}

class LiftDataDeserializerTest {
    /**
     * Registering the deserializer makes fromJson build LiftData through it.
     */
    private val gson = GsonBuilder().registerTypeAdapter(LiftData::class.java, LiftDataDeserializer()).create()

    @Test
    fun readsTheServersJsonWithLowerCaseChinupAndPullupKeys() {
        // The chinup and pullup keys are in lower case, and optional fields may come as explicit
        // nulls.
        val json = """{"id": 7, "user": 3, "timeLogged": "2025-02-24T18:05:00Z", "unitSystem": "Imperial",
            "roundTo": 5.0, "sex": "Female", "age": null, "bodyweight": 150.0,
            "chinupWeight": 175.0, "chinupReps": 3, "pullupWeight": 150.0, "pullupReps": 5,
            "benchPressWeight": null, "benchPressReps": null}"""
        val data = gson.fromJson(json, LiftData::class.java)
        assertEquals(7, data.id)
        assertEquals(Sex.Female, data.sex)
        assertNull(data.age)
        assertEquals(175.0, data.chinupWeight!!, 0.0)
        assertEquals(5, data.pullupReps)
        assertNull(data.benchPressWeight)
        // A 175 chin-up against a bodyweight of 150 is above it, so the lift is weighted.
        assertEquals(SpecialLiftType.Weighted, data.getLiftType(Lift.ChinUp))
    }

    @Test
    fun aMissingRequiredFieldOrANonObjectIsRefused() {
        val noSex = """{"user": 3, "timeLogged": "2025-02-24T18:05:00Z", "unitSystem": "Metric", "roundTo": 2.5,
            "bodyweight": 80.0, "deadliftWeight": 100.0, "deadliftReps": 1}"""
        // A missing sex surfaces as a NullPointerException; the AssertionError is not caught, so
        // accepting the record fails the test.
        try {
            gson.fromJson(noSex, LiftData::class.java)
            throw AssertionError("accepted a record without sex")
        } catch (e: NullPointerException) {
        }
        try {
            gson.fromJson("[1]", LiftData::class.java)
            throw AssertionError("accepted an array")
        } catch (e: JsonParseException) {
        }
    }
}

class StrengthFormulaTest {
    @Test
    fun mRoundRoundsHalvesAwayFromZero() {
        // 7.5 / 5 = 1.5 rounds away from zero to 2, giving 10; 12 / 5 = 2.4 rounds to 2, also
        // giving 10.
        assertEquals(10.0, mRound(7.5, 5.0), 0.0)
        assertEquals(10.0, mRound(12.0, 5.0), 0.0)
        assertEquals(-10.0, mRound(-7.5, 5.0), 0.0)
        // A step of zero returns the value unchanged.
        assertEquals(3.3, mRound(3.3, 0.0), 0.0)
    }

    @Test
    fun repMaxFormulasInvertEachOtherWithinOneToTenReps() {
        assertEquals(116.6, oneRepMax(100.0, 5)!!, 0.05)
        // multiRepMax undoes oneRepMax: the 5-rep max of the estimated one-rep max is the original
        // 100.
        assertEquals(100.0, multiRepMax(5, oneRepMax(100.0, 5)!!)!!, 1e-9)
        assertEquals(107.0, nRepMax(3, 100.0, 5)!!, 0.05)
        // One rep returns the weight itself, even at zero, but zero weight over several reps gives
        // null.
        assertEquals(0.0, oneRepMax(0.0, 1)!!, 0.0)
        // Rep counts outside 1 to 10, such as 11, 12 or 0, give null.
        assertNull(oneRepMax(100.0, 11))
        assertNull(oneRepMax(0.0, 5))
        assertNull(multiRepMax(0, 100.0))
        assertNull(nRepMax(3, 100.0, 12))
    }
}
