package com.galvovex.apabi.reader.view.readingdatacmndef;

/*******************************************************************************
 * <b>Description:</b> <br>
 * 表示字符范围的类。
 * 
 ******************************************************************************
 */
public class Range 
{
    public Range() {
        clear();
    }
    
    public Range(int from, int to) {
        this.from = from;
        this.to = to;
    }
    
    public void clear() {
        // The cleared state is 0..-1, which isEmptyRange reports as empty.
        from = 0;
        to = -1;
    }
    
    /**
     * Return true if it's empty representation.
     * @return
     */
    public boolean isEmptyRange(){
        // The range is half-open [from, to), so from equal to to is empty. Any negative end also
        // counts as empty.
        return from >= to || from < 0 || to < 0;
    }
    
    /**
     * Return true if it's a range with only one character.
     * @return
     */
    public boolean haveLengthOfOne() {
        return to - from == 1;
    }
    
    /**
     * Return true if the given charIndex is in the range.
     * @param charIndex
     * @return
     */
    public boolean contains(int charIndex) {
        // The end index is exclusive. For example, Range(3, 4) holds only index 3.
        return from <= charIndex && charIndex < to;
    }
    
    public void copyTo(Range dest) {
        dest.from = from;
        dest.to = to;
    }
    
    public int from;
    public int to;
}
