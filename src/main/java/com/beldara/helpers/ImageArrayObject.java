package com.beldara.helpers;

/**
 * One cell of CustomGridAdapter: a user's name, job title, avatar URL and id.
 */
public class ImageArrayObject {
    public String title;
    public String subtitle;
    public String image;
    public long userId;
}
