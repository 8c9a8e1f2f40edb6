/*
 * Immutable video as the UI uses it, with every field final and set once by the constructor. Being
 * Serializable lets it travel in Intent extras from the browse screen, the grid and notifications
 * to the details screen, so every field type must stay serializable.
 */
package com.solvanor.tv.model;

import java.io.Serializable;

/** A video as the screens show it; it travels between screens as an Intent extra. */
public class Video implements Serializable {
    public final int id;
    public final String category;
    public final String title;
    public final String description;
    public final String videoUrl;
    public final String bgImageUrl;
    public final String cardImageUrl;
    public final String author;
    public final int type;

    /**
     * Arguments come in field order. cardImageUrl is a full URL: the browse test expects it to
     * start with Constant.HOST, ending in covers/4.png_min for its first card.
     */
    public Video(int id, String category, String title, String description, String videoUrl,
                 String bgImageUrl, String cardImageUrl, String author, int type) {
        this.id = id;
        this.category = category;
        this.title = title;
        this.description = description;
        this.videoUrl = videoUrl;
        this.bgImageUrl = bgImageUrl;
        this.cardImageUrl = cardImageUrl;
        this.author = author;
        this.type = type;
    }
}
