/*
 * Decides whether a file is an image by a case-insensitive check of its name ending, so
 * "PHOTO.JPG" passes. It works either through accept, as a FileFilter for directory listings, or
 * through isImage for the file given to the constructor.
 */
package com.wellenia.myvirtualfleet.helpers;

import java.io.File;
import java.io.FileFilter;

public class ImageFileFilter implements FileFilter {

    // the different extensions of image files
    private final String[] okFileExtensions =
            new String[]{"jpg", "png", "gif", "jpeg"};
    File file;

    public ImageFileFilter(File file) {
        this.file = file;
    }

    @Override
    public boolean accept(File file) {
        for (String extension : okFileExtensions)
        {
            if (file.getName().toLowerCase().endsWith(extension))
            {
                return true;
            }
        }
        return false;
    }

    public boolean isImage() {
        return accept(file);
    }
}
