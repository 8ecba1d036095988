/*
 * Serializable group of image items with a display name, a path and a cover item.
 */
package com.zalveren.miaopai.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {

    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images;

    /**
     * Two folders match when both path and name match ignoring case, and a non-ImageFolder
     * argument ends in the ClassCastException branch and falls back to identity equality.
     */
    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            return path.equalsIgnoreCase(other.path) && name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
