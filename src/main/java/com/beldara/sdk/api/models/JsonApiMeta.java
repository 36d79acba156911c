package com.beldara.sdk.api.models;

/**
 * Each Meta pairs with the same-named list in JsonApiMaster. Keys absent from the response leave
 * it null.
 */
public class JsonApiMeta {
    // All users
    public Meta users;

    // All the groups in the company
    public Meta groups;

    // Faces Game object
    public Meta states;

    // Company Object
    public Meta companies;

    // A place to store a list of meta data associated with the Status
    public Meta status_types;

    // Meta data about our custom statuses
    public Meta statuses;

    // Custom field definitions
    public Meta custom_fields;

    public Meta linked_account_providers;

}
