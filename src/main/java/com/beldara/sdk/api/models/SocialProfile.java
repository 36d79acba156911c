/*
 * A user's linked social profile: avatar URLs, provider id, profile URL, links and owning user. It
 * is serializable, and identity rests on the int id alone.
 */
package com.beldara.sdk.api.models;

import java.io.Serializable;
import java.util.HashMap;

public class SocialProfile implements Serializable {

    private static final long serialVersionUID = -7605178009831725770L;
    private HashMap<String, String> avatar_urls;
    private int id;
    private int social_profile_provider_id;
    private String url;
    private Links links;
    private User user;

    public HashMap<String, String> getAvatar_urls() {
        return avatar_urls;
    }

    public void setAvatar_urls(HashMap<String, String> avatar_urls) {
        this.avatar_urls = avatar_urls;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSocial_profile_provider_id() {
        return social_profile_provider_id;
    }

    public void setSocial_profile_provider_id(int social_profile_provider_id) {
        this.social_profile_provider_id = social_profile_provider_id;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the same runtime class and the same id.
        return o != null && o.getClass().equals(this.getClass()) && ((SocialProfile) o).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        // The int id serves as the hash directly, so two profiles equal under equals always hash
        // alike.
        return id;
    }

    public Links getLinks() {
        return links;
    }
}
