package com.galvovex.apabi.reader.view.txt.selection;

import com.galvovex.apabi.reader.common.TextBroker;
import com.galvovex.apabi.reader.view.readingdatacmndef.Range;

/**
 * this class decides the text selected when user long click on the text content
 *
 */
public class TextSelectionDecider extends TextBroker{

	/**
	 * Constructor
	 */
	public TextSelectionDecider(){
		
	}
	
	/////////////// main methods ////////////////////////////////// 
	
	/**
	 * get the hit range with specified options ({@link SelectionOption})
	 * @param text original text content
	 * @param hitCharIndex clicked character index
	 * @param op option attribute
	 * @return a {@link Range} object which offsets are relative to the string "text"
	 */
	public Range getHitRangeWithOption(String text, int hitCharIndex, SelectionOption op){
		Range searchRange = new Range(0, text.length());
		return getHitRangeWithOption(text, searchRange, hitCharIndex, op);
	}
	
	/**
	 * get the hit range with specified options ({@link SelectionOption})
	 * @param text original text content
	 * @param searchRange the range to search hit-range
	 * @param charIndex clicked character index
	 * @param op option attribute
	 * @return a {@link Range} object which offsets are relative to the string "text"
	 */
	public Range getHitRangeWithOption(String text, Range searchRange, int charIndex, SelectionOption op){
		// A click outside the search range returns that range object itself.
		if(!searchRange.contains(charIndex)){
			return searchRange;
		}
		
		// whether current char is punctuation
		char charVal = text.charAt(charIndex);
		// Punctuation is always selected alone, whatever the options.
		if (isPunctuation(charVal)) return new Range(charIndex, charIndex + 1);
			
		// options
		if(op == null){
			op = SelectionOption.getDefaultOption();
		}
		
		RangeAssistInfo assistInfo = new RangeAssistInfo();
		// get the original hit range
		Range range = getMaxHitRange(text, searchRange, charIndex, assistInfo);
		
		// empty range
		if(range.isEmptyRange()) return range;
		
		if(op.containLeft() && op.containRight()){
			// both separators are to be contained
			// return directly
			return range;
		} else if(range.haveLengthOfOne()){
			// range have one char only
			// return directly
			return range;
		} else {
			// The raw range includes the separator on each side. Example: a run at 3..4 with
			// separators at 2 and 5 gives [2,6), which trims to [3,5). No trim happens when the
			// scan hit the search range edge, because no separator is there.
			if(!op.containLeft() && !assistInfo.startReached){
				range.from++;
			}
			// This is checked again so a two-char range shortened on the left is not emptied.
			if(!op.containRight() && !range.haveLengthOfOne() && !assistInfo.endReached){
				range.to--;
			}
		}
		
		return range;
	}
	
	/**
	 * get the hit range that have the same character attribute belonging to character in charIndex
	 * @param text original text content
	 * @param searchRange the range to search hit-range
	 * @param charIndex clicked character index
	 * @param assistInfo assist infomation
	 * @return a {@link Range} object which offsets are relative to the string "text"
	 */
	public Range getMaxHitRange(String text, Range searchRange, int charIndex, RangeAssistInfo assistInfo){
		
		if(!searchRange.contains(charIndex)){
			return searchRange;
		}
		
		Range ret = new Range();
		
		// Null text or an index outside the text yields an empty Range.
		if(text == null || charIndex < 0 || charIndex >= text.length()){
			return ret;
		}
		
		char c = text.charAt(charIndex);
		int type = getCharType(c);
		
		// A character of type 2 is always selected alone.
		if(type == 2){
			ret.from = charIndex;
			ret.to = ret.from + 1;
			return ret;
		}
		
		// right
		int endCharIndex = -1;
		int end = searchRange.to;
		if(end > text.length()) end = text.length();
		for(int i=charIndex;i<end;i++){
			c = text.charAt(i);
			if(getCharType(c) != type){
				// The end is one past the first differing char, so the right separator is inside
				// the range.
				endCharIndex = i + 1;
				break;
			}
		}
		// No separator was found before end; end was already clamped to the text length.
		assistInfo.endReached = (endCharIndex == -1);
		if(endCharIndex == -1) {
			endCharIndex = end;
		}
		
		// left
		int startCharIndex = -1;
		int start = searchRange.from;
		if(start < 0) start = 0;
		for(int i=charIndex;i>=start;i--){
			c = text.charAt(i);
			if(getCharType(c) != type){
				// The start is the differing char itself, so the left separator is inside the
				// range.
				startCharIndex = i;
				break;
			}
		}
		assistInfo.startReached = (startCharIndex >= 0 ? false : true);
		if(startCharIndex == -1) {
			// Falls back to searchRange.from, not the value clamped to 0.
			startCharIndex = searchRange.from;
		}
		
		ret.from = startCharIndex;
		ret.to = endCharIndex;
		
		return ret;
	}
	
	/** Assistant info of Range */
	private static class RangeAssistInfo{
		/** whether the start of searching range is reached when searching range for selected text */
		public boolean startReached;
		/** whether the end of searching range is reached when searching range for selected text */
		public boolean endReached;
	};
}
