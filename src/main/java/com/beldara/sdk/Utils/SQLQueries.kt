package com.beldara.sdk.Utils

/**
 * Store in one place the SQL statements
 */
object SQLQueries {
    /**
     * Six placeholders, bound as range start then end, three times over. The first two tests treat
     * the range as half-open.
     */
    var QUERY_FOR_PROVIDED_DATE = "( " +
            "(starts_at_time >=? AND starts_at_time <?) " + /* Events that start within the range */
            "OR " +
            "( ends_at_time >=? AND ends_at_time <?) " + /* Events that end within the range */
            "OR " +
            "( ?>= starts_at_time AND ?<= ends_at_time) " + /* Events that start before and end after the given bounds */
            ")"
        private set
}
