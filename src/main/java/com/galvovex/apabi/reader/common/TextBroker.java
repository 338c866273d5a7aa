package com.galvovex.apabi.reader.common;

/**
 * Base of the word finders. A word is a run of characters of one type, so the finders compare
 * the types of neighbouring characters: 0 for white space, 1 for letters and digits, 2 for any
 * other character (CJK ideographs, punctuation, symbols), which always stands alone.
 */
public class TextBroker {

    protected int getCharType(char c) {
        if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
            return 0;
        }
        if (Character.isLetterOrDigit(c) && !Character.isIdeographic(c)) {
            return 1;
        }
        return 2;
    }

    /**
     * Latin and CJK punctuation marks, such as , . ! ? ， 。 「 」 — 《 》.
     */
    protected boolean isPunctuation(char c) {
        switch (Character.getType(c)) {
        case Character.CONNECTOR_PUNCTUATION:
        case Character.DASH_PUNCTUATION:
        case Character.START_PUNCTUATION:
        case Character.END_PUNCTUATION:
        case Character.INITIAL_QUOTE_PUNCTUATION:
        case Character.FINAL_QUOTE_PUNCTUATION:
        case Character.OTHER_PUNCTUATION:
            return true;
        default:
            return false;
        }
    }
}
