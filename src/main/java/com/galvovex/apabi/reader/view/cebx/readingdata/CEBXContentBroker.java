/*
 * Finds word-like spans in a page's stream of text codes, each carrying text, a box and
 * per-character x positions, for hit testing on fixed-flow pages. A touch point is mapped to a
 * text code through its box, then to the nearest character in that code. From there the span grows
 * toward the stream start to set the head and toward the end to set the tail, stopping where the
 * character type from TextBroker changes. Both ends are then nudged back inside the run and
 * checked for order. findTextCodesOnLine separately returns the index range of consecutive codes
 * whose boxes span a y value.
 */
package com.galvovex.apabi.reader.view.cebx.readingdata;

import com.galvovex.apabi.reader.common.TextBroker;
import com.galvovex.apabi.reader.view.readingdata.defs.HitTextCodeInfo;
import com.galvovex.apabi.reader.view.readingdata.defs.HitTextSides4Fixedflow;
import com.galvovex.apabi.reader.view.readingdatacmndef.Range;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxTextCodeInfo;

import java.util.ArrayList;

public class CEBXContentBroker extends TextBroker {
	private static final String tag = "CEBXContentBroker";
	/**
	 * Returns an empty result when no box contains the point, or when the character positions
	 * cannot be matched to the text.
	 */
	public HitTextSides4Fixedflow findSides(ArrayList<CxTextCodeInfo> textCodeStream, float x, float y) {		
		
		int textCodeIndex = getHitTextCode(textCodeStream, x, y);		
		if (textCodeIndex == -1) 
			return new HitTextSides4Fixedflow();
		
		CxTextCodeInfo textCode = textCodeStream.get(textCodeIndex);
		int charIndex = getCharIndex(textCode, x, y);
		if (charIndex == -1) 
			return new HitTextSides4Fixedflow();
		
		return findSides(textCodeStream, textCodeIndex, charIndex);	
	}
	
	/**
	 * The first loop finds the first code whose box covers y. The second loop stops at the next
	 * code that is null or does not cover y, so to is exclusive. Example: codes 0 and 1 miss y,
	 * codes 2 to 4 cover it and code 5 misses, giving the range 2 to 5.
	 */
	public Range findTextCodesOnLine(ArrayList<CxTextCodeInfo> textCodeStream, float y) {
		Range ret = new Range();
		
		CxTextCodeInfo textcode = null;		
		int n = textCodeStream.size();
		for (int i = 0; i < n; i++) {
			textcode = textCodeStream.get(i);
			if (textcode == null) 
				ReaderLog.e(tag, "kernel bug.");
			else if(textcode.box.containY(y)) {
				ret.from = i;
				break;
			}
		}
		
		int j = ret.from, m = textCodeStream.size();
		for (; j < m; j++) {
			textcode = textCodeStream.get(j);
			if (textcode == null) {
				ReaderLog.e(tag, "kernel bug.");
				ret.to = j;
				break;
			}
			else if (!textcode.box.containY(y)) {
				ret.to = j;
				break;
			}
		}
		
		// the line runs to the end of the stream
		if (j == m) {
			ret.to = m;
		}
		
		return ret;
	}
	
	public HitTextSides4Fixedflow findSides(ArrayList<CxTextCodeInfo> textCodeStream, int fromTextCode, int fromCharIndex) {		
		
		HitTextSides4Fixedflow ret = new HitTextSides4Fixedflow();		
		CxTextCodeInfo hitTextCode = textCodeStream.get(fromTextCode);
		
		// A hit character of type 2 is returned as a one-character span, with no search.
		int hitCharType = super.getCharType( hitTextCode.text.charAt(fromCharIndex) );
		
		if (hitCharType == 2) {
			ret.head.textCode = hitTextCode;
			ret.head.charIndex = fromCharIndex;
			ret.tail.textCode = hitTextCode;
			ret.tail.charIndex = fromCharIndex;
			return ret;
		}
		
		// If no type change is found before the hit, the head falls back to the first character of
		// the stream. Otherwise the head sits on the differing character and is moved forward onto
		// the run.
		if (!searchForwardly(textCodeStream, fromTextCode, fromCharIndex, ret)) {
			ret.head.textCode = textCodeStream.get(0);
			ret.head.charIndex = 0;
		}
		else {
			moveBackOneStepIfShould(textCodeStream, ret.head);
		}
						
		// The tail mirrors this toward the end of the stream, falling back to the last character
		// of the last code.
		if (!searchBackwardly(textCodeStream, fromTextCode, fromCharIndex, ret)) {
			ret.tail.textCode = textCodeStream.get(textCodeStream.size() - 1);
			if (ret.tail.textCode.text != null) 
				ret.tail.charIndex = ret.tail.textCode.text.length() - 1;
		}
		else {
			moveForwardOneStepIfShould(textCodeStream, ret.tail);
		}
			
		correctIfNec(textCodeStream, ret, fromTextCode, fromCharIndex);
		
		return ret;
	}
		
	public int getHitTextCode(ArrayList<CxTextCodeInfo> textCodeStream, float x, float y) {
		for (int i = 0, n = textCodeStream.size(); i < n; i++) {
			CxTextCodeInfo textCode = textCodeStream.get(i);
			if (textCode.box.contains(x, y)) 
				return i;
		}
		
		return -1;
	}

	/**
	 * Picks the character whose centre x is closest to the touch. On a tie the later index wins,
	 * because only a strictly smaller earlier distance skips the update. Example: centres 8 and 12
	 * with x at 10 give a distance of 2 each, so index 1 is returned. Returns -1 when the text
	 * length and the margin count differ.
	 */
	private int getCharIndex(CxTextCodeInfo textCodeInfo, float x, float y) {
		int size = textCodeInfo.text.length();

		if (size != textCodeInfo.charmargins.length) return -1;
		
		int destCharIndex = 0;
		
		float minDistance = Math.abs(x - getTextCodeCharPosCenterX(textCodeInfo, 0));
		for (int i = 1; i < size; i++) {			
			float xCoord = getTextCodeCharPosCenterX(textCodeInfo, i);
			float dist = Math.abs(x - xCoord);
			if (minDistance < dist) {
				continue;
			}
			minDistance = dist;
			destCharIndex = i;
		}

		return destCharIndex;
	}
	
	/**
	 * A single-character code uses the midpoint of its box; otherwise the stored margin value for
	 * that character serves as its x position.
	 */
	private float getTextCodeCharPosCenterX(CxTextCodeInfo textCodeInfo, int charIndex) {
		if (textCodeInfo.size() == 1) {
			return (textCodeInfo.box.left + textCodeInfo.box.right) / 2.0f;
		}

		return (float) textCodeInfo.charmargins[charIndex];
	}
	
	/**
	 * If the head ended up after the tail, by code index or by character index within the same
	 * code, both ends collapse to the hit character, so the span is never reversed.
	 */
	private void correctIfNec(ArrayList<CxTextCodeInfo> textCodeStream, HitTextSides4Fixedflow ret, int fromTextCode, int fromCharIndex) {
		int textCodeIndexOfHead = textCodeStream.indexOf(ret.head.textCode);
		int textCodeIndexOfTail = textCodeStream.indexOf(ret.tail.textCode);
		
		CxTextCodeInfo hitTextCode = textCodeStream.get(fromTextCode);		
		if (textCodeIndexOfHead > textCodeIndexOfTail) {
			ret.head.textCode = hitTextCode;
			ret.head.charIndex = fromCharIndex;
			ret.tail.textCode = hitTextCode;
			ret.tail.charIndex = fromCharIndex;
			return;
		}
		
		if (textCodeIndexOfHead == textCodeIndexOfTail) {
			if (ret.head.charIndex > ret.tail.charIndex) {
				ret.head.textCode = hitTextCode;
				ret.head.charIndex = fromCharIndex;
				ret.tail.textCode = hitTextCode;
				ret.tail.charIndex = fromCharIndex;
				return;
			}
		}

	}
	
	/**
	 * Walks from the hit character toward the end of the stream, skipping codes with no text, and
	 * sets the tail on the first character whose type differs from the hit's. The hit character
	 * itself never matches, since it shares its own type.
	 */
	private boolean searchBackwardly(ArrayList<CxTextCodeInfo> textCodeStream, int from, int charIndex, HitTextSides4Fixedflow ret) {
		int subIndex = -1;		
		CxTextCodeInfo hitTextCode = textCodeStream.get(from);		
		
		int typeOfCenterChar = super.getCharType( hitTextCode.text.charAt(charIndex) );
		
		String text = null;

		for (int i = from, n = textCodeStream.size(); i < n; i++) {
			CxTextCodeInfo e = textCodeStream.get(i);
			if (e.text == null) continue;
			text = e.text;
			
			for (int j = (from == i) ? charIndex : 0; j < text.length(); j++) {
				char c = text.charAt(j);
				int type = super.getCharType(c);
				
				if (type != typeOfCenterChar) {
					subIndex = j;
					break;
				}
			}
			
			if (subIndex != -1) {
				ret.tail.textCode = textCodeStream.get(i);
				ret.tail.charIndex = subIndex;
				break;
			}	
		}
		
		return ret.tail.isCharIndexAvailable();
	}
	
	/**
	 * Runs the same scan in the other direction, from the hit character toward index 0, and sets
	 * the head on the first character of a different type. Success is whatever the head reports as
	 * an available index.
	 */
	private boolean searchForwardly(ArrayList<CxTextCodeInfo> textCodeStream, int from, int charIndex, HitTextSides4Fixedflow ret) {
		int subIndex = -1;		
		CxTextCodeInfo hitTextCode = textCodeStream.get(from);
		
		int typeOfCenterChar = super.getCharType( hitTextCode.text.charAt(charIndex) );		
		
		String text = null;		

		for (int i = from; i >= 0; i--) {
			CxTextCodeInfo e = textCodeStream.get(i);
			if (e.text == null) continue;
			
			text = e.text;			
			
			for (int j = (from == i) ? charIndex : text.length() - 1; j >= 0 ; j--) {
				char c = text.charAt(j);
				int type = super.getCharType(c);
				
				if (type != typeOfCenterChar) {
					subIndex = j;
					break;
				}
			}
			
			if (subIndex != -1) {
				ret.head.textCode = textCodeStream.get(i);
				ret.head.charIndex = subIndex;
				break;
			}	
		}
		
		return ret.head.isCharIndexAvailable();
	}
	
	/**
	 * The head sits on a boundary character. If the character after it, either in the same code or
	 * first in the next code, has a different type, the head moves onto it. Returns false when the
	 * head is not in the stream, the next code is empty, or the head is the last character of the
	 * stream.
	 */
	private boolean moveBackOneStepIfShould(ArrayList<CxTextCodeInfo> textCodeStream, HitTextCodeInfo head) {
		int index = textCodeStream.indexOf(head.textCode);
		
		if (index == -1) return false;
		
		int typeOfHitChar = getCharType(head.getChar());			
		
		if (head.textCode.size() - 1 > head.charIndex) {
			int type = getCharType(head.getPostChar());
			if (type == typeOfHitChar) {
				return true;
			}
			else {
				head.charIndex++;
				return true;
			}
		}
		
		if (index + 1 < textCodeStream.size()) {
			int nextTextCodeIndex = index + 1;
			if (textCodeStream.get(nextTextCodeIndex).size() <= 0) {
				ReaderLog.e(tag, "setText code 0 length!");
				return false;
			}
			
			int charValue = getCharInTextCode(textCodeStream, nextTextCodeIndex, 0);
			if (charValue == -1) {
				ReaderLog.e(tag, "program error in moveBackOneStepIfCan");
				return false;
			}
			
			int nextCharType = getCharType((char) charValue);
			if (nextCharType == typeOfHitChar) {
				return true;
			}
			else {
				head.textCode = textCodeStream.get(nextTextCodeIndex);
				head.charIndex = 0;
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Mirrors moveBackOneStepIfShould for the tail. The tail moves to the previous character,
	 * possibly the last character of the previous code, when that character's type differs from
	 * the tail's.
	 */
	private boolean moveForwardOneStepIfShould(ArrayList<CxTextCodeInfo> textCodeStream, HitTextCodeInfo tail) {
		int index = textCodeStream.indexOf(tail.textCode);
		
		if (index == -1) 
			return false;
		
		int hitCharType = getCharType(tail.getChar());
				
		if (tail.charIndex >= 1) {
			int type = getCharType(tail.getPreviousChar());
			if (type != hitCharType) {
				tail.charIndex--;
			}
			return true;
		}
		
		if (index - 1 >= 0) {
			int previousTextCode = index - 1;
			if (textCodeStream.get(previousTextCode).size() <= 0) {
				ReaderLog.e(tag, "setText code 0 length!");
				return false;
			}
			
			int charVal = getCharInTextCode(textCodeStream, previousTextCode, textCodeStream.get(previousTextCode).size() - 1);
			if (charVal == -1) return false; 
			int previousCharType = getCharType((char) charVal);
			if (previousCharType == hitCharType) {
				return true;
			}
			else {
				tail.textCode = textCodeStream.get(previousTextCode);
				tail.charIndex = tail.textCode.size() - 1;
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The char is returned as an int so that -1 can signal a null code.
	 */
	private int getCharInTextCode(ArrayList<CxTextCodeInfo> textCodeStream, int textCodeIndex, int charIndex) {
		CxTextCodeInfo textCode = textCodeStream.get(textCodeIndex);
		if (textCode == null)
			return -1;
		
		return textCode.text.charAt(charIndex);	
	}

}
