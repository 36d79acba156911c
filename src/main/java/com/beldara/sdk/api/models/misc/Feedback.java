package com.beldara.sdk.api.models.misc;

import java.io.Serializable;

/**
 * The server's answer to a feedback message; nothing of it is read.
 */
public class Feedback implements Serializable {
}
