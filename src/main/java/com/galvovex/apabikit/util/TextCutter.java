/*
 * Takes the first line of a page that has non-blank text, trims spaces and tabs from both ends and
 * cuts it to a maximum length, recording flags about what was dropped at its tail. Lines end at \r
 * or \n, found by getOneLine. trim sets temporary flags that extractRequiredText copies into the
 * result flags. Every call overwrites the flags, so the query methods describe only the most
 * recent cut.
 */
package com.galvovex.apabikit.util;

/**
 * 本类用于从一页内截取出需要的那部分文本。
 *
 */
public class TextCutter {

	/**
	 * 截取文本。
	 * @param wholePageText 当前页面内的原始文本。
	 * @param limitMaxLength 新文本的最大长度。
	 * @return 截取后的文本：第一个非空行去除两侧空白后的内容，长度不超过limitMaxLength。
	 */
	public String getTextAfterCut(String wholePageText, int limitMaxLength){
		
		// Resetting first keeps flags from an earlier call out of this one; a null page returns ""
		// with every flag false.
		clearResults();

		if(wholePageText == null)return "";
		
		String beforeCut = extractRequiredText(wholePageText, limitMaxLength);
		if(beforeCut.length() > limitMaxLength){
			mIsTailCut = true;
			mIsDelimeterAtTailCutPoint = isDelimiter(beforeCut.charAt(limitMaxLength));
			return beforeCut.substring(0, limitMaxLength);
		}
		return beforeCut;
	}
	
	private void clearResults(){
		mIsTailBlankTouched = false;
		mIsTailCut = false;
		mIsDelimeterAtTailCutPoint = false;
	}
	
	/**
	 * 对最近一次调用getTextAfterCut()函数取出字符的尾部是否切除了空白字符。
	 * 空白字符：空格、水平制表符。
	 * @return true 删除了。false 无删除。
	 */
	public boolean isTailBlankDeleted(){
		return mIsTailBlankTouched;
	}
	
	/**
	 * 经过上次截取，文本末尾是否被删去了。
	 * @return true 是。false 否。
	 */
	public boolean isCut(){
		return mIsTailCut;
	}
	
	/**
	 * 被切取的文本的末尾处是否视为有分隔符。
	 * @return true 有分隔符。false 无分隔符。
	 */
	public boolean isDelimeterAtTailCutPoint(){
		return mIsDelimeterAtTailCutPoint;
	}

	private String extractRequiredText(String wholePageText, int limitMaxLength){

		int from = 0;
		while(from < wholePageText.length()){
			int ret = getOneLine(wholePageText, from);
			if(ret == GETLINECODE_INVALID_INPUT)return "";

			//已经到最后，没有更多的分隔符。
			if(ret == GETLINECODE_NO_DELIMETER){
				// In the last segment, which has no delimiter, "  hello  " with limit 3 is trimmed
				// to "hello" and cut to "hel", with isCut true.
				String rawReturn = wholePageText.substring(from);
				String trimmed = trim(rawReturn);
				if(trimmed.length() > limitMaxLength){		//取最后，但也超过。
					mIsTailCut = true;
					mIsDelimeterAtTailCutPoint = isDelimiter(trimmed.charAt(limitMaxLength));
					return trimmed.substring(0, limitMaxLength);
				}
				// Also reached after a skipped all-blank line, because that line set mIsTailCut.
				// The delimiter flag copied here is false, since this segment has no \r or \n
				// left.
				if(mIsTailCut){		//曾经剪切过，将被trim的各种分隔符信息取出来。
					mIsDelimeterAtTailCutPoint = mTempTailDelimiterTrimmed;
					mIsTailBlankTouched = mTempTailBlankTouched;
				}
				return trimmed;
			}

			//读到空行，跳过去。
			if(from == ret){
				from += 1;
				continue;
			}

			if(from < 0 || ret < 0){
				System.out.print(from);
			}

			String oneLine = wholePageText.substring(from, ret);

			// This is set before the blank check, so a skipped line of only spaces still leaves
			// the flag on for the line that is finally returned.
			mIsTailCut = true;		//该行后还有文本，视为已剪切。
			String trimmed = trim(oneLine);
			if(trimmed.length() == 0){
				from = ret + 1;
				continue;
			}

			//该行去除空白后仍超限制。
			if(trimmed.length() > limitMaxLength){
				mIsTailCut = true;
				mIsDelimeterAtTailCutPoint = isDelimiter(trimmed.charAt(limitMaxLength));
				return trimmed.substring(0, limitMaxLength);
			}

			// A line that fits ended at a delimiter: "ab\ncd" with limit 5 returns "ab", with both
			// isCut and isDelimeterAtTailCutPoint true.
			if(!mTempTailBlankTouched)		//末尾若没有空白，认为其后有分隔符。
				mIsDelimeterAtTailCutPoint = true;
			else{
				if(mTempTailDelimiterTrimmed)		//末尾处被trim走的字符是分隔符。
					mIsDelimeterAtTailCutPoint = true;
			}

			//未超限制。
			return trimmed;
		}
		return "";
	}

	/**
	 * 获取一行。
	 * @param wholeText 整体需要参考的文本。
	 * @param from 该行开始处在整体文本中的起始位置。
	 * @return 该行文本的结束位置（开区间端点）。如果没有直接到wholeText尾部，用GETLINECODE_NO_DELIMETER指示；如果参数非法，则返回GETLINECODE_INVALID_INPUT。
	 */
	private static int getOneLine(String wholeText, int from){
		// The loop's starting value of -1 doubles as the invalid-input code; a scan that finds no
		// \r or \n turns it into -2.
		if(from >= wholeText.length())return GETLINECODE_INVALID_INPUT;
		int rc = GETLINECODE_INVALID_INPUT;
		int size = wholeText.length();
		for(int i = from; i < size; i++){
			if(isDelimiter(wholeText.charAt(i))){
				rc = i;
				break;
			}
		}
		if(rc == -1){
			rc = GETLINECODE_NO_DELIMETER;
		}
		return rc;
	}

	private static boolean isDelimiter(char ch){
		return (ch == '\r' || ch == '\n');
	}

	/**
	 * 去除文本两侧的空白字符。
	 * @param oneLine 文本。
	 * @return 剩余文本，全为空白时返回空字符串。
	 */
	private String trim(String oneLine){
		mTempTailDelimiterTrimmed = false;
		mTempTailBlankTouched = false;

		int size = oneLine.length();

		if(size <= 0)return "";
		int from = -1;
		for(int i = 0; i < size; i++){
			if(!isBlank(oneLine.charAt(i))){
				from = i;
				break;
			}
		}
		if(from == -1)return "";

		int end = -1;
		for(int i = size - 1; i >= from; i--){
			if(!isBlank(oneLine.charAt(i))){
				end = i;
				break;
			}
		}

		if(end != -1 && end != size - 1)		//如果有效字符串后有空白字符。
			mTempTailBlankTouched = true;

		// This also sets mIsTailCut, so any trailing blank counts as a cut: "ab  " gives "ab" with
		// both the blank flag and the cut flag set.
		if(end != -1 && end != size - 1 && end >= from){	//尾部被剪掉了字符。
			mIsTailCut = true;
			mTempTailDelimiterTrimmed = isDelimiter(oneLine.charAt(end + 1));
		}

		if(end < from)return "";
		else return oneLine.substring(from, end + 1);
	}

	private static boolean isBlank(int ch){
		if(ch == ' ' || ch == '\t') return true;
		else return false;
	}

	//标识末尾是否删除了空白字符。
	private boolean mIsTailBlankTouched;

	//标识是否经过切割。
	private boolean mIsTailCut;

	//标识经过切割后，被切处后面紧跟着的字符是否是行分隔符。
	private boolean mIsDelimeterAtTailCutPoint;

	//标识最近一次trim时尾部被去除的第一个字符是否是分隔符。
	private boolean mTempTailDelimiterTrimmed;

	//标识最近一次trim时末尾是否含有空白符号。
	private boolean mTempTailBlankTouched;

	//标识从起始位置到文本末尾没有行分隔符。
	private static final int GETLINECODE_NO_DELIMETER = -2;

	//标识起始位置已超出文本范围。
	private static final int GETLINECODE_INVALID_INPUT = -1;
}
