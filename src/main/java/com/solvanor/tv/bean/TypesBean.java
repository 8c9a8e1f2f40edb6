/*
 * Pairs a category's numeric id with its display name; Gson fills it from the categories reply,
 * and TypeServcie saves and rebuilds it.
 */
package com.solvanor.tv.bean;

/** A video category as the server sends it. */
public class TypesBean {
    private int id;
    private String name;

    public TypesBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
