/*
 * Result of a touch test: nothing, the front or tail handle, or content; isSideHit treats both
 * handles as one case.
 */
package com.galvovex.apabi.reader.common;

public enum HitStatus {
    eNothing, eFrontHandle, eTailHandle, eContent;

    public boolean isSideHit() {
        return ((this == eFrontHandle) || (this == eTailHandle));
    }

    public boolean isContentHit() {
        return (this == eContent);
    }

    public boolean isNothingHit() {
        return (this == eNothing);
    }
}
