/*
 * A Gson deserializer that turns a graph element into one of four BaseUser subtypes, chosen by the
 * element's type string. The fields are then mapped by the Gson held by FetchGraphRoots, not by
 * the context that was passed in.
 */
package com.beldara.sdk.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Department
import com.beldara.sdk.api.models.org.GraphUser
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.sdk.api.models.org.SharedRole
import com.beldara.sdk.api.requests.FetchGraphRoots
import java.lang.reflect.Type

/**
 * Picks the concrete graph model from the "type" field of the element
 */
class GraphDataDeserializer : JsonDeserializer<BaseUser> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BaseUser {
        // The element must be a JSON object with a string "type" field; the value is read before
        // any branch is taken.
        val excludedType = json.asJsonObject.get("type")
        val type = excludedType.asString
        // This is the fallback result: a type that matches none of the four names, such as
        // "Graph::Other", returns an empty BaseUser.
        var model = BaseUser()
        // Matching ignores case, so "user" and "USER" both map to GraphUser.
        if ("User".equals(type, ignoreCase = true)) {
            model = FetchGraphRoots.mGson.fromJson(json, GraphUser::class.java)
        }
        else if ("Graph::Placeholder".equals(type, ignoreCase = true)) {
            model = FetchGraphRoots.mGson.fromJson(json, Placeholder::class.java)
        }
        else if ("Graph::SharedRole".equals(type, ignoreCase = true)) {
            model = FetchGraphRoots.mGson.fromJson(json, SharedRole::class.java)
        }
        else if ("Department".equals(type, ignoreCase = true)) {
            model = FetchGraphRoots.mGson.fromJson(json, Department::class.java)
        }
        return model
    }
}
