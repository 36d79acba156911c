/*
 * Serializable company record from the API: id, name, contact details, subdomain, user count, logo
 * and theme maps, singular and plural terminology maps, feature flags and org chart field names,
 * plus a local selected flag. Identity rests on id alone, so equals and hashCode agree for use in
 * sets and as map keys. The subdomain field is reached through getDomain and setDomain.
 */
package com.beldara.sdk.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Company implements Serializable{
    /**
     * Fixed stream id: if it changes, Company objects serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5382894514868947541L;
    private long id;
    private String name;
    private String url;
    private String phone;
    private long users_count;
    private String subdomain;
    private HashMap<String,String> logo_urls;
    private HashMap<String,String> terminology;
    private HashMap<String,String> terminology_plural;
    private String contact_name;
    private String email;
    private HashMap<String,String> theme;
    private Features feature_data;
    private ArrayList<String> org_chart_field_list;

    /**
     * Local selection state. It takes no part in equals or hashCode, so toggling it never moves an
     * object within a HashSet or HashMap.
     */
    private boolean selected;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDomain() {
        return subdomain;
    }

    public void setDomain(String domain) {
        this.subdomain = domain;
    }

    public HashMap<String, String> getLogo_urls() {
        return logo_urls;
    }

    public void setLogo_urls(HashMap<String, String> logo_urls) {
        this.logo_urls = logo_urls;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public HashMap<String, String> getTheme() {
        return theme;
    }

    public void setTheme(HashMap<String, String> theme) {
        this.theme = theme;
    }

    public HashMap<String, String> getTerminology() {
        return terminology;
    }

    public void setTerminology(HashMap<String, String> terminology) {
        this.terminology = terminology;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Features getFeature_data() {
        return feature_data;
    }

    public void setFeature_data(Features features) {
        this.feature_data = features;
    }

    @Override
    public boolean equals(Object o){
        // Equal only when the other object has exactly the same runtime class and the same id.
        // Every other field is ignored, and a subclass instance never equals a plain Company.
        return o != null && o.getClass().equals(this.getClass()) && ((Company)o).getId() == this.getId();

    }

    @Override
    public int hashCode(){
        // Folds the 64-bit id into an int the same way Long.hashCode does. For id 4294967301 (2^32
        // + 5), the high word 1 XOR the low word 5 gives 4. The result depends only on id, as
        // equals does.
        return (int) (id ^ (id >>> 32));
    }

    public HashMap<String, String> getTerminologyPlural() {
        return terminology_plural;
    }

    public void setTerminologyPlural(HashMap<String, String> terminologyPlural) {
        this.terminology_plural = terminologyPlural;
    }

    public long getUsers_count() {
        return users_count;
    }

    public void setUsers_count(long users_count) {
        this.users_count = users_count;
    }

    public ArrayList<String> getOrg_chart_field_list() {
        return org_chart_field_list;
    }

    public void setOrg_chart_field_list(ArrayList<String> org_chart_field_list) {
        this.org_chart_field_list = org_chart_field_list;
    }
}
