/*
 * Turns one JSON object into a LiftData by reading each field by name through Gson's
 * deserialization context and passing them, in order, to the LiftData constructor. Input that is
 * not a JSON object is rejected before any field is read. Each of the fourteen lifts has a
 * nullable weight and a nullable rep count, so a lift left out of the JSON comes through as null
 * and the parse goes on.
 */
package com.torvinix.android.symmetricstrength

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.util.Date

class LiftDataDeserializer : JsonDeserializer<LiftData> {
    /**
     * Gson calls this for each LiftData it decodes. typeOfT is not read, and every field goes back
     * through context, so the Gson instance's own adapters for Int, Double, Date and the enums
     * decide each conversion.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LiftData
    {
        // Arrays, primitives and JSON null all fail here; for example, the input [] throws before
        // any field lookup.
        if (!json.isJsonObject) {
            throw JsonParseException("Json received was not an object.")
        } else {
            val jsonObject = json.asJsonObject

            // jsonObject.get returns null for a missing key, and Gson's deserialize then returns
            // null, so an absent id becomes null.
            val id: Int? = context.deserialize(jsonObject.get("id"), Int::class.java)

            // user, timeLogged, unitSystem, roundTo, sex and bodyweight are held in non-null types
            // and are treated as required fields of the record.
            val user: Int = context.deserialize(jsonObject.get("user"), Int::class.java)

            // The date text that is accepted depends on the date handling set up on the Gson
            // instance.
            val timeLogged: Date = context.deserialize(jsonObject.get("timeLogged"), Date::class.java)

            val unitSystem: UnitSystem = context.deserialize(jsonObject.get("unitSystem"), UnitSystem::class.java)

            val roundTo: Double = context.deserialize(jsonObject.get("roundTo"), Double::class.java)

            val sex: Sex = context.deserialize(jsonObject.get("sex"), Sex::class.java)

            val age: Double? = context.deserialize(jsonObject.get("age"), Double::class.java)

            val bodyweight: Double = context.deserialize(jsonObject.get("bodyweight"), Double::class.java)

            // Weight and reps are nullable on their own: {"backSquatWeight": 100.0} with no
            // backSquatReps key gives weight 100.0 and reps null.
            val backSquatWeight: Double? = context.deserialize(jsonObject.get("backSquatWeight"), Double::class.java)

            val backSquatReps: Int? = context.deserialize(jsonObject.get("backSquatReps"), Int::class.java)

            val frontSquatWeight: Double? = context.deserialize(jsonObject.get("frontSquatWeight"), Double::class.java)

            val frontSquatReps: Int? = context.deserialize(jsonObject.get("frontSquatReps"), Int::class.java)

            val deadliftWeight: Double? = context.deserialize(jsonObject.get("deadliftWeight"), Double::class.java)

            val deadliftReps: Int? = context.deserialize(jsonObject.get("deadliftReps"), Int::class.java)

            val sumoDeadliftWeight: Double? = context.deserialize(jsonObject.get("sumoDeadliftWeight"), Double::class.java)

            val sumoDeadliftReps: Int? = context.deserialize(jsonObject.get("sumoDeadliftReps"), Int::class.java)

            val powerCleanWeight: Double? = context.deserialize(jsonObject.get("powerCleanWeight"), Double::class.java)

            val powerCleanReps: Int? = context.deserialize(jsonObject.get("powerCleanReps"), Int::class.java)

            val benchPressWeight: Double? = context.deserialize(jsonObject.get("benchPressWeight"), Double::class.java)

            val benchPressReps: Int? = context.deserialize(jsonObject.get("benchPressReps"), Int::class.java)

            val inclineBenchPressWeight: Double? = context.deserialize(jsonObject.get("inclineBenchPressWeight"), Double::class.java)

            val inclineBenchPressReps: Int? = context.deserialize(jsonObject.get("inclineBenchPressReps"), Int::class.java)

            val dipWeight: Double? = context.deserialize(jsonObject.get("dipWeight"), Double::class.java)

            val dipReps: Int? = context.deserialize(jsonObject.get("dipReps"), Int::class.java)

            val overheadPressWeight: Double? = context.deserialize(jsonObject.get("overheadPressWeight"), Double::class.java)

            val overheadPressReps: Int? = context.deserialize(jsonObject.get("overheadPressReps"), Int::class.java)

            val pushPressWeight: Double? = context.deserialize(jsonObject.get("pushPressWeight"), Double::class.java)

            val pushPressReps: Int? = context.deserialize(jsonObject.get("pushPressReps"), Int::class.java)

            val snatchPressWeight: Double? = context.deserialize(jsonObject.get("snatchPressWeight"), Double::class.java)

            val snatchPressReps: Int? = context.deserialize(jsonObject.get("snatchPressReps"), Int::class.java)

            // The JSON keys here are spelled chinupWeight and chinupReps with a lowercase u,
            // unlike the Kotlin names, and the pullup keys below are spelled the same way.
            val chinUpWeight: Double? = context.deserialize(jsonObject.get("chinupWeight"), Double::class.java)

            val chinUpReps: Int? = context.deserialize(jsonObject.get("chinupReps"), Int::class.java)

            val pullUpWeight: Double? = context.deserialize(jsonObject.get("pullupWeight"), Double::class.java)

            val pullUpReps: Int? = context.deserialize(jsonObject.get("pullupReps"), Int::class.java)

            val pendlayRowWeight: Double? = context.deserialize(jsonObject.get("pendlayRowWeight"), Double::class.java)

            val pendlayRowReps: Int? = context.deserialize(jsonObject.get("pendlayRowReps"), Int::class.java)

            // The arguments are positional, so their order must match LiftData's constructor. Two
            // swapped Double? values would still compile but would land in the wrong fields.
            return LiftData(id, user, timeLogged, unitSystem, roundTo, sex, age, bodyweight, backSquatWeight, backSquatReps, frontSquatWeight, frontSquatReps, deadliftWeight, deadliftReps, sumoDeadliftWeight, sumoDeadliftReps, powerCleanWeight, powerCleanReps, benchPressWeight, benchPressReps, inclineBenchPressWeight, inclineBenchPressReps, dipWeight, dipReps, overheadPressWeight, overheadPressReps, pushPressWeight, pushPressReps, snatchPressWeight, snatchPressReps, chinUpWeight, chinUpReps, pullUpWeight, pullUpReps, pendlayRowWeight, pendlayRowReps)
        }
    }
}
