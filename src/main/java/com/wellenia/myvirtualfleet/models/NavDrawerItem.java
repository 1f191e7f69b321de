package com.wellenia.myvirtualfleet.models;

/**
 * One drawer entry: its title and its icon's drawable id.
 */
public class NavDrawerItem {

    private final String name;
    private final int imageId;

    public NavDrawerItem(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }
}
