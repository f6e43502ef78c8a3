/*
 * A Serializable value holder for one category: id, name, ARGB colour and sort position. Only id
 * and position can change after construction.
 */
package com.garretia.quickshop.model;

import java.io.Serializable;

/**
 * A category: id, name, colour (ARGB) and sort position.
 */
public class CategoryModel implements Serializable {

    private int id;
    private String name;
    private int color;
    private int position;

    public CategoryModel(int id, String name, int color, int position) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.position = position;
    }

    /**
     * For a category made before it has an id: id stays 0 until setId is called.
     */
    public CategoryModel(String name, int color, int position) {
        this.name = name;
        this.color = color;
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
