/*
 * Integer codes for four motion directions plus an unknown value, with tests that group left/right
 * as horizontal and up/down as vertical.
 */
package com.galvovex.apabikit.view.common;

/**
 * motion direction type.
 */
public class MotionDirection
{
    /**
     * UNKNOWN fails both tests.
     */
    public static final int UNKNOWN     = -1;
    public static final int LEFTWARD    =  1;
    public static final int UPWARD      =  2;
    public static final int RIGHTWARD   =  3;
    public static final int DOWNWARD    =  4;

    public static boolean isHorizontal(int direction) {
        return (direction == LEFTWARD || direction == RIGHTWARD);
    }
    public static boolean isVertical(int direction) {
        return (direction == UPWARD || direction == DOWNWARD);
    }

}
