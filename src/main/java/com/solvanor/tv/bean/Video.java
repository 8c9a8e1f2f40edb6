/*
 * Plain data object with only getters, which Gson fills field by field from the server's JSON. The
 * home and search replies carry lists of it, and the screens turn these into the model Video
 * before showing them.
 */
package com.solvanor.tv.bean;

/** A video as the server sends it; cover is a path relative to Constant.HOST. */
public class Video {
    private int id;
    private String title;
    private String summary;
    private String videoUrl;
    private String cover;
    private String author;
    private int type;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCover() {
        return cover;
    }

    public String getAuthor() {
        return author;
    }

    public int getType() {
        return type;
    }
}
