/*
 * Reads a text file line by line through an 8192-byte buffer over a RandomAccessFile, splitting on
 * CR, LF or CRLF as encoded in the detected charset. openFile must succeed first: it detects the
 * charset and head length, picks the matching delimiter locator and seeks past the head.
 * readQualifiedLine and readNextLineData return decoded lines, and skipBlock jumps ahead and
 * realigns on the next line start. getCurrentOffset and getCurLineHeadPos turn buffer indexes back
 * into file offsets. All of them share mBuff, its two indexes, mLenOfDelimiter and mNextLine.
 */
package com.galvovex.apabi.domain.doc.txt.catalogcore;

import com.galvovex.apabi.domain.doc.txt.charset.ComplexFileEncodingGetter;
import com.galvovex.apabi.domain.doc.txt.charset.FileEncodingGetter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/*
 * 1、不能设置start，end两个成员变量为负。
 * 2、mLenOfDelimiter应该在程序逻辑中和start在同一位置被修改。
 * */
public class TXTBufferedFileReader {

	/**
	 * Byte range in mBuff of the last line read; it points into the buffer, so decode it before
	 * the next read moves or refills the data.
	 */
	private LineData mNextLine;
	
	/**
	 * Byte-length ceiling for readQualifiedLine; openFile replaces this default with 50 characters
	 * times the charset's maximum bytes per character.
	 */
	private int mLenUpboundOfQualifiedLine;
	
	
	private RandomAccessFile mFileReader; 
	
	private FileEncodingGetter mCharsetGetter;

	
	private String mCharsetName;
	
	private int mHeadLen;
	
	private long mFileLen;
	

	/**
	 * Buffer capacity; a line that fills the whole buffer without a delimiter is dropped.
	 */
	public final int mBuffSize;
	
	private byte[] mBuff;
	
	private final int mTypicalLineCharSize;
	
	/**
	 * A typical line in bytes; skipBlock shortens each jump by it and ignores shorter jumps.
	 */
	private int mLineTypicalByteSize;
	
	/**
	 * Count of bytes in mBuff that hold file data; the file pointer sits right after the last of
	 * them.
	 */
	private int mBuffValidLen;
	
	/**
	 * Index of the next unread byte in mBuff, kept between 0 and mBuffValidLen.
	 */
	private int mStartPosOfBuf;
	

	/**
	 * Byte length of the delimiter that ended the last line found, or 0 for a final line without
	 * one.
	 */
	private int mLenOfDelimiter;
	
	private DelimiterLocator mDelimiterLocator;
	
	/**
	 * Set once a read returns -1; from then on isFileEndReached returns true until openFile resets
	 * it.
	 */
	private boolean mIsNoMoreDataInFile;
	
	private static final int mMaxCharsForQualifedLine = 50;
	
	
	public TXTBufferedFileReader() {
		mBuffSize = 8192;
		mBuff = null;
		mTypicalLineCharSize = 80;
		mLineTypicalByteSize = 0;
		mNextLine = new LineData();
		mLenUpboundOfQualifiedLine = 100; // long enough for texts in ascii
		mFileReader = null;
		mCharsetGetter = new ComplexFileEncodingGetter();
		mCharsetName = null;
		mBuffValidLen = 0;
		mStartPosOfBuf = 0;
		mHeadLen = 0;
		mFileLen = 0;
		mLenOfDelimiter = 0;
		mDelimiterLocator = null;
		mIsNoMoreDataInFile = false;
	}
	
	public boolean openFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return false;
		}
		try {
			mFileLen = file.length();
			mCharsetName = mCharsetGetter.getFilecharset(file);
			System.out.println("charset is " + mCharsetName);
			mHeadLen = mCharsetGetter.getHeadLength();
			createDelimiterLocator();
			
			mFileReader = new RandomAccessFile(file, "r");
			// An empty file skips the seek, because seekTo would clamp to position -1 and fail.
			if (mFileLen > 0) {
				if (!this.seekTo(mHeadLen)) {
					return false;
				}
			}
			mBuff = new byte[this.mBuffSize];
			mBuffValidLen = 0;
			mStartPosOfBuf = 0;
			// The thresholds depend on the charset, so they are set only after detection.
			this.updateThresholdForQualifedLine(mMaxCharsForQualifedLine);
			mIsNoMoreDataInFile = false;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Loops past empty lines and lines longer than mLenUpboundOfQualifiedLine, and returns the
	 * first line within the limit, or null at file end. With 2 maximum bytes per character the
	 * limit is 100 bytes, so a 120-byte line is skipped.
	 */
	public String readQualifiedLine() {
		while (true) {
			if (this.isFileEndReached()) {
				return null;
			}
			this.readNextLine();
			if (!mNextLine.isValidLine()) {
				continue;
			}
			if (mNextLine.getLength() <= mLenUpboundOfQualifiedLine) {
				break;
			}
		}	
		return mNextLine.isValidLine() ? mNextLine.getString() : null;
	}
	
	/**
	 * The current offset lies just past the last line's delimiter, so the line and delimiter
	 * lengths are subtracted: a 10-byte line ended by CRLF, with the offset at 112, starts at 100.
	 */
	public long getCurLineHeadPos() {
		return this.getCurrentOffset() - mNextLine.getLength() - mLenOfDelimiter;
	}
	
	/**
	 * Saves the file pointer, reads the one byte at pos and seeks back, leaving the buffer and its
	 * offset arithmetic untouched. Returns the byte as 0 to 255, or -1 on failure.
	 */
	public int getCharOfPos(long pos) {
		int ret;
		long offsetCur = 0, offsetBk = 0;
		try {
			offsetBk = mFileReader.getFilePointer();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		this.seekTo(pos);
		try {
			ret = mFileReader.read();
		} catch (IOException e) {
			e.printStackTrace();
			this.restoreFilePointer(offsetBk);
			return -1;
		}
		this.restoreFilePointer(offsetBk);
		
		//test code below
		try {
			offsetCur = mFileReader.getFilePointer();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (offsetCur != offsetBk) {
			System.out.print("test code error.");
		}
		return ret;
	}

	/**
	 * Sets mNextLine to the next line's bytes without the delimiter and moves mStartPosOfBuf past
	 * the delimiter. If the buffered data has no delimiter, it compacts and refills once, then
	 * searches only the new bytes.
	 */
	private void readNextLine() {
		mNextLine.clear();
		long tmpOff;
		if (this.isFileEndReached()) {
			return;
		}
		if (this.noMoreDataInBuff()) {
			this.flushBuf();
			this.fillBuf();
		}
		int oldSearchLen;
		int delimeterPos;
		delimeterPos = this.findDelimiterFrom(mStartPosOfBuf);
		if (delimeterPos == -1) {/*buffer does not have a complete line*/
			// Unread bytes already scanned; fillBuf moves them to index 0, so the next search
			// starts at this count.
			oldSearchLen = this.getEndPosOfBuf() - mStartPosOfBuf;
			this.fillBuf();
			if ((delimeterPos = this.findDelimiterFrom(oldSearchLen < 0 ? 0 : oldSearchLen)) == -1) {
				// A full buffer with no delimiter means the line is longer than mBuffSize. The
				// line is dropped, mNextLine stays empty, and reading resumes with the bytes after
				// the buffered part.
				if (this.getEndPosOfBuf() - mStartPosOfBuf >= mBuffSize) {
					tmpOff = this.getCurrentOffset();
					System.out.println(tmpOff);
					System.out.println("too long a line,length is " + Long.toString(mBuffSize));

					this.flushBuf();
					this.fillBuf();
					return;
				}
				// No delimiter with room left in the buffer means fillBuf reached the file end, so
				// the remaining bytes form the final line.
				mNextLine.start = mStartPosOfBuf;
				mNextLine.end = mBuffValidLen;
				mStartPosOfBuf = mBuffValidLen;
				mLenOfDelimiter = 0;
				return;
			}
		}
		mNextLine.start = mStartPosOfBuf;
		// delimeterPos is the delimiter's last byte, so end excludes the delimiter: for "ab" then
		// CR LF at index 0, pos is 3, the delimiter length is 2 and end is 2.
		mNextLine.end = delimeterPos + 1 - mLenOfDelimiter; 
		mStartPosOfBuf = delimeterPos + 1;
	}
	
	/**
	 * Returns the next line of any length; an empty line also gives null, so callers use
	 * isFileEndReached to tell it from the file end.
	 */
	public String readNextLineData() {
		this.readNextLine();
		return mNextLine.isValidLine() ? mNextLine.getString() : null;
	}

		
	public boolean isFileEndReached() {
		return (mIsNoMoreDataInFile || (this.noMoreDataInBuff() && this.noMoreDataInFile()));
	}

	private int getEndPosOfBuf() {
		return mBuffValidLen;
	}
	
	private boolean noMoreDataInBuff() {
		return (mStartPosOfBuf >= this.getEndPosOfBuf());         
	}
	
	/**
	 * Data remains only while no read has hit end of file and the file pointer is below the file
	 * length; a failed pointer query counts as no data, so reading loops stop.
	 */
	private boolean noMoreDataInFile() {
		boolean result = true;
		try {
			if (!mIsNoMoreDataInFile && mFileReader.getFilePointer() < mFileLen) {
				result = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return true;
		}
		return result;
	}

	public void closeFile() {
		try {
			mFileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Byte length of the text in the file's charset, which matches file offsets; -1 if the charset
	 * name is not supported.
	 */
	public long computeLenOfString(String contentText) {
		int length;
		try {
			length = contentText.getBytes(mCharsetName).length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -1;
		}
		return length;
	}
	
	/**
	 * The file pointer sits after all mBuffValidLen buffered bytes, so the next unread byte is at
	 * pointer minus mBuffValidLen plus mStartPosOfBuf: pointer 16384, 8192 valid bytes and index
	 * 300 give 8492.
	 */
	public long getCurrentOffset() {
		long offset;
		try {
			offset = this.mFileReader.getFilePointer();
			offset = offset - this.mBuffValidLen + mStartPosOfBuf;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return offset;
	}
	
	public long getFileSize() {
		return mFileLen;
	}
	
	/**
	 * Discards the buffered data so the offset arithmetic matches the new file pointer; the next
	 * read refills from pos.
	 */
	public void setCurrentOffset(long pos) {
		mStartPosOfBuf = 0;
		mBuffValidLen = 0;
		this.seekTo(pos);
	}

	/**
	 * Moves ahead by the given bytes less one typical line, then to the start of the next line.
	 * With a typical size of 160, a request of 1000 advances 840 bytes and then past the next
	 * delimiter; a request under 160 does nothing.
	 */
	public void skipBlock(int bytes) {
		if (bytes < 0) {
			return;
		}
		if (this.isFileEndReached()) {
			return;
		}
		if (bytes < mLineTypicalByteSize) {
			return;
		}
		bytes -= mLineTypicalByteSize;
		int left = mBuffValidLen - mStartPosOfBuf;
		// The jump passes the buffered data: seek past the remainder in the file and refill the
		// buffer there.
		if (left < bytes) {
			mStartPosOfBuf = 0;
			mBuffValidLen = 0;
			bytes -= left;
			// With the indexes zeroed, getCurrentOffset returns the raw file pointer, which sits
			// just past the discarded data, so adding the remainder reaches the target.
			this.seekTo(this.getCurrentOffset() + bytes);
			this.fillBuf();
		} else {
			mStartPosOfBuf += bytes;
		}
		if (this.isFileEndReached()) {
			return;
		}
		if (this.noMoreDataInBuff()) {
			this.flushBuf();
			this.fillBuf();
		}
		int delimeterPos;
		int oldSearchLen = 0;
		// The jump usually lands mid-line, so the loop scans on to the next delimiter and starts
		// after it. oldSearchLen keeps bytes already scanned from being searched again after a
		// refill.
		while (this.isFileEndReached() == false) {
			delimeterPos = this.findDelimiterFrom(mStartPosOfBuf + oldSearchLen);
			if (delimeterPos == -1) {
				oldSearchLen = this.getEndPosOfBuf() - mStartPosOfBuf;
				// Unread bytes fill the whole buffer with no delimiter, so they are dropped to
				// give fillBuf room.
				if (oldSearchLen >= mBuffSize) {
					this.flushBuf();
					oldSearchLen = 0;
				}
				this.fillBuf();
				continue;
			}
			mStartPosOfBuf = delimeterPos + 1;
			break;
		}
	}
	
	/**
	 * Moves the unread bytes to the front of mBuff, then reads into the space after them; if the
	 * read returns -1, only the moved bytes stay valid. Needs the mBuff allocated by openFile.
	 */
	private void fillBuf() {
		if (this.isFileEndReached()) {
			return;
		}
		int moveSize = mBuffValidLen - mStartPosOfBuf;
		if (mStartPosOfBuf != 0 && moveSize > 0) {
			for (int i = 0; i < moveSize; ++i) {
				mBuff[i] = mBuff[mStartPosOfBuf + i];
			}
		}
		mBuffValidLen = moveSize;
		mStartPosOfBuf = 0;
		int endOfBuf = getEndPosOfBuf();
		int readed = readBuf(endOfBuf, mBuff.length - endOfBuf);
		mBuffValidLen = (readed == -1) ? moveSize : readed + moveSize;
	}
	
	private void flushBuf() {
		mStartPosOfBuf = 0;
		mBuffValidLen = 0;
	}

	private String convert2Unicode(byte[] data, int offset, int length) {
		String result;
		try {
			result = new String(data, offset, length, mCharsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
	
	/**
	 * Positions at or past the file length are clamped to the last byte; returns false only when
	 * the seek throws.
	 */
	private boolean seekTo(long pos) {
		try {
			if (pos >= mFileLen) {
				System.out.print("position seek out of file length,correct to file tail. excees file length ");
				System.out.println(pos - mFileLen);
				mFileReader.seek(mFileLen - 1);
			} else {
				mFileReader.seek(pos);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private void restoreFilePointer(long pos) {
		try {
			mFileReader.seek(pos);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private int findDelimiterFrom(int from) {
		return mDelimiterLocator.findDelimiterFrom(from);
	}
	
	/**
	 * Reads up to size bytes into mBuff at offset. Returns -1 once end of file has been seen, and
	 * sets that flag when the read itself returns -1. Returns 0 when getCurrentOffset is at or
	 * past the file length, or when the read throws.
	 */
	private int readBuf(int offset, int size) {
		if (this.mIsNoMoreDataInFile) {
			return -1;
		}
		int output;
		long curPos;
		try {
			curPos = this.getCurrentOffset();
			if (curPos >= mFileLen) {
				return 0;
			}
			if (curPos + size > mFileLen) {
				if (mIsNoMoreDataInFile) {
					System.out.println("read exceeds file tail!");
				}
				System.out.println(this.getCurrentOffset());
			}
			output = mFileReader.read(this.mBuff, offset, size);
			if (output == -1) {
				this.mIsNoMoreDataInFile = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		return output;
	}
	
	/**
	 * With 2 maximum bytes per character, a qualified line may have 100 bytes and a typical line
	 * counts as 160.
	 */
	private void updateThresholdForQualifedLine(int maxChars4Line) {
		int maxBytesPerChar = mCharsetGetter.getMaxBytesPerChar();
		mLenUpboundOfQualifiedLine = maxChars4Line * maxBytesPerChar;
		mLineTypicalByteSize = maxBytesPerChar * mTypicalLineCharSize;
	}
	
    /**
     * Searches mBuff's valid data from index from for the next line delimiter. Returns the index
     * of its last byte and sets mLenOfDelimiter, or returns -1 if there is none.
     */
    abstract class DelimiterLocator{
    	abstract int findDelimiterFrom(int from);
    }   
    
    class DelimiterLocator4OtherFormats extends DelimiterLocator {
    	private boolean isDelimiter(byte b) {
    		return (b == 0x0D || b == 0x0A);
    	}
		@Override
		int findDelimiterFrom(int from) {
			int pos = from;
			while (pos < mBuffValidLen) {
				if (this.isDelimiter(mBuff[pos])) {
					if (mBuff[pos] == 0x0D) {
						if (pos + 1 < mBuffValidLen) {
							if (mBuff[pos + 1] == 0x0A) {
								mLenOfDelimiter = 2;
								return pos + 1;
							}
						}
					}
					mLenOfDelimiter = 1;
					return pos;
				}
				++pos;
			}
			return -1;
		}
    }
    
    /**
     * Big-endian UTF-16: code units 00 0D and 00 0A, with 00 0D 00 0A as one 4-byte delimiter. For
     * 00 41 00 0D 00 0A searched from 0, it returns 5 with length 4.
     */
    class UnicodeBigEndianDelimiterLocator extends DelimiterLocator {
    	@Override
    	int findDelimiterFrom(int from) {
    		// Steps two bytes, so from must fall on a code unit; a CR or LF starts a delimiter.
    		int pos = from;
    		while (pos < mBuffValidLen) {
    			if (mBuff[pos] == 0x00 &&
    					mBuff[pos + 1] == 0x0D) {
    				if (pos + 3 < mBuffValidLen &&
    						mBuff[pos + 2] == 0x00 &&
    						mBuff[pos + 3] == 0x0A) {
    					mLenOfDelimiter = 4;
    					return pos + 3;
    				}
    		        mLenOfDelimiter = 2;
    		        return pos + 1;
    			}
    			if (mBuff[pos] == 0x00 &&
    					mBuff[pos + 1] == 0x0A) {
    		        mLenOfDelimiter = 2;
    		        return pos + 1;
    			}
    			pos += 2;
    		}
    		return -1;
    	}
    }

    /**
     * Little-endian counterpart: 0D 00 and 0A 00, with 0D 00 0A 00 as one 4-byte delimiter.
     */
    class UnicodeDelimiterLocator extends DelimiterLocator {
    	@Override
    	int findDelimiterFrom(int from) {
    		int pos = from;
    		while (pos < mBuffValidLen) {
    			if (mBuff[pos] == 0x0D 
    			&& mBuff[pos + 1] == 0x00) {
    				if (pos + 3 < mBuffValidLen &&
    					mBuff[pos + 2] == 0x0A &&
    					mBuff[pos + 3] == 0x00) { // \r\n
    					mLenOfDelimiter = 4;
    					return pos + 3;
    				}
    		        mLenOfDelimiter = 2;
    		        return pos + 1;
    			}
    			if (mBuff[pos] == 0x0A 
    			&& mBuff[pos + 1] == 0x00) {
    		        mLenOfDelimiter = 2;
    		        return pos + 1;
    			}
    			pos += 2;
    		}
    		return -1;
    	}
    }
    
    /**
     * Reads the getter's endianness flags, so it must run after getFilecharset.
     */
    private void createDelimiterLocator() {
    	if (mCharsetGetter.isUnicodeBigEndian()) {
    		this.mDelimiterLocator = new UnicodeBigEndianDelimiterLocator();
    	} else if (mCharsetGetter.isUnicodeSmallEndian()) {
    		this.mDelimiterLocator = new UnicodeDelimiterLocator();
    	} else {
    		this.mDelimiterLocator = new DelimiterLocator4OtherFormats();
    	}
    }
    
    /**
     * Half-open range [start, end) in mBuff; a line is valid only when the range is non-empty.
     */
    private class LineData {
    	int start;
    	int end;
    	
    	LineData() {
    		this.clear();
    	}
    	
    	void clear() {
    		end = start = 0;
    	}
    	
    	boolean isValidLine() {
    		return (start < end);
    	}
    	
    	int getLength() {
    		return end - start;
    	}
    	
    	/**
    	 * Decodes with the file charset; null if that charset name is unsupported.
    	 */
    	String getString() {
    		return convert2Unicode(mBuff, start, end - start);
    	}
    }
}
