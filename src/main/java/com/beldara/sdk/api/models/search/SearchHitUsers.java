/*
 * One search result for a user, shaped like the group hit but with a numeric long id and a User in
 * _source.
 */
package com.beldara.sdk.api.models.search;

import com.beldara.sdk.api.models.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SearchHitUsers implements Serializable {
    public String _index;
    public String _type;
    public long _id;
    public float _score;
    public User _source;
    public HashMap<String, List<String>> highlight;
}
