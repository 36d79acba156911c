/*
 * Builds a SharedRole by hand from a JSON object. It copies id and job_title as strings and
 * reduces the graphables array to a list of each entry's id as a long.
 */
package com.beldara.sdk.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.beldara.sdk.api.models.org.SharedRole
import java.lang.reflect.Type
import java.util.ArrayList

class SharedRoleDeserializer : JsonDeserializer<SharedRole> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SharedRole {
        val sharedRoleJO = json.asJsonObject
        val id = sharedRoleJO.get("id")
        val job_title = sharedRoleJO.get("job_title")
        // The graphables array is required here; each entry in it must be an object with an id
        // field.
        val graphables = sharedRoleJO.getAsJsonArray("graphables")

        val sr = SharedRole()
        sr.id = id.asString
        sr.job_title = job_title.asString
        val sr_graphables = ArrayList<Long>()
        for (gr in graphables) {
            val idVal = gr.asJsonObject.get("id")
            // Gson's asLong also parses numeric strings, so [{"id":5},{"id":"7"}] yields [5, 7].
            sr_graphables.add(idVal.asLong)
        }
        sr.setGraphables(sr_graphables)
        return sr
    }
}
