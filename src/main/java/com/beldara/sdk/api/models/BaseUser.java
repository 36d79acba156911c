/*
 * Holds a user's job title, avatar URL map and created/updated timestamps as strings, each with a
 * getter and setter. The display methods getName, toString and getSearchDescriptor all return
 * job_title.
 */
package com.beldara.sdk.api.models;

import java.util.HashMap;

public class BaseUser {
    private String job_title;
    private HashMap<String,String> avatar_urls;
    private String created_at;
    private String updated_at;


    public String getName() {
        return job_title;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public HashMap<String, String> getAvatar_urls() {
        return avatar_urls;
    }

    public void setAvatar_urls(HashMap<String, String> avatar_urls) {
        this.avatar_urls = avatar_urls;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public String toString() {
        // Gives an empty string instead of null, so concatenating a user into text never produces
        // the word null.
        return job_title != null?job_title:"";
    }

    public String getStringID() {
        return null;
    }

    public String getSearchDescriptor(){
        return getJob_title();
    }
}
