/*
 * Walks a native sequence of graphic references. MoveNext advances it, and current wraps the
 * present element in a new CEBXGraphicRefWrapper or returns null for a zero handle.
 */
package com.galvovex.cebxkit;

public class CEBXGraphicRefEnumeratorWrapper {
    private long xekGraphicRefEnumerator;

    public CEBXGraphicRefEnumeratorWrapper(long xekRef) {
        xekGraphicRefEnumerator = xekRef;
    }

    private native boolean nativeMoveNext();

    public boolean MoveNext() {
        return nativeMoveNext();
    }

    private native long nativeCurrent();

    /**
     * Each call builds a new wrapper, so two calls at the same position give two distinct objects
     * holding one handle.
     */
    public CEBXGraphicRefWrapper current() {
        long pGraphic = nativeCurrent();

        if (pGraphic != 0) {
            CEBXGraphicRefWrapper cebRefWrapper = new CEBXGraphicRefWrapper();
            cebRefWrapper.SetXEKGraphicRef(pGraphic);
            return cebRefWrapper;
        }
        return null;
    }
}
