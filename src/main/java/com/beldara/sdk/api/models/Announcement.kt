package com.beldara.sdk.api.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A company announcement; message is markdown. The *_time fields are the local store's
 * epoch milliseconds of the timestamps.
 */
class Announcement(
    @SerializedName("id") var ID: Long = -1,
    var message: String = "",
    var starts_at: String? = null,
    var ends_at: String? = null,
    var last_edited_at: String? = null,
    var starts_at_time: Long? = null,
    var ends_at_time: Long? = null,
    var last_edited_at_time: Long? = null
) : Serializable
