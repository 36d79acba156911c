package com.beldara.sdk.api.helpers;

import android.database.Cursor;

import java.util.HashMap;

/**
 * Remembers cursor column indexes by name, for reading many rows of one cursor; clear() before
 * reusing it with another cursor.
 */
public class ColumnIndexCache {
    private final HashMap<String, Integer> mIndexes = new HashMap<>();

    public int getColumnIndex(Cursor cursor, String columnName) {
        Integer index = mIndexes.get(columnName);
        if (index == null) {
            index = cursor.getColumnIndex(columnName);
            mIndexes.put(columnName, index);
        }
        return index;
    }

    public void clear() {
        mIndexes.clear();
    }
}
