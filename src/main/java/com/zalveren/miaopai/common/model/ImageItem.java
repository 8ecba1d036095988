/*
 * Serializable record of one image's path, name, size, dimensions, MIME type and added time, whose
 * identity is its path plus added time.
 */
package com.zalveren.miaopai.common.model;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String path;
    public String name;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;

    /**
     * Matches on path ignoring case and an identical addTime, and a non-ImageItem argument ends in
     * the ClassCastException branch and falls back to identity equality.
     */
    @Override
    public boolean equals(Object o) {
        try {
            ImageItem other = (ImageItem) o;
            return this.path.equalsIgnoreCase(other.path) && this.addTime == other.addTime;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    /**
     * Folds the 64-bit addTime into an int by XOR of its high and low halves, so 0x1_00000002
     * gives 1 ^ 2 = 3. Items that are equal share addTime, so they share a hash.
     */
    @Override
    public int hashCode() {
        return (int) (addTime ^ (addTime >>> 32));
    }

}
