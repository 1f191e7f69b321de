/*
 * Immutable value that names a file by a display name and a path, with a flag saying whether it is
 * an image.
 */
package com.wellenia.myvirtualfleet.models;

public class Pod {
    private final String path;
    private final boolean isImage;
    private final String name;
    /**
     * The argument order is name, then path, which differs from the order the fields are declared
     * in.
     */
    public Pod(String name,String path, boolean isImage) {
        this.path = path;
        this.isImage = isImage;
        this.name=name;
    }

    public String getPath() {
        return path;
    }

    public boolean isImage() {
        return isImage;
    }

    public String getName() {
        return name;
    }
}
