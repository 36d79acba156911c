/*
 * Holds the sender, recipient and message that PostRecognition serializes as its body.
 */
package com.beldara.sdk.api.requests

class PostRecognitionDAO(var sender_id:Long,var recipient_id:Long,var message:String)
