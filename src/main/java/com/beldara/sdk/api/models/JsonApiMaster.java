package com.beldara.sdk.api.models;

import com.beldara.sdk.api.models.faces.GameState;

import java.util.ArrayList;

/**
 * One response document. Each list holds one resource type under its JSON key, and a list absent
 * from the response stays null.
 */
public class JsonApiMaster {
    // Meta info about the includes
    public JsonApiMeta meta;

    public ArrayList<User> users;

    public ArrayList<SocialProfile> linked_accounts;

    public ArrayList<Group> groups;

    public ArrayList<Company> companies;

    // A place to store a list of the StatusType (categories) we will need
    public ArrayList<StatusType> status_types;

    // A place to store the recognition the person has received
    public ArrayList<Recognition> recognitions;

    // A place to store a list of the faces game states we will need
    public ArrayList<GameState> states;

    // A place to store the statuses the person has accumulated
    public ArrayList<Status> statuses;

    // Custom field definitions
    public ArrayList<FieldDefinition> custom_fields;

    // A place to store the announcements the person has received
    public ArrayList<Announcement> announcements;

    public ArrayList<SocialProfileProvider> linked_account_providers;

    /**
     * A nested document of the same shape, so its lists follow the same rules.
     */
    public JsonApiMaster linked;
}
