package com.beldara.sdk.Utils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Builds Volley cache entries from a response's validators only.
 */
public class EtagUtils {

    /**
     * An entry keeping the body with its ETag, Date and Last-Modified, and already expired
     * whatever Cache-Control says, so a cached request always goes back to the server and sends
     * the validators (answered by 304 when nothing changed).
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        String date = headers.get("Date");
        if (date != null) {
            entry.serverDate = HttpHeaderParser.parseDateAsEpoch(date);
        }
        String lastModified = headers.get("Last-Modified");
        if (lastModified != null) {
            entry.lastModified = HttpHeaderParser.parseDateAsEpoch(lastModified);
        }
        entry.ttl = 0;
        entry.softTtl = 0;
        entry.responseHeaders = headers;
        entry.allResponseHeaders = response.allHeaders;
        return entry;
    }
}
