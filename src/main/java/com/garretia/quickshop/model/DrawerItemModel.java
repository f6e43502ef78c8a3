package com.garretia.quickshop.model;

/**
 * One row of the drawer: a title and a subtitle.
 */
public class DrawerItemModel {

    private String title;
    private String subTitle;

    public DrawerItemModel(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
