/*
 * Serializable message record: id, state, text, and the id and type of both sender and recipient.
 */
package com.beldara.sdk.api.models;

import java.io.Serializable;

public class Message implements Serializable {
    private int id;
    private String state;
    private String message;
    private int recipient_id;
    private String recipient_type;
    private int sender_id;
    private String sender_type;
}
