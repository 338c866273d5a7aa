/*
 * Mutable integer x and y pair, both zero until assigned.
 */
package com.galvovex.apabi.reader.view.common;

public class Offset {
    public int x, y;
}
