/*
 * Serializable feature flags for a company. Each flag is false after the empty constructor until a
 * caller or deserializer sets it.
 */
package com.beldara.sdk.api.models;

import java.io.Serializable;

public class Features implements Serializable{
    static final long serialVersionUID = 4696300340448639868L;
    public boolean faces_game_enabled;
    public boolean orgchart_enabled;
    public boolean status_enabled;
    public boolean ping_enabled;
    public boolean mobile_contact_sync_disabled;

    public Features(){

    }
}
