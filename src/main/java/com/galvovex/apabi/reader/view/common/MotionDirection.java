/*
 * Integer direction codes with axis tests; UNKNOWN (-1) counts as neither horizontal nor vertical,
 * and so does any unlisted value.
 */
package com.galvovex.apabi.reader.view.common;

public class MotionDirection {
    
    public final static int UNKNOWN = -1;
    public final static int LEFTWARD = 1;
    public final static int UPWARD = 2;
    public final static int RIGHTWARD = 3;
    public final static int DOWNWARD = 4;
    
    public static boolean isHorizontal(int direction) {
        return direction == LEFTWARD || direction == RIGHTWARD;
    }

    public static boolean isVertical(int direction) {
        return direction == UPWARD || direction == DOWNWARD;
    }
    
}
