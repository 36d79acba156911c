/*
 * Pagination data for one resource list: page numbers, counts, page size, navigation hrefs and
 * included resource names.
 */
package com.beldara.sdk.api.models;

public class Meta {
    // pagination meta data
    public String[] include;

    public String first_href;

    public String previous_page;

    public String page_size;

    public String last_href;

    public String next_href;

    public int count;

    public int page;

    public int next_page;

    public String previous_href;

    public int page_count;
}
