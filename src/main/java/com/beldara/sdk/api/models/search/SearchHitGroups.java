/*
 * One search result for a group: index, type, a string id, a relevance score, the Group in _source
 * and highlight fragments keyed by field.
 */
package com.beldara.sdk.api.models.search;

import com.beldara.sdk.api.models.Group;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SearchHitGroups implements Serializable {
    public String _index;
    public String _type;
    public String _id;
    public float _score;
    public Group _source;
    public HashMap<String, List<String>> highlight;
}
