/*
 * Identity rests only on id. Two instances with the same id but different names or icons count as
 * one in a HashSet or as a HashMap key.
 */
package com.beldara.sdk.api.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A service a social profile belongs to (LinkedIn, Twitter...). Equal when the ids are.
 */
public class SocialProfileProvider implements Serializable {
    private static final long serialVersionUID = 3379530011396862474L;
    private int id;
    private String name;
    private boolean featured;
    private HashMap<String, String> icon_urls;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public HashMap<String, String> getIcon_urls() {
        return icon_urls;
    }

    public void setIcon_urls(HashMap<String, String> icon_urls) {
        this.icon_urls = icon_urls;
    }

    @Override
    public boolean equals(Object o) {
        // The exact-class check means an instance of a subclass is never equal to a plain
        // SocialProfileProvider with the same id.
        return o != null && o.getClass().equals(getClass()) && ((SocialProfileProvider) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id is the hash: id 7 hashes to 7.
        return id;
    }
}
