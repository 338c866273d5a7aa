/*
 * Holds a bit set that tells TextSelectionDecider whether a hit range keeps the separator
 * characters at its left and right ends. add sets flags with OR, remove clears them with AND NOT,
 * and containLeft and containRight test single bits.
 */
package com.galvovex.apabikit.txt.selection;

public class SelectionOption {
    // mOption bit flags:
    // bit 0: ContainLeftSeparator, bit 1: ContainRightSeparator, other bits reserved
    public int mOption = 0;

    public final static int CONTAIN_LEFT_SEPARATOR = 1;
    public final static int CONTAIN_RIGHT_SEPARATOR = 2;

    public void add(int attrib) {
        mOption |= attrib;
    }

    public void remove(int attrib) {
        mOption &= ~attrib;
    }

    public boolean containLeft() {
        return ((mOption & CONTAIN_LEFT_SEPARATOR) != 0);
    }

    public boolean containRight() {
        return ((mOption & CONTAIN_RIGHT_SEPARATOR) != 0);
    }

    public SelectionOption() {

    }

    public SelectionOption(int attrib) {
        mOption = attrib;
    }

    /**
     * No bits set, so both boundary separators are trimmed by the decider.
     */
    public static SelectionOption getDefaultOption() {
        return new SelectionOption();
    }
}
