/*
 * Holds an account's name, subdomain and numeric id with its list of AuthType sign-in options,
 * which toString prints through each AuthType's own toString.
 */
package com.beldara.sdk.api.models;

import java.util.ArrayList;

public class Authentication {
    public String name;
    public String subdomain;
    public long id;
    public ArrayList<AuthType> auths;

    public String toString() {
        return "Name: '" + name
                + "', subdomain: '" + subdomain
                + "', Birthday: '" + auths + "'";
    }
}
