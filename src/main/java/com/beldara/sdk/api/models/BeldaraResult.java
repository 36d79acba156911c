/*
 * Collects BeldaraData entries in the order addBeldaraData receives them. Each entry's id, name
 * and e-mail are fixed at construction. Further string details come through put, where a repeated
 * key replaces the earlier value.
 */
package com.beldara.sdk.api.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of people, each with its id, name, e-mail and named details.
 */
public class BeldaraResult {
    private final ArrayList<BeldaraData> data = new ArrayList<>();

    public void addBeldaraData(BeldaraData item) {
        data.add(item);
    }

    public static class BeldaraData {
        private final long id;
        private final String name;
        private final String email;
        private final HashMap<String, String> details = new HashMap<>();

        public BeldaraData(long id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
        }

        public void put(String key, String value) {
            details.put(key, value);
        }
    }
}
