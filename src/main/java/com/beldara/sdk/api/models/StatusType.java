/*
 * Holds one status kind's display fields and its sort_order. Equality and hashing look only at id,
 * so two copies with different names or colours are treated as the same status type in sets and
 * maps.
 */
package com.beldara.sdk.api.models;

import java.io.Serializable;

/**
 * A kind of status (e.g. out of office). Two status types are equal when their ids are.
 */
public class StatusType implements Serializable {
    private static final long serialVersionUID = -5121843930675315246L;
    private long id;
    private String name;
    private String slug;
    private String color;
    private String icon;
    private String placeholder;
    /**
     * Reads false when the source data leaves it out.
     */
    private boolean available;
    private long sort_order;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * "#RRGGBB"
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Icon font name, e.g. "plane-o"; with '-' as '_' it names the icon's string resource.
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public long getSort_order() {
        return sort_order;
    }

    public void setSort_order(long sort_order) {
        this.sort_order = sort_order;
    }

    @Override
    public boolean equals(Object o) {
        // The exact-class check means a subclass instance never equals a plain StatusType with the
        // same id.
        return o != null && o.getClass().equals(getClass()) && ((StatusType) o).id == id;
    }

    @Override
    public int hashCode() {
        // Long's hash XORs the high and low 32 bits: id 5 gives 5, and id 2^32 gives 1.
        return Long.valueOf(id).hashCode();
    }
}
