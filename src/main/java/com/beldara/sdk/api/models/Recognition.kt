/*
 * Serializable data holder for a recognition: message, sender and recipient ids, likers, and
 * timestamps, with -1 or empty as defaults.
 */
package com.beldara.sdk.api.models

import java.io.Serializable

class Recognition(
    var id: Long = -1,
    var message: String = "",
    var recipient_id: Long = -1,
    var sender_id: Long = -1,
    var liked_by: ArrayList<Long> = arrayListOf(),
    var created_at: String = "",
    var updated_at: String = "",
    var created_at_time: Long = -1,
    var updated_at_time: Long = -1
): Serializable
