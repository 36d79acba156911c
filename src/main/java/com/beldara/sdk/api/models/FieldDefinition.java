/*
 * Describes one profile field: its key, label, type, allowed values, sort order, visibility and
 * edit flags, plus avatar and group data. The TYPE_ constants are the values field_type is
 * compared against. The classification methods build on each other. isPublic, isPrivate and
 * isAdmin test flag patterns, isSpecial tests field_name, isContactInfo tests field_type, and
 * isGeneral covers whatever is none of private, contact info or special. Identity rests on id
 * alone.
 */
package com.beldara.sdk.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FieldDefinition  implements Serializable{
    /**
     * Possible field_type values. isContactInfo compares against TYPE_EMAIL and TYPE_PHONE with
     * equals.
     */
    public static final String TYPE_ENUM = "enum";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_USER = "user";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_ADDRESS = "address";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_REPORTING = "reporting";
    public static final String TYPE_ARRAY = "array";
    public static final String TYPE_SLACK = "slack";
    public static final String TYPE_TEAMS = "teams";
    public static final String TYPE_SHARE = "share";

    private static final long serialVersionUID = 1809121471136840143L;

    private long id;
    private String field_name;
    private String name;
    private long sort_order;
    private String field_type;
    private boolean required;
    private ArrayList<String> valid_values;
    private String hint;
    private boolean visible_to_owner;
    private boolean visible_to_group;
    private boolean visible_to_other;
    private boolean editable_by_owner;
    private String reportsToAvatar;
    private LinkedHashMap<String,String> managesAvatars;
    private String userAvatar;
    private ArrayList<Group> groups;
    private boolean multiple;
    /**
     * The JSON key is "long", which is a Java keyword and cannot be a field name, so Gson maps
     * that key onto longField.
     */
    @SerializedName("long")
    private boolean longField;
    private boolean isManagerPlaceholder;
    private String placeholder;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSort_order() {
        return sort_order;
    }

    public void setSort_order(long sort_order) {
        this.sort_order = sort_order;
    }

    public String getField_type() {
        return field_type;
    }

    public void setField_type(String field_type) {
        this.field_type = field_type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public ArrayList<String> getValid_values() {
        return valid_values;
    }

    public void setValid_values(ArrayList<String> valid_values) {
        this.valid_values = valid_values;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isVisible_to_owner() {
        return visible_to_owner;
    }

    public void setVisible_to_owner(boolean visible_to_owner) {
        this.visible_to_owner = visible_to_owner;
    }

    public boolean isVisible_to_group() {
        return visible_to_group;
    }

    public void setVisible_to_group(boolean visible_to_group) {
        this.visible_to_group = visible_to_group;
    }

    public boolean isVisible_to_other() {
        return visible_to_other;
    }

    public void setVisible_to_other(boolean visible_to_other) {
        this.visible_to_other = visible_to_other;
    }

    public boolean isEditable_by_owner() {
        return editable_by_owner;
    }

    /**
     * True when either the group or the other audience can see the field. Owner visibility alone
     * does not count.
     */
    public boolean isPublic(){
        return isVisible_to_group() || isVisible_to_other();
    }
    /**
     * Editable by the owner and hidden from both group and others; visible_to_owner is not
     * checked. Because it needs both flags false, it is never true together with isPublic.
     */
    public boolean isPrivate(){
        return isEditable_by_owner() && !isVisible_to_group() && !isVisible_to_other();
    }
    /**
     * True only when all four flags (owner, group and other visibility, and owner editing) are
     * false. It therefore excludes both isPublic and isPrivate.
     */
    public boolean isAdmin(){
        return !isVisible_to_owner() && !isVisible_to_group() && !isEditable_by_owner() && !isVisible_to_other();
    }
    /**
     * isPrivate is checked first, so for a private field isContactInfo and isSpecial never run and
     * a null name or type cannot throw here.
     */
    public boolean isGeneral(){
        return !(isPrivate() || isContactInfo() || isSpecial());
    }
    public boolean isSpecial(){
        // Calls equals on field_name, so a field with a null field_name throws
        // NullPointerException. Only the three exact lowercase names match.
        return getField_name().equals("interests") || getField_name().equals("skills") || getField_name().equals("reporting");
    }
    public boolean isContactInfo(){
        // Needs a non-null field_type for the same reason as isSpecial.
        return (getField_type().equals(FieldDefinition.TYPE_EMAIL) || getField_type().equals(FieldDefinition.TYPE_PHONE));
    }

    public void setEditable_by_owner(boolean editable_by_owner) {
        this.editable_by_owner = editable_by_owner;
    }

    @Override
    public boolean equals(Object o) {
        // Identity by exact class and id, matching hashCode below.
        return o != null && o.getClass().equals(this.getClass()) && ((FieldDefinition)o).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public String getReportsToAvatar() {
        return reportsToAvatar;
    }

    public void setReportsToAvatar(String reportsToAvatar) {
        this.reportsToAvatar = reportsToAvatar;
    }

    public LinkedHashMap<String, String> getManagesAvatars() {
        return managesAvatars;
    }

    public void setManagesAvatars(LinkedHashMap<String, String> managesAvatars) {
        this.managesAvatars = managesAvatars;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public boolean isCustomField(){
        // The whole name must be "f" followed by one to nine digits. "f12" matches, while "f",
        // "F12", "f12x" and "f1234567890" (ten digits) do not. A null field_name throws
        // NullPointerException.
        return getField_name().matches("^f\\d{1,9}$");
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    @Override
    public String toString() {
        // Returns the display name, which may be null.
        return name;
    }

    public boolean isLongField() {
        return longField;
    }

    public void setLongField(boolean longField) {
        this.longField = longField;
    }

    public boolean isManagerPlaceholder() {
        return isManagerPlaceholder;
    }

    public void setManagerPlaceholder(boolean managerPlaceholder) {
        isManagerPlaceholder = managerPlaceholder;
    }

    /**
     * Overload for int callers: the value is widened to long and stored in the same sort_order
     * field as the long setter uses.
     */
    public void setSort_order(int sort_order) {
        this.sort_order = (long) sort_order;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
