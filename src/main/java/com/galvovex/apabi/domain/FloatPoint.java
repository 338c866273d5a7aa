package com.galvovex.apabi.domain;

import java.io.Serializable;

/** @brief FPoint is a structure to hold a float position */

public class FloatPoint
    implements Serializable {
    private static final long serialVersionUID = 7206840378313466395L;

    public FloatPoint() {
        x = 0.0f;
        y = 0.0f;
        return;
    }

    public FloatPoint(float _x, float _y) {
        x = _x;
        y = _y;

        return;
    }

    @Override
    public String toString() {
        // The cast truncates toward zero, so 3.9 prints as 3 and -3.9 as -3.
        return String.format("pos : %d , %d", (int)x, (int)y);
    }

    /**
     * Overwrites dest in place. dest must not be null.
     */
    public void copyTo(FloatPoint dest) {
        dest.x = x;
        dest.y = y;

        return;
    }

    // current object data field
    public float x = 0.0f, y = 0.0f; // current position
}
