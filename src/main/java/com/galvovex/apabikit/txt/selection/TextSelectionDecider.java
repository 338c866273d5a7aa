/*
 * Computes the character range to select around a hit index in a string. The range grows left and
 * right over characters of the same type as the hit, using the inherited getCharType, and includes
 * the first differing character found on each side. SelectionOption then decides whether those
 * boundary characters are trimmed. A punctuation hit, or a character of type 2, selects only
 * itself.
 */
package com.galvovex.apabikit.txt.selection;

import com.galvovex.apabi.reader.common.TextBroker;
import com.galvovex.apabikit.readingdatacmndef.Range;

// Decides the range of text to select around a hit character
public class TextSelectionDecider extends TextBroker {

    //
    // Note:
    // totalText: total text data in the search range
    // from, to, : index referred to the totalText
    //

    // relativePos is the index of the hit character in totalText
    public Range getHitRangeWithOption(String totalText, int relativePos,
                                       SelectionOption op) {
        // The whole string serves as the search range.
        Range searchRange = new Range(0, totalText.length());
        return getHitRangeWithOption(totalText, searchRange, relativePos, op);
    }

    public Range getHitRangeWithOption(String totalText, Range range,
                                       int relativePos, SelectionOption op) {
        // A hit outside the search range returns the search range itself.
        if (!range.contains(relativePos)) {
            return range;
        }

        char cursor = totalText.charAt(relativePos);
        if (isPunctuation(cursor)) {
            return new Range(relativePos, relativePos + 1);
        }

        if (op == null) {
            op = SelectionOption.getDefaultOption();
        }

        // Step1:
        RangeAssistInfo assistInfo = new RangeAssistInfo();
        Range totalRange = getMaxHitRange(totalText, range, relativePos, assistInfo);
        if (totalRange.isEmptyRange()) {
            return totalRange;
        }
        // Nothing is trimmed when both separators are kept or when the range covers only one
        // character.
        if ((op.containLeft() && op.containRight()) || totalRange.haveLengthOfOne()) {
            return totalRange;
        }

        // Step2:
        if (!op.containLeft() && !assistInfo.startReached) {
            // A boundary character exists only if the scan stopped on one; when the start was
            // reached there is nothing to trim. For example, in "xAAy" with a hit at 1, the range
            // [0,4) becomes [1,3).
            totalRange.from++;
        }
        // Checked again after from++ so trimming never empties the range.
        if (!op.containRight() && !totalRange.haveLengthOfOne() && !assistInfo.endReached) {
            totalRange.to--;
        }
        return totalRange;
    }

    /**
     * Returns [first differing char on the left, one past the first differing char on the right),
     * clamped to the search range and the string. A null text or an out-of-bounds index gives a
     * new default Range.
     */
    public Range getMaxHitRange(String totalText, Range range, int from,
                                RangeAssistInfo assistInfo) {
        if (!range.contains(from)) {
            return range;
        }

        Range ret = new Range();
        if (totalText == null || from < 0 || from >= totalText.length()) {
            return ret;
        }

        int type = getCharType(totalText.charAt(from));

        // Step1:
        if (type == 2) {
            ret.from = from;
            ret.to = ret.from + 1;
            return ret;
        }

        // Step2: calculate upper bound
        int to = -1;
        int upperBound = (range.to <= totalText.length()) ? range.to : totalText
                .length();
        // The scan starts at the hit itself, which always matches, so it stops at the first
        // differing character at or after from+1 and includes it.
        for (int i = from; i < upperBound; i++) {
            if (getCharType(totalText.charAt(i)) != type) {
                to = i + 1;
                break;
            }
        }

        // True when no differing character lies before the bound, so the range ends at the bound
        // with no separator to trim.
        assistInfo.endReached = to == -1;
        if (to == -1) {
            to = upperBound;
        }

        // Step3: calculate lower bound
        int from2 = -1;
        int lowerBound = range.from < 0 ? 0 : range.from;
        // Scans down through lowerBound; the first differing character becomes the inclusive
        // start.
        for (int i = from; i >= lowerBound; i--) {
            if (getCharType(totalText.charAt(i)) != type) {
                from2 = i;
                break;
            }
        }

        // from2 is -1 only when no differing character was found, so the range starts at
        // range.from.
        assistInfo.startReached = from2 < 0;
        if (from2 == -1) {
            from2 = range.from;
        }

        ret.from = from2;
        ret.to = to;
        return ret;
    }

    /**
     * Reports to the trimming step which ends have a real separator character.
     */
    private static class RangeAssistInfo {
        boolean startReached;
        boolean endReached;
    }
}
