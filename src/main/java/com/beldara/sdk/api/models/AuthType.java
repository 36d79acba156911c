/*
 * Describes one sign-in method. Public string fields hold its type, names, sign-on URLs and grant
 * type, and the constants are the known values for type. toString shows only name and type.
 */
package com.beldara.sdk.api.models;

public class AuthType {

    public static final String GOOGLE_AUTH_TYPE = "google_oauth2";
    public static final String OKTA_AUTH_TYPE = "okta";
    public static final String ONE_LOGIN_AUTH_TYPE = "one_login";
    public static final String SAML_AUTH_TYPE = "saml2";
    public static final String ADP_AUTH_TYPE = "adp_oauth2";
    public static final String PING_ONE_AUTH_TYPE = "ping_one";

    public String type;
    public String name;
    public String display_name;
    public String idp_sso_target_url;
    public String grant_type;
    public String oauth_signin_url;
    public String redirect_url;

    public String toString() {
        return "[Name: '" + name
                + "', type, " + type + "],";
    }

}
