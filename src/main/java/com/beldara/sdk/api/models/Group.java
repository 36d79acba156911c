/*
 * Fields keep snake_case names. Being Serializable, the nested Leader and Links objects, the logo
 * map and the id list can be written as Java-serialized data.
 */
package com.beldara.sdk.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A group, location or department ("type"). GroupHelper maps the Groups table's columns onto the
 * fields of the same name, so those names must stay as they are.
 */
public class Group implements Serializable {
    /**
     * Fixed so added fields don't break reading instances serialized earlier.
     */
    private static final long serialVersionUID = -1850361466530718470L;
    private int id;
    private String name;
    private String description;
    private String address;
    private String type;
    private String group_type;
    private HashMap<String, String> logo_urls;
    /**
     * memberships_count is not derived from user_ids here. Setting one leaves the other as it was.
     */
    private ArrayList<Long> user_ids;
    private int memberships_count;
    /**
     * These flags read false whenever the source data leaves them out.
     */
    private boolean visible_to_group;
    private boolean visible_to_other;
    private boolean visible_to_owner;
    private boolean editable_by_owner;
    /**
     * Timestamps are kept as the strings received; nothing here parses them.
     */
    private String created_at;
    private String updated_at;
    /**
     * Null unless the source data carries them.
     */
    private Leader leader;
    private Links links;

    /**
     * Present for departments that have a leader; stored as a blob.
     */
    public static class Leader implements Serializable {
        /**
         * Leader declares no fields, so a serialized Leader carries only its class.
         */
        private static final long serialVersionUID = 7427606924592961003L;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getGroup_type() {
        return group_type;
    }

    public HashMap<String, String> getLogo_urls() {
        return logo_urls;
    }

    public ArrayList<Long> getUser_ids() {
        return user_ids;
    }

    public void setUser_ids(ArrayList<Long> user_ids) {
        this.user_ids = user_ids;
    }

    public int getMemberships_count() {
        return memberships_count;
    }

    public void setMemberships_count(int memberships_count) {
        this.memberships_count = memberships_count;
    }

    public boolean isVisible_to_group() {
        return visible_to_group;
    }

    public boolean isVisible_to_other() {
        return visible_to_other;
    }

    public boolean isVisible_to_owner() {
        return visible_to_owner;
    }

    public boolean isEditable_by_owner() {
        return editable_by_owner;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public Leader getLeader() {
        return leader;
    }

    public Links getLinks() {
        return links;
    }
}
