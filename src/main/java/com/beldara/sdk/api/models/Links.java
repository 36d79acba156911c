/*
 * Groups and locations are Integer ids, matching Group's int id; users are Long ids, matching
 * Group's user_ids. Any list absent from the source stays null, so callers must check before
 * iterating. linked_account_provider reads 0 when absent.
 */
package com.beldara.sdk.api.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ids a resource's "links" object relates it to.
 */
public class Links implements Serializable {
    private static final long serialVersionUID = 2604957823114531785L;
    private ArrayList<Integer> groups;
    private ArrayList<Integer> locations;
    private ArrayList<Long> users;
    private ArrayList<Integer> linked_accounts;
    private int linked_account_provider;

    public ArrayList<Integer> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<Integer> groups) {
        this.groups = groups;
    }

    public ArrayList<Integer> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<Integer> locations) {
        this.locations = locations;
    }

    public ArrayList<Long> getUsers() {
        return users;
    }

    public ArrayList<Integer> getLinked_accounts() {
        return linked_accounts;
    }

    public int getLinked_account_provider() {
        return linked_account_provider;
    }
}
