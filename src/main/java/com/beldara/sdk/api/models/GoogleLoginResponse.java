/*
 * Has getters and no setters, so whatever fills it writes the fields by name. The fixed
 * serialVersionUID lets Java-serialized copies stay readable after fields are added.
 */
package com.beldara.sdk.api.models;

import java.io.Serializable;

/**
 * One company account a Google sign-in opened, with its tokens.
 */
public class GoogleLoginResponse implements Serializable {
    private static final long serialVersionUID = -4127765512907046217L;
    private long company_id;
    private String company_name;
    private long user_id;
    private String token;
    private String refresh_token;

    public long getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
