/*
 * Lays out one block of TXT text from a start offset inside a page box with the layout processor,
 * keeps the per-character and per-line results, and turns character ranges of that layout into
 * highlight rectangles. getEndPosWhenStartedWith must run first, because it fills mCharInfoList,
 * mLineInfoList and mContentSize, which every lookup below reads. setMargins should come before
 * updateViewBox, which reads the margins when called. Each highlight range is cut into one piece
 * per line, and each piece becomes a Rect built from glyph x positions and line metrics, shifted
 * by the left and top margins.
 */
package com.galvovex.apabi.reader.view.txt;

import android.graphics.Rect;
import android.util.Log;

import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.internal.CEBXTextRendererWrapper;
import com.galvovex.mercury.MpBox;
import com.galvovex.mercury.MpCharInfo;
import com.galvovex.mercury.MpLineInfo;
import com.galvovex.mercury.SimpleBlockLayoutEnumeratorWrapper;
import com.galvovex.mercury.SimpleBlockProcessorWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻页（段落定位）时，去计算视口的内容高亮时使用。
 */

public class TXTViewSpotsGetter {
	/**
	 * Margins in view pixels: subtracted from the view size in updateViewBox and added back to
	 * rectangle coordinates in getLineBox.
	 */
	private int mLeftMargin = 0;
	private int mTopMargin = 0;
	private int mRightMargin = 0;
	private int mBottomMargin = 0;

	private int mPageBoxWidth;
	private int mPageBoxHeight;

	/**
	 * Filled only by getEndPosWhenStartedWith; a line's nStartPos and getEndPos are used directly
	 * as indices into mCharInfoList.
	 */
	List<MpLineInfo> mLineInfoList = new ArrayList<MpLineInfo>();
	List<MpCharInfo> mCharInfoList = new ArrayList<MpCharInfo>();

	private boolean mDebug = false;
	private Size mContentSize = null;
	CEBXTextRendererWrapper mTextRenderWrapper;
	SimpleBlockProcessorWrapper mProcessorWrapper;
	TXTFileReader mFileReader;
	/**
	 * The constructor's fontsize, used as a fallback glyph width and as the largest accepted gap
	 * between neighbouring characters.
	 */
	private final int mFontWidth;

	public TXTViewSpotsGetter(TXTFileReader mFileReader,
			CEBXTextRendererWrapper mTextRenderWrapper,
			SimpleBlockProcessorWrapper mProcessorWrapper, int fontsize) {
		this.mTextRenderWrapper = mTextRenderWrapper;
		this.mProcessorWrapper = mProcessorWrapper;
		this.mFileReader = mFileReader;
		this.mFontWidth = fontsize;
	}

	public void setMargins(int left, int top, int right, int bottom) {
		mLeftMargin = left;
		mTopMargin = top;
		mRightMargin = right;
		mBottomMargin = bottom;
	}

	/**
	 * Reads the margins at call time; for example, a view 1080 wide with margins 40 and 40 gives a
	 * box width of 1000.
	 */
	public void updateViewBox(int viewWidth, int viewHeight) {
		mPageBoxWidth = viewWidth - (mLeftMargin + mRightMargin);
		mPageBoxHeight = viewHeight - (mTopMargin + mBottomMargin);
	}

	/**
	 * Returns the offset just past the last character that fits in the page box, and replaces both
	 * lists with this page's layout.
	 */
	public long getEndPosWhenStartedWith(long startOffset) {
		mCharInfoList.clear();
		mLineInfoList.clear();

		final boolean newParaFlag = mFileReader
				.isNewParagraph(startOffset - 1);
		mFileReader.setCurrentOffset(startOffset);
		final String contentText = mFileReader.readNextBlockData();
		// With no block to read, the start offset is returned unchanged and both lists stay empty.
		if (contentText == null)
			return startOffset;

		long usedCharCount; // don't use int
		long usedByteCout;
		long resultOffset;

		MpBox pageBox = new MpBox();
		pageBox.X0 = 0;
		pageBox.Y0 = 0;
		pageBox.X1 = mPageBoxWidth;
		pageBox.Y1 = mPageBoxHeight;

		mContentSize = new Size(mPageBoxWidth, mPageBoxHeight);

		mProcessorWrapper.SetBoundingBox(pageBox);
		mProcessorWrapper.ProcessTextEx(contentText, newParaFlag,
				false);

		SimpleBlockLayoutEnumeratorWrapper enumResult = mProcessorWrapper
				.GetLayoutEnumerator();
		enumResult.BeginEnum();

		long nProcessCount = enumResult.GetCharCount();
		/**
		 * 注释： 这里最大可能是 contentText.length() == nProcessCount，但是 存在
		 * contentText.length()>nProcessCount的情形，奇怪。 添加这个校正实际上可以注释掉，但是更加安全。
		 */
		if (nProcessCount > contentText.length()) {
			// The clamp keeps the substring below from running past the block.
			usedCharCount = contentText.length();
		} else {
			usedCharCount = nProcessCount;
		}
		// TODO 严格来说，结尾的字符可能太宽导致溢出，这里舍入误差不用管，简单而已。

		usedByteCout = mFileReader.computeLenOfString(contentText.substring(0,
				(int) usedCharCount));
		// computeLenOfString turns the consumed character prefix into the unit of file offsets;
		// the sum is then capped at the file size.
		resultOffset = startOffset + usedByteCout;
		if (resultOffset > mFileReader.getFileSize()) {
			resultOffset = mFileReader.getFileSize();
		}

		// The enumerator is rewound before each pass; the character pass and the line pass each
		// start from the beginning.
		enumResult.BeginEnum();
		long charCount = enumResult.GetCharCount();
		for (long k = 0; k < charCount; k++) {
			// The cursor is moved before each read, so the first call lands on the first
			// character.
			enumResult.MoveToNextChar();

			MpCharInfo charInfo = new MpCharInfo();
			enumResult.GetCurrentChar(charInfo);
			mCharInfoList.add(charInfo);
		}

		enumResult.BeginEnum();
		boolean bLineEnd = enumResult.MoveToNextLine();
		while (bLineEnd) {
			MpLineInfo lineInfo = new MpLineInfo();
			enumResult.GetCurrentLine(lineInfo);
			mLineInfoList.add(lineInfo);
			bLineEnd = enumResult.MoveToNextLine();
		}
		// EndEnum is called once, after both passes.
		enumResult.EndEnum();

		return resultOffset;
	}

	/**
	 * A half-open range [start, end) of character indices into the current layout.
	 */
	public static final class KeyRange {
		int start;
		int end; // exclusive

		public KeyRange() {
		}

		public KeyRange(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int getLength() {
			return end - start;
		}

		public boolean isValid() {
			return start < end;
		}

		@Override
		public String toString() {
			return "start " + Integer.toString(start) + " , end(exclusive) "
					+ Integer.toString(end);
		}
	}

	/**
	 * Returns one rectangle list per input range, in the same order; a list is empty when its
	 * range can't be mapped.
	 */
	public ArrayList<ArrayList<Rect>> getHighlightRects(
			ArrayList<KeyRange> positions) {
		ArrayList<ArrayList<Rect>> ret = new ArrayList<ArrayList<Rect>>();
		for (KeyRange e : positions) {
			ArrayList<Rect> rects = getRects4OneResult(e);
			ret.add(rects);
		}
		return ret;
	}

	/**
	 * Stops at the first piece that falls outside its own line and returns the rectangles gathered
	 * so far; getLineBox takes an inclusive end, hence end - 1.
	 */
	private ArrayList<Rect> getRects4OneResult(KeyRange keyRange) {

		ArrayList<Rect> ret = new ArrayList<Rect>();
		ArrayList<PartKeyInfo> partKeyInfos = getParKeyInfo(keyRange);

		for (PartKeyInfo e : partKeyInfos) {

			MpLineInfo lineInfo = e.lineInfo;
			// An invalid piece is only logged; processing goes on.
			if (!e.partRange.isValid())
				Log.e(tag, "range invalid,in getRects4OneResult");
			if (!checkInRange(e.lineInfo, e.partRange))
				return ret;
			Rect rct = getLineBox(lineInfo, e.partRange.start,
					e.partRange.end - 1);
			// Null means the piece has no visible character, for example only spaces.
			if (rct != null) {
				ret.add(rct);
			}
		}

		if (mDebug) {
			debugPartInfo(keyRange, partKeyInfos);
		}
		return ret;
	}

	private void debugPartInfo(KeyRange keyRange,
			ArrayList<PartKeyInfo> partKeyInfos) {
		Log.i(tag, "key range : " + keyRange.toString());
		int index = 0;
		for (PartKeyInfo e : partKeyInfos) {
			index++;
			Log.i(Integer.toString(index), e.partRange.toString());
		}
	}

	private boolean checkInRange(MpLineInfo lineInfo, KeyRange keyRange) {

		if (keyRange.start >= lineInfo.nStartPos
				&& keyRange.end <= lineInfo.getEndPos())
			return true;
		else {
			Log.e(tag, "error detected by checkInRange");
			return false;

		}
	}

	private static final String tag = "TXTViewSpotsGetter";

	private static class PartKeyInfo {
		MpLineInfo lineInfo;
		KeyRange partRange;
	}

	/**
	 * 按照行信息，切割 keyrange
	 * 
	 * @param keyRange
	 */
	private ArrayList<PartKeyInfo> getParKeyInfo(KeyRange keyRange) {
		// The head of the range must fall inside some line; otherwise an empty list is returned.
		ArrayList<PartKeyInfo> ret = new ArrayList<PartKeyInfo>();

		// note 尾部oversize，回退到最后一个字符，首部一定不能oversize
		CharPosInLine headPos = findCharPosInLine(keyRange.start, 0);
		if (headPos == null) {

			Log.e(tag, "program error 1");
			return ret;
		}

		// The tail is looked up by the last included character, end - 1.
		CharPosInLine tailPos = findCharPosInLine(keyRange.end - 1, 0);
		if (tailPos == null) {
			// A tail beyond the laid-out text is clamped to the last line, but only when end is
			// past that line's end.
			int lastLineNo = mLineInfoList.size() - 1;
			MpLineInfo lastLineInfo = mLineInfoList.get(lastLineNo);
			if (keyRange.end <= lastLineInfo.getEndPos()) {

				Log.e(tag, "program error 2");
				return ret;
			}
			tailPos = new CharPosInLine();
			tailPos.lineNo = mLineInfoList.size() - 1;
			tailPos.order = lastLineInfo.getEndPos() - 1;
		}

		// The range spans several lines and is walked line by line, subtracting each line's
		// capacity from what remains.
		if ((tailPos.lineNo - headPos.lineNo) != 0) {

			int remains = keyRange.getLength();

			for (int lineNo = headPos.lineNo; lineNo <= tailPos.lineNo; lineNo++) {
				MpLineInfo lineInfo = mLineInfoList.get(lineNo);
				boolean isHeadLine = (lineNo == headPos.lineNo);
				int canOccupiedMaxThisLine;
				if (isHeadLine) {
					canOccupiedMaxThisLine = lineInfo.getEndPos()
							- lineInfo.nStartPos - headPos.order;
				} else {
					canOccupiedMaxThisLine = lineInfo.nCharCount;
				}

				if (canOccupiedMaxThisLine < 0) {
					ReaderLog.e(tag, "program error 3");
					return ret;
				}

				PartKeyInfo p = new PartKeyInfo();
				p.lineInfo = lineInfo;
				ret.add(p);

				if (remains <= canOccupiedMaxThisLine) {
					p.partRange = new KeyRange(lineInfo.nStartPos, keyRange.end);
					return ret;
				} else {
					remains = remains - canOccupiedMaxThisLine;
					// The head piece starts at the head character's absolute index, later pieces
					// at their line start; both run to the line end.
					p.partRange = new KeyRange(isHeadLine ? headPos.order
							+ mLineInfoList.get(headPos.lineNo).nStartPos
							: lineInfo.nStartPos, lineInfo.getEndPos());
				}
			}
			// @note 理论上不应该到这里了
			return ret;
		} else {
			PartKeyInfo p = new PartKeyInfo();
			MpLineInfo lineInfo = mLineInfoList.get(headPos.lineNo);
			p.lineInfo = lineInfo;
			// Single-line case: the end is clamped to the line end.
			p.partRange = new KeyRange(keyRange.start, Math.min(keyRange.end,
					lineInfo.getEndPos()));
			if (!checkInRange(p.lineInfo, p.partRange)) {
				Log.e(tag, "check failed.");
				return ret;
			}
			ret.add(p);
			return ret;
		}
	}

	/**
	 * lineNo indexes mLineInfoList; order is the character's distance from that line's start.
	 */
	private static class CharPosInLine {
		int lineNo;
		int order;
	}

	/**
	 * Linear scan from startLine; returns the first line whose half-open span holds charPos, or
	 * null if none does.
	 */
	private CharPosInLine findCharPosInLine(int charPos, int startLine) {

		int numOfLines = mLineInfoList.size();
		for (int lineNo = startLine; lineNo < numOfLines; lineNo++) {
			MpLineInfo info = mLineInfoList.get(lineNo);

			if ((info.nStartPos <= charPos) && (charPos < info.getEndPos())) {
				CharPosInLine ret = new CharPosInLine();
				ret.lineNo = lineNo;
				ret.order = charPos - info.nStartPos;
				// Only logs when the span from getEndPos disagrees with nStartPos + nCharCount;
				// the result is still returned.
				if (ret.order < 0 || ret.order >= info.nCharCount
						|| charPos < info.nStartPos
						|| charPos >= (info.nStartPos + info.nCharCount)) {
					Log.e(tag, "calculation error");
				}
				return ret;
			}
		}
		return null;
	}

	/**
	 * Left edge comes from the first visible character at or after nStartPos, right edge from
	 * getRightPosOfChar(nEndPos); null when that visible character lies past nEndPos.
	 */
	Rect getLineBox(MpLineInfo lineInfo, int nStartPos, int nEndPos) {
		int nearestVisibleCharBackwardOnSameLine = getNearestVisibleCharBackwardOnSameLine(nStartPos);
		if (nearestVisibleCharBackwardOnSameLine != -1
				&& nearestVisibleCharBackwardOnSameLine <= nEndPos) {
			// here note that we don't use dYExtendedDescent
			int nTop = (int) (lineInfo.dYStart - lineInfo.dMaxAscent + mTopMargin);
			int nBottom = (int) (lineInfo.dYStart - lineInfo.dMaxDescent + mTopMargin);
			int nLeft = (int) (mLeftMargin + mCharInfoList
					.get(nearestVisibleCharBackwardOnSameLine).x);
			int nRight = getRightPosOfChar(nEndPos) + mLeftMargin;
			// Shrinks tall boxes: over 16 pixels loses 2 on each side (20 becomes 16), 8 to 16
			// loses 1, under 8 is kept.
			if (nBottom - nTop > 16) {
				nTop = nTop + 2;
				nBottom = nBottom - 2;
			} else if (nBottom - nTop >= 8) {
				nTop = nTop + 1;
				nBottom = nBottom - 1;
			}
			Rect rcLineBox = new Rect(nLeft, nTop, nRight, nBottom);

			return rcLineBox;
		} else {
			return null;
		}
	}

	/**
	 * Right edge comes from the next character's x when it is visible and passes
	 * isNextCharPosInfoCorrect, else from x plus mFontWidth capped at the content width; 0 when no
	 * visible character is found. The result excludes the left margin.
	 */
	public int getRightPosOfChar(int charIndex) {
		int nearestVisibleCharForwardlyOnSameLine = getNearestVisibleCharForwardlyOnSameLine(charIndex);
		if (nearestVisibleCharForwardlyOnSameLine == -1) {
			return 0;
		}

		int left = (int) mCharInfoList.get(nearestVisibleCharForwardlyOnSameLine).x;
		int indexOfNext = nearestVisibleCharForwardlyOnSameLine + 1;
		if (isCharIndexInRange(indexOfNext) && isCharVisible(indexOfNext)) {
			MpCharInfo nextCharInfo = mCharInfoList.get(indexOfNext);
			if (isNextCharPosInfoCorrect(
					mCharInfoList.get(nearestVisibleCharForwardlyOnSameLine),
					nextCharInfo)) {
				return (int) nextCharInfo.x;
			}
		}

		// Example: left 980 and font width 32 give 1012, which a content width of 1000 caps at
		// 1000.
		int unRefinedRight = mFontWidth + left;
		if (mContentSize != null) {
			int rightBound = mContentSize.width;

			return unRefinedRight > rightBound ? rightBound : unRefinedRight;
		} else {
			return unRefinedRight;
		}
	}

	/**
	 * 获得同一行中，指定字符 或者 指定字符位置之前离它最近的字符，最近的可见字符的索引。如果找不到，返回-1
	 */
	public int getNearestVisibleCharForwardlyOnSameLine(int index) {
		// A visible index is returned as is; otherwise the scan goes down to the start of its
		// line.
		if (isCharVisible(index))
			return index;

		// so, current char is invisible

		int lineIndex = getLineContainingChar(index);
		if (lineIndex == -1)
			return -1;

		MpLineInfo lineInfo = mLineInfoList.get(lineIndex);
		if (lineInfo == null) {
			ReaderLog.e(tag,
					"program error, getNearestVisibleCharBackwardOnSameLine");
			return -1;
		}

		for (int i = index; i >= lineInfo.nStartPos; --i) {
			if (mCharInfoList.get(i).bVisible) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 获得同一行中，指定字符 或者 指定字符位置之后离它最近的字符，最近的可见字符的索引。如果找不到，返回-1
	 */
	public int getNearestVisibleCharBackwardOnSameLine(int index) {
		// A visible index is returned as is; otherwise the scan goes up to the end of its line,
		// exclusive.
		if (isCharVisible(index))
			return index;

		// so, current char is invisible

		int lineIndex = getLineContainingChar(index);
		if (lineIndex == -1)
			return -1;

		MpLineInfo lineInfo = mLineInfoList.get(lineIndex);
		if (lineInfo == null) {
			ReaderLog.e(tag,
					"program error, getNearestVisibleCharBackwardOnSameLine");
			return -1;
		}

		int n = lineInfo.nStartPos + lineInfo.nCharCount;
		for (int i = index; i < n; ++i) {
			if (mCharInfoList.get(i).bVisible) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Binary search that relies on lines being sorted by nStartPos and not overlapping; -1 when no
	 * line holds the index.
	 */
	public int getLineContainingChar(int charIndex) {
		int low = 0;
		int high = mLineInfoList.size() - 1;

		while (low <= high) {
			int mid = (low + high) >> 1;
			MpLineInfo lineInfo = mLineInfoList.get(mid);
			if (lineInfo.nStartPos <= charIndex
					&& charIndex < lineInfo.getEndPos()) {
				return mid;
			} else if (lineInfo.nStartPos < charIndex) {
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}
		return -1;
	}

	private boolean isCharIndexInRange(int index) {
		return index >= 0 && index < mCharInfoList.size();
	}

	private boolean isCharVisible(int index) {
		// 空格可能是不可见的
		return mCharInfoList.get(index).bVisible;
	}

	/**
	 * Accepts the next character only on the same truncated y and with an x gap in (0,
	 * mFontWidth]; with width 32, x 100 then 150 is rejected.
	 */
	private boolean isNextCharPosInfoCorrect(MpCharInfo curCharInfo,
			MpCharInfo nextCharInfo) {

		int yOffset = (int) curCharInfo.y - (int) nextCharInfo.y;
		if (yOffset != 0) {
			return false;
		} else {
			int curX = (int) curCharInfo.x;
			int nextX = (int) nextCharInfo.x;
			int offset = nextX - curX;
			if (offset <= 0 || offset > mFontWidth) {
				return false;
			} else {
				return true;
			}
		}
	}
}
