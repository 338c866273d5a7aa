package com.galvovex.apabi.domain;

/**
 * @file ViewDefinitions.java
 * @brief This file define the ralative defintions and constant for views.
 */

public class ViewDefinitions {
    /**
     * These are distinct codes, not combinable flags, since 0x3 equals 0x1 | 0x2.
     */
    public static final int PAGEZOOM_FIT_WIDTH = 0x1;
    public static final int PAGEZOOM_FIT_PAGE = 0x2;
    public static final int PAGEZOOM_ACTUAL_SIZE = 0x3;
    public static final int PAGEZOOM_CUSTOM = 0x4;

    /**
     * Zero marks no output type.
     */
    public static final int OUTPUT_TYPE_NONE = 0x0; // Invalid Type
    public static final int OUTPUT_TYPE_FIXED = 0x1; // Fixed Layout
    public static final int OUTPUT_TYPE_REFLOW = 0x2; // Reflow Layout
}
