package com.galvovex.apabi.domain.doc.txt.fileread;

import com.galvovex.apabi.domain.doc.txt.CommonTXTFileReader;
import com.galvovex.apabi.domain.doc.txt.charset.ComplexFileEncodingGetter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Reads a text file in blocks of chars. All offsets are byte offsets in the file; the byte order
 * mark lies before getFileStartPos. The charset is detected on open. Both the app and the SDK read
 * TXT files through this class.
 */
public class TXTFileReader implements CommonTXTFileReader,
		com.galvovex.apabikit.domain.doc.txt.CommonTXTFileReader {

	private static final int DEFAULT_BLOCK_SIZE = 8192;
	private static final int DEFAULT_TINY_BLOCK_SIZE = 256;

	private RandomAccessFile mFile = null;
	private Charset mCharset = null;
	private int mMaxBytesPerChar = 2;
	/**
	 * Bytes of one code unit: 2 for UTF-16, else 1. Line feeds are looked for unit by unit.
	 */
	private int mUnitSize = 1;
	private boolean mBigEndian = false;
	private long mFileStartPos = 0;
	private long mFileSize = 0;
	/**
	 * Forward reads stop before this offset: the file size unless a subclass narrows it.
	 */
	protected long mHighBound = 0;
	private long mCurrentOffset = 0;
	/**
	 * Chars per block and per tiny block.
	 */
	private int mBlockSize = DEFAULT_BLOCK_SIZE;
	private int mTinyBlockSize = DEFAULT_TINY_BLOCK_SIZE;

	@Override
	public boolean openFile(String pathname) {
		return openFile(pathname, null);
	}

	/**
	 * @param encode charset to read with; null or empty uses the detected one
	 */
	@Override
	public boolean openFile(String filepath, String encode) {
		closeFile();
		File file = new File(filepath);
		if (!file.isFile()) {
			return false;
		}
		try {
			ComplexFileEncodingGetter getter = new ComplexFileEncodingGetter();
			String charset = getter.getFilecharset(file);
			mFileStartPos = getter.getHeadLength();
			mCharset = Charset.forName(encode == null || encode.length() == 0 ? charset : encode);
			mMaxBytesPerChar = (int) Math.ceil(mCharset.newEncoder().maxBytesPerChar());
			mUnitSize = mCharset.name().startsWith("UTF-16") ? 2 : 1;
			mBigEndian = mCharset.name().equals("UTF-16BE");
			mFile = new RandomAccessFile(file, "r");
			mFileSize = file.length();
			mHighBound = mFileSize;
			mCurrentOffset = mFileStartPos;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void closeFile() {
		if (mFile == null) {
			return;
		}
		try {
			mFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mFile = null;
	}

	@Override
	public long getFileStartPos() {
		return mFileStartPos;
	}

	@Override
	public long getFileSize() {
		return mFileSize;
	}

	@Override
	public long getCurrentOffset() {
		return mCurrentOffset;
	}

	/**
	 * Clamped into [file start, file size].
	 */
	@Override
	public void setCurrentOffset(long offset) {
		mCurrentOffset = Math.min(Math.max(offset, mFileStartPos), mFileSize);
	}

	@Override
	public boolean isFileEndReached() {
		return mCurrentOffset >= mHighBound;
	}

	/**
	 * Raw bytes from offset, without moving the current offset.
	 *
	 * @return the number of bytes read, 0 at the end or on an error
	 */
	@Override
	public int getBytes(byte[] pDest, long offset, int length) {
		if (mFile == null || offset < 0) {
			return 0;
		}
		int total = 0;
		try {
			mFile.seek(offset);
			int n;
			while (total < length && (n = mFile.read(pDest, total, length - total)) > 0) {
				total += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return total;
	}

	/**
	 * Number of chars that bytedata[_dataStart, _dataEnd) decodes to.
	 */
	@Override
	public int computeLenOfBytes(byte[] bytedata, int _dataStart, int _dataEnd) {
		return new String(bytedata, _dataStart, _dataEnd - _dataStart, mCharset).length();
	}

	/**
	 * Number of bytes str takes in the file.
	 */
	@Override
	public long computeLenOfString(String str) {
		return str.getBytes(mCharset).length;
	}

	/**
	 * Up to one block of chars from the current offset, which moves past them. "" at the end,
	 * null if no file is open.
	 */
	@Override
	public String readNextBlockData() {
		return readForward(mBlockSize);
	}

	/**
	 * Like readNextBlockData with the tiny block size, enough to finish the lines after a page end.
	 */
	@Override
	public String readNextTinyBlockData() {
		return readForward(mTinyBlockSize);
	}

	/**
	 * The text of up to one block before the current offset, which moves to its start. The block
	 * starts after the first line feed in its first half, so it opens a paragraph and still holds
	 * half a block; without one it starts on a char boundary.
	 */
	@Override
	public String readPrevBlockData() {
		if (mFile == null) {
			return null;
		}
		long end = mCurrentOffset;
		long start = alignToUnit(Math.max(mFileStartPos, end - (long) mBlockSize * mMaxBytesPerChar));
		if (start > mFileStartPos) {
			byte[] buf = new byte[(int) (end - start)];
			int lineStart = findLineStart(buf, getBytes(buf, start, buf.length) / 2, false);
			start = lineStart >= 0 ? start + lineStart : toCharStart(start);
		}
		byte[] text = new byte[(int) (end - start)];
		int len = getBytes(text, start, text.length);
		mCurrentOffset = start;
		return new String(text, 0, len, mCharset);
	}

	/**
	 * True when the char ending at byte curPos is a line break, or curPos lies before the text.
	 */
	@Override
	public boolean isNewParagraph(long curPos) {
		long unitStart = curPos - mUnitSize + 1;
		if (unitStart < mFileStartPos) {
			return true;
		}
		byte[] unit = new byte[mUnitSize];
		if (getBytes(unit, unitStart, mUnitSize) < mUnitSize) {
			return false;
		}
		return isUnit(unit, 0, '\n') || isUnit(unit, 0, '\r');
	}

	/**
	 * Sets how many chars readNextBlockData and readPrevBlockData return, or with isTinyBlock
	 * readNextTinyBlockData. Without force the size only grows, so a reader shared by several
	 * views keeps room for the largest page.
	 */
	public boolean updateBlockSize(int charCount, boolean isTinyBlock, boolean force) {
		if (charCount <= 0) {
			return false;
		}
		if (isTinyBlock) {
			mTinyBlockSize = force ? charCount : Math.max(mTinyBlockSize, charCount);
		} else {
			mBlockSize = force ? charCount : Math.max(mBlockSize, charCount);
		}
		return true;
	}

	/**
	 * Moves pos to the start of its line when that lies within one block before it, else to a char
	 * boundary, so a page laid out from there begins as it would when read from the file start.
	 */
	public long getCorrectedOffset(long pos) {
		if (pos <= mFileStartPos || pos >= mFileSize) {
			return Math.min(Math.max(pos, mFileStartPos), mFileSize);
		}
		pos = alignToUnit(pos);
		long from = alignToUnit(Math.max(mFileStartPos, pos - (long) mBlockSize * mMaxBytesPerChar));
		byte[] buf = new byte[(int) (pos - from)];
		int lineStart = findLineStart(buf, getBytes(buf, from, buf.length), true);
		if (lineStart >= 0) {
			return from + lineStart;
		}
		return from == mFileStartPos ? from : toCharStart(pos);
	}

	private String readForward(int chars) {
		if (mFile == null) {
			return null;
		}
		long end = Math.min(mHighBound, mCurrentOffset + (long) chars * mMaxBytesPerChar);
		if (end <= mCurrentOffset) {
			return "";
		}
		byte[] buf = new byte[(int) (end - mCurrentOffset)];
		int len = getBytes(buf, mCurrentOffset, buf.length);
		ByteBuffer in = ByteBuffer.wrap(buf, 0, len);
		CharBuffer out = CharBuffer.allocate(chars);
		CharsetDecoder decoder = mCharset.newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		// Short of the end, a char cut by the end of the buffer stays unread for the next block.
		decoder.decode(in, out, mCurrentOffset + len >= mHighBound);
		mCurrentOffset += in.position();
		out.flip();
		return out.toString();
	}

	/**
	 * Index just after the first (or with last, the last) line feed in buf[0, len), or -1. buf
	 * must start on a code unit.
	 */
	private int findLineStart(byte[] buf, int len, boolean last) {
		int result = -1;
		for (int i = 0; i + mUnitSize <= len; i += mUnitSize) {
			if (isUnit(buf, i, '\n')) {
				result = i + mUnitSize;
				if (!last) {
					break;
				}
			}
		}
		return result;
	}

	private boolean isUnit(byte[] buf, int i, char c) {
		if (mUnitSize == 1) {
			return buf[i] == c;
		}
		return mBigEndian ? (buf[i] == 0 && buf[i + 1] == c) : (buf[i] == c && buf[i + 1] == 0);
	}

	/**
	 * UTF-16 offsets lie an even distance from the file start.
	 */
	private long alignToUnit(long offset) {
		return offset - (offset - mFileStartPos) % mUnitSize;
	}

	/**
	 * Skips UTF-8 continuation bytes. Other charsets give no sure sign inside a line, so the
	 * offset stays.
	 */
	private long toCharStart(long offset) {
		if (!"UTF-8".equals(mCharset.name())) {
			return offset;
		}
		byte[] buf = new byte[3];
		int len = getBytes(buf, offset, buf.length);
		int k = 0;
		while (k < len && (buf[k] & 0xC0) == 0x80) {
			++k;
		}
		return offset + k;
	}
}
