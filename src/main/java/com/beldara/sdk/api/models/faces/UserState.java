package com.beldara.sdk.api.models.faces;

import com.beldara.sdk.api.models.User;

/**
 * A row of the UserState view: a user joined with its game state's gender.
 */
public class UserState extends User {
    private String gender;

    public String getGender() {
        return gender;
    }
}
