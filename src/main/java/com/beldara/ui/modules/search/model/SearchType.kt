/*
 * Kinds of search result, where value is the number stored in SearchHistory.type.
 */
package com.beldara.ui.modules.search.model

enum class SearchType(val value: Int,val title: String) {

    USER(0, "user"),
    GROUP(1, "group"),
    VIRTUAL_GROUP(2, "virtual_group"),
    DEPARTMENT(3, "department"),
    LOCATION(4, "location"),
    CUSTOM_GROUP(5, "custom_group")

}
