/*
 * Realm record of one past search, keyed by value so each value is stored once, and ordered by
 * createdAt.
 */
package com.beldara.ui.modules.search.model

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Class to cache search values.
 */
@RealmClass
open class SearchHistory : RealmModel {

    @PrimaryKey
    var value: String = ""

    var type: Int = 0

    var createdAt: Long = 0

    var userIDs : RealmList<Long>?  = null

}
