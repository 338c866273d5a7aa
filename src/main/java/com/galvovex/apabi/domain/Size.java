/*
 * Integer width and height with value equality and a text form such as "640,480".
 */
package com.galvovex.apabi.domain;

/**
 * @brief Holds an integer width and height.
 */

public class Size {

    public int width = 0;
    public int height = 0;

    public Size() {
        super();
    }

    public Size(int w, int h) {
        super();
        width = w;
        height = h;
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || (obj instanceof Size == false)) {
            return false;
        }

        Size sz = (Size)obj;
        return sz.width == width && sz.height == height;
    }

    @Override
    public int hashCode() {
        // Uses width alone: equal sizes share a width and so hash alike, while sizes that differ
        // only in height collide.
        return width;
    }

    @Override
    public String toString() {
        return Integer.toString(width) + "," + Integer.toString(height);
    }
}
