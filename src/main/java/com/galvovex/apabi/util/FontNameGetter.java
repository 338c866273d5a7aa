/*
 * Reads a font's family name by walking its big-endian TrueType-style structures. openFile opens a
 * RandomAccessFile and records a charset detected for the whole file. getFontName then reads the
 * offset table, scans the table directory for the "name" table, and walks its name records,
 * decoding matching family-name strings. The reader's file pointer is shared state: seek, read and
 * getPos all move or report it, and each string read saves and restores it so the record scan
 * resumes in place. getFontName and getFontEncode close the reader on their normal and
 * read-failure paths, so each call needs a fresh openFile.
 */
package com.galvovex.apabi.util;

import android.content.Context;
import android.content.res.Configuration;

import com.galvovex.apabi.domain.doc.txt.charset.ComplexFileEncodingGetter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class FontNameGetter {

	/**
	 * Handle used by every read helper; null until openFile succeeds, and close() closes it
	 * without clearing the field.
	 */
	private RandomAccessFile mFileReader = null;
	/**
	 * Charset name from ComplexFileEncodingGetter for the whole file; it is the fallback decoding
	 * when the platform and language rules pick nothing specific.
	 */
	private String mEncode = null;
	
	/**
	 * 打开字体文件并检测文件编码
	 * @param filePathString 文件名
	 * @return true:success;false:failure
	 */
	boolean openFile(String filePathString){
		// On success both the reader and mEncode are set; on either exception the trace is printed
		// and false returned.
		try {
			mFileReader = new RandomAccessFile(filePathString, "r");
			ComplexFileEncodingGetter encodingGetter = new ComplexFileEncodingGetter();
			mEncode = encodingGetter.getFilecharset(new File(filePathString));
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch(IOException e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Masks off sign extension so a byte becomes 0..255; e.g. (byte)0xFF gives 255 rather than -1.
	 */
	static int byteAsInt(byte b) {
	    return  0x000000FF & b;
	}
	
	/**
	 * Big-endian 16-bit read: bytes 0x01, 0x02 give 0x0102 = 258.
	 */
	static int getIntValue(byte b0, byte b1) {
		return byteAsInt(b0) << 8 | byteAsInt(b1);
	}
	
	/**
	 * Big-endian 32-bit read; because the result is an int, values with the top bit set come out
	 * negative.
	 */
	static int getIntValue(byte b0, byte b1, byte b2, byte b3){
		return byteAsInt(b0) << 24 | byteAsInt(b1) << 16 | byteAsInt(b2) << 8 | byteAsInt(b3);
	}
	/**
	 * Reads four bytes starting at offset, so b must hold at least offset + 4 bytes.
	 */
	static int getIntValue(byte[] b, int offset){
		return getIntValue(b[offset], b[offset+1], b[offset+2], b[offset + 3]);
	}
	/**
	 * Returns -1 if the pointer cannot be read, and callers pass that value straight back to seek.
	 */
	long  getPos() {
		try {
			return mFileReader.getFilePointer();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Returns the byte count read, which may be short, or -1 both at end of file and on
	 * IOException, so callers cannot tell the two apart.
	 */
	int read(byte[] buffer){
		try {
			return mFileReader.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	
	void close(){
		try {
			mFileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The check only reports a pointer that differs from the request, printing "failed" and the
	 * offset; it never stops the caller.
	 */
	void seek(long offset){
		try {
			mFileReader.seek(offset);
			if(offset != mFileReader.getFilePointer()){
				System.out.print("failed");
				System.out.print(offset);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得字体名称，例如"MS Gothic","MS Mincho","Meiryo UI Italic"等
	 * @param filePathString 字体文件名
	 * @return 字体名称字符串
	 */
	public String getFontName(String filePathString){
		// Opens the file itself, so callers pass only a path. Null means the file could not be
		// opened, was empty or unreadable, was not version 1.0, had no name table, or had no
		// matching family-name record.
		if (!openFile(filePathString)) {
			return null;
		}
		
		long lFileSize = 0;
		
		try {
			lFileSize = mFileReader.length();
		} catch (IOException e1) {
			e1.printStackTrace();
			this.close();
			return null;
		}
		
		if(lFileSize == 0) {
			this.close();
			return null;
		}
		
		String csRetVal = null;
		// The 12-byte offset table holds the version as two 16-bit halves, then the table count at
		// bytes 4-5; the remaining fields are read but ignored.
		byte[] offsetTableBytes = new byte[12];
		
		// Only -1 is rejected here; a short read leaves the unread tail of the new array as zeros.
		if(-1 == read(offsetTableBytes)){
			this.close();
			return null;
		}
		OffsetTable offsetTable = new OffsetTable();
		offsetTable.majorVersion =getIntValue(offsetTableBytes[0], offsetTableBytes[1]);
		offsetTable.minorVersion = getIntValue(offsetTableBytes[2], offsetTableBytes[3]);
		offsetTable.numOfTables= getIntValue(offsetTableBytes[4], offsetTableBytes[5]);
		
		boolean bFound = false;
		
		// Only version 1.0 (bytes 00 01 00 00) continues; any other leading value ends with null.
		if(offsetTable.majorVersion == 1 && offsetTable.minorVersion == 0){
			TableDirectory tblDir = new TableDirectory();
			byte[] tableDirBytes = new byte[16];
			// Each directory entry is 16 bytes (tag, checksum, offset, length), read in sequence
			// right after the offset table; the loop stops at the first tag equal to "name",
			// ignoring case.
			for(int i = 0; i<offsetTable.numOfTables; i++){
				read(tableDirBytes);
				// The tag is decoded with the file-wide charset from openFile.
				if(getStringByBytes(tableDirBytes, 4).compareToIgnoreCase("name") == 0){
					bFound = true;
					// This offset counts from the start of the file, so it can go directly to
					// seek.
					tblDir.uOffset = getIntValue(tableDirBytes, 8);
					tblDir.uLength= getIntValue(tableDirBytes, 12);
					break;
				}
			}
			if(!bFound){
				this.close();
				return csRetVal;
			}
			
			// Jump to the name table; its 6-byte header holds the format, the record count at
			// bytes 2-3 and the string storage offset at bytes 4-5.
			this.seek(tblDir.uOffset);
			NameTableHeader ttNTHeader = new NameTableHeader();
			byte[] nameTableHeader = new byte[6];
			if(6 != read(nameTableHeader)){
				this.close();
				return null;
			}
			ttNTHeader.uNRCount = getIntValue(nameTableHeader[2], nameTableHeader[3]);
			ttNTHeader.uStorageOffset = getIntValue(nameTableHeader[4], nameTableHeader[5]);
				
			// One NameRecord is reused for every record, so its string length and offset keep
			// values from the last family-name record until they are overwritten.
			NameRecord ttRecord = new NameRecord();
			byte[] nameRecordBytes = new byte[12];

			// Name records are 12 bytes each and follow the header back to back; the pointer stays
			// on the next record because every string read below restores it.
			for(int i = 0; i<ttNTHeader.uNRCount; i++){
				if (nameRecordBytes.length != read(nameRecordBytes)) {
					this.close();
					return null;
				}
				ttRecord.uPlatformID = getIntValue(nameRecordBytes[0], nameRecordBytes[1]);
				ttRecord.uEncodingID = getIntValue(nameRecordBytes[2], nameRecordBytes[3]);
				ttRecord.uLanguageID = getIntValue(nameRecordBytes[4], nameRecordBytes[5]);
				ttRecord.uNameID = getIntValue(nameRecordBytes[6], nameRecordBytes[7]);
					
				// Keeps only Simplified Chinese, Traditional Chinese, English and Japanese records
				// on the Microsoft (3) or Macintosh (1) platform; others are skipped unread.
				if (!(isSimpleChnLanguage(ttRecord) || isTraditionChnLanguage(ttRecord) || isEngLanguage(ttRecord) || isJaLanguage(ttRecord))) {
					continue;
				}
					
				// Name ID 1 holds the family name; all other name IDs are ignored.
				if(ttRecord.uNameID == 1){
					ttRecord.uStringLength = getIntValue(nameRecordBytes[8], nameRecordBytes[9]);
					ttRecord.uStringOffset = getIntValue(nameRecordBytes[10], nameRecordBytes[11]);

					// Saves the position so the next record read continues after this one.
					long nPos = this.getPos();
					// String address = table offset + storage offset + the record's string offset;
					// e.g. a table at 1000, storage at 300 and a string at 20 give 1320.
					this.seek(tblDir.uOffset + ttRecord.uStringOffset + ttNTHeader.uStorageOffset);

					int readLen = 0;
					// A record length of 0 gives an empty buffer, the read returns 0, and the
					// previous result is kept.
					byte[] lpszNameBuf = new byte[ttRecord.uStringLength];
					if ((readLen = read(lpszNameBuf)) > 0) {
						// Later matches overwrite earlier ones, so the result is the last matching
						// family name unless a Microsoft Simplified Chinese record stops the scan
						// first.
						csRetVal = getStringByBytes(ttRecord, lpszNameBuf);
						// Breaking here skips the restoring seek, which does no harm because the
						// file is closed right after the loop.
						if(ttRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID)
							break;
					}

					this.seek(nPos);
				}
			}
		}
		else{
			this.close();
			return null;
		}
		this.close();
		return csRetVal;
	}
	
	
	/**
	 * 获得字体的编码方式，例如"UTF-16BE"，"Big5"等
	 * @return 字体的编码方式
	 */
	public String getFontEncode(OffsetTable offsetTable,TableDirectory tblDir,NameRecord ttRecord){
		// Needs a reader opened by openFile. It seeks to tblDir.uOffset and reads that spot as a
		// cmap table, so tblDir must describe that table and ttRecord must carry platform,
		// encoding, language and string length. Null arguments return null without closing the
		// reader.
		if(null == offsetTable || null== tblDir || null == ttRecord)return null;
		
		String strEncode = null;
		this.seek(tblDir.uOffset);
		CmapHeader ttCmapHeader = new CmapHeader();
		// The 4-byte cmap header holds the version, then the subtable count at bytes 2-3.
		byte[] cmapTableHeader = new byte[4];
		if(4 != read(cmapTableHeader)){
			this.close();
			return null;
		}
		ttCmapHeader.uEncodeTables = getIntValue(cmapTableHeader[2], cmapTableHeader[3]);
		
		CmapSubTables cmapSubTables = new CmapSubTables();
		// Each subtable record is 8 bytes: platform, encoding, then a 4-byte offset counted from
		// the start of the cmap table.
		byte[] cmapSubTablesBytes = new byte[8];
		
		for(int i = 0; i<ttCmapHeader.uEncodeTables; i++){
			if (cmapSubTablesBytes.length != read(cmapSubTablesBytes)) {
				this.close();
				return null;
			}
			cmapSubTables.uPlatformID = getIntValue(cmapSubTablesBytes[0], cmapSubTablesBytes[1]);
			cmapSubTables.uEncodingID = getIntValue(cmapSubTablesBytes[2], cmapSubTablesBytes[3]);
			cmapSubTables.lOffset = getIntValue(cmapSubTablesBytes, 4);
			
			// A match needs the same platform and encoding ID as the name record; language is not
			// compared.
			if (isSameLanguage(ttRecord,cmapSubTables)) {
				long nPos = this.getPos();
				this.seek(tblDir.uOffset+ cmapSubTables.lOffset);
				
				int readLen = 0;
				// Reads ttRecord.uStringLength bytes at the subtable start; those bytes only feed
				// the two-byte-ASCII test in the platform helpers.
				byte[] lpszNameBuf = new byte[ttRecord.uStringLength];
				if ((readLen = read(lpszNameBuf)) > 0) {
					// The result is an encoding name, not decoded text: Microsoft or Macintosh
					// rules by platform, else the file charset.
					strEncode = ttRecord.uPlatformID == MS_PLATFORM_ID ? getMsStringByBytes(ttRecord, lpszNameBuf)
							: ttRecord.uPlatformID == MAC_PLATFORM_ID ? getMacStringByBytes(ttRecord, lpszNameBuf)
							: getCharsetName();
					// Stops at a Microsoft Simplified Chinese record; otherwise the last matching
					// subtable's result wins.
					if(ttRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID)
						break;
				}
				this.seek(nPos);
			}
		}
		this.close();
		return strEncode;
	}
	
	/**
	 * Decodes the first len bytes with the file-wide charset; returns null if that charset name is
	 * unsupported.
	 */
	private String getStringByBytes(byte[] buff, int len) {
    	try {
			return new String(buff, 0, len, getCharsetName());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return null;
    }
	
	static class OffsetTable
	{
		int	majorVersion; 	//Major version of the Offset Table
		int	minorVersion;	//Minor version of the Offset Table
		int	numOfTables;		// Number of tables.
	};

	static class TableDirectory
	{
		String	szTag;			// Table identify 
		int	uCheckSum;		// Check sum 
		int	uOffset;		// Offset from beginning of file 
		int	uLength;		// Length of the table in bytes
	};

	static class NameTableHeader
	{
		int	uFSelector;			// format selector. Always 0 
		int	uNRCount;			// Name Records count 
		int	uStorageOffset;		// Offset for strings storage, from start of the table 
	};

	static class NameRecord
	{
		int	uPlatformID;		// Platform ID
		int	uEncodingID;		// Encoding ID
		int	uLanguageID;		// Language ID
		int	uNameID;			// Name ID
		int	uStringLength;		// String length (in bytes)
		int	uStringOffset;		// String offset from start of storage area (in bytes)
	};
	
	static class CmapHeader
	{
		int	uTableVersion;		// Table version number (=0)
		int	uEncodeTables;		// Number of encoding tables
	};

	static class CmapSubTables
	{
		int	uPlatformID;		// Platform ID 
		int	uEncodingID;		// Platform encoding ID 
		long	lOffset;			// Offset of the mapping table 
	};
	
	/**
	 * Platform IDs as stored in name records and cmap subtables: 3 for Microsoft, 1 for Macintosh.
	 */
	final public static int MS_PLATFORM_ID = 3;
	final public static int MAC_PLATFORM_ID = 1;
	
	/**
	 * Microsoft language IDs, matched exactly, for English (US), Simplified Chinese, Traditional
	 * Chinese and Japanese.
	 */
	final public static int ENG_MS_lANGUAGE_ID = 1033;
	final public static int SIMPLE_CHN_MS_lANGUAGE_ID = 2052;
	final public static int TRADITIONAL_CHN_MS_lANGUAGE_ID = 1028;
	final public static int JA_MS_lANGUAGE_ID = 1041;
	
	/**
	 * Macintosh language codes for the same four languages; the two platforms number them
	 * differently.
	 */
	final public static int ENG_MAC_lANGUAGE_ID = 0;
	final public static int SIMPLE_CHN_MAC_lANGUAGE_ID = 33;
	final public static int TRADITIONAL_CHN_MAC_lANGUAGE_ID = 19;
	final public static int JA_MAC_lANGUAGE_ID = 11;
	
	
	/**
	 * On the Microsoft platform, encoding ID 1 makes getMsStringByBytes choose UTF-16BE for any
	 * language.
	 */
	final public static int ENG_MS_SPECIFIC_ENCODING_ID = 1;
	final public static int CHN_MS_SPECIFIC_ENCODING_ID = 1;
	final public static int JA_MS_SPECIFIC_ENCODING_ID = 1;
	
	
	final public static int ENG_MAC_SPECIFIC_ENCODING_ID = 0;
	final public static int SIMPLE_CHN_MAC_SPECIFIC_ENCODING_ID = 25;
	final public static int TRADITIONAL_CHN_MAC_SPECIFIC_ENCODING_ID = 2;
	final public static int JA_MAC_SPECIFIC_ENCODING_ID = 1;

	/**
	 * Charset names passed to new String; a name the runtime does not support makes decoding
	 * return null.
	 */
	final public static String MS_DEFAULT_ENCODING = "UTF-16BE";
	final public static String MAC_UNICODE_ENCODING = "ucs-2";
	
	
	final public static String MAC_SIMPLE_CHN_ENCODING = "GBK";
	final public static String MAC_TRADITIONAL_CHN_ENCODING = "Big5";
	final public static String MAC_JA_ENCODING = "Shift_JIS";
	
	

	/**
	 * 按名称记录的平台和语言选择编码，解码名称字符串
	 */
	String getStringByBytes(NameRecord oRecord, byte[] oBytes) {
		// Picks the charset with the platform helper and uses the file charset for other
		// platforms, then decodes the whole buffer.
		String textEncode = null;
		if (oRecord.uPlatformID == MS_PLATFORM_ID) {
			textEncode = getMsStringByBytes(oRecord, oBytes);
		}
		else if(oRecord.uPlatformID == MAC_PLATFORM_ID){
			textEncode = getMacStringByBytes(oRecord, oBytes);
		}else {
			textEncode = getCharsetName();
		}
		try {
			return new String(oBytes, textEncode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The charset detected in openFile; null before openFile succeeds.
	 */
	String getCharsetName() {
		return mEncode;
	}

	/**
	 * 返回 Microsoft 平台名称记录所用的编码
	 */
	String getMsStringByBytes(NameRecord oRecord, byte[] oBytes) {
		// Returns null for any other platform.
		if(oRecord.uPlatformID != MS_PLATFORM_ID){
			return null;
		}
		
		String textEncode = null;
		// Simplified Chinese or Japanese records, or any record with encoding ID 1, decode as
		// UTF-16BE whatever their content. Other records use UTF-16BE only if their bytes look
		// like two-byte ASCII, e.g. 00 41 00 72 for "Ar"; the rest use the file charset.
		if (oRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID || oRecord.uLanguageID == JA_MS_lANGUAGE_ID
				|| oRecord.uEncodingID == ENG_MS_SPECIFIC_ENCODING_ID) {
			textEncode = getChnMsCharsetName();
		} else if (isUnicode(oBytes)) {
			textEncode = getChnMsCharsetName();
		} else {
			textEncode = getCharsetName();
		}
		return textEncode;
	}
	
	/**
	 * 返回 Macintosh 平台名称记录所用的编码
	 */
	String getMacStringByBytes(NameRecord oRecord, byte[] oBytes) {
		if (oRecord.uPlatformID != MAC_PLATFORM_ID) {
			return null;
		}
		
		String textEncode = null;
		
		// Macintosh records are chosen by language: 33 gives GBK, 19 Big5 and 11 Shift_JIS.
		// English and all others use "ucs-2" if the bytes look like two-byte ASCII, else the file
		// charset.
		if (oRecord.uLanguageID == SIMPLE_CHN_MAC_lANGUAGE_ID) {
			textEncode = getSimpleChnMacCharsetName();
		} else if (oRecord.uLanguageID == TRADITIONAL_CHN_MAC_lANGUAGE_ID){
			textEncode = getTraditionChnMacCharsetName();
		}else if(oRecord.uLanguageID == JA_MAC_lANGUAGE_ID) {
			textEncode = getJaMacCharsetName();
		}else if (isUnicode(oBytes)) {
			textEncode = getDefaultMacCharsetName();
		} else {
			textEncode = getCharsetName();
		}
		return textEncode;
	}
	
	/**
	 * 判断字节是否为双字节 ASCII 字符（高字节为0）
	 */
	private boolean isUnicode(byte[] oBytes) {
		// An odd length cannot form 16-bit units and fails at once; an empty array passes because
		// the loop never runs.
		int byte_len = oBytes.length;
		if ((byte_len & 0x1) != 0)
			return false;

		for (int i = 0; i < byte_len; i+=2) {
			// Bytes are signed, so the test 0 < n1 <= 0x7F rejects NUL and every byte from 0x80 to
			// 0xFF; the pair 00 41 passes, while 00 C4 or 30 42 fail.
			int n = oBytes[i];
			int n1 = oBytes[i + 1];
			if (n == 0 && (n1 > 0) && (n1 <= 0x7F))
				continue;
			else
				return false;
		}

		return true;
	}
	
	private String getChnMsCharsetName() {
		return MS_DEFAULT_ENCODING;
	}
	
	private String getDefaultMacCharsetName() {
		return MAC_UNICODE_ENCODING;
	}

	private String getSimpleChnMacCharsetName() {
		return MAC_SIMPLE_CHN_ENCODING;
	}
	
	private String getTraditionChnMacCharsetName(){
		return MAC_TRADITIONAL_CHN_ENCODING;
	}
	
	private String getJaMacCharsetName(){
		return MAC_JA_ENCODING;
	}

	/**
	 * Maps the default Locale to "ja", to "chn" (Chinese with country CN only), to "eng", or to
	 * null for anything else; Japanese is tested first.
	 */
	public String getLanguage(Context context){
		String language = null;
        Configuration config = context.getResources().getConfiguration();
        Locale locale = Locale.getDefault();
        if (Locale.JAPANESE.getLanguage().equals(locale.getLanguage())) {
        	language = "ja";
        } else if (Locale.CHINA.getLanguage().equals(locale.getLanguage()) && Locale.CHINA.getCountry().equals(locale.getCountry())) {
        	language = "chn";
        } else if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
        	language = "eng";
        }
        
        return language;
	}

	
	/**
	 * A platform's language ID only counts on that platform, since the Microsoft and Macintosh
	 * numbering differ.
	 */
	private boolean isSimpleChnLanguage(NameRecord ttRecord){
		return (ttRecord.uPlatformID == MS_PLATFORM_ID && ttRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID) || (ttRecord.uPlatformID == MAC_PLATFORM_ID && ttRecord.uLanguageID == SIMPLE_CHN_MAC_lANGUAGE_ID);
	}
	
	private boolean isTraditionChnLanguage(NameRecord ttRecord){
		return (ttRecord.uPlatformID == MS_PLATFORM_ID && ttRecord.uLanguageID == TRADITIONAL_CHN_MS_lANGUAGE_ID) || (ttRecord.uPlatformID == MAC_PLATFORM_ID && ttRecord.uLanguageID == TRADITIONAL_CHN_MAC_lANGUAGE_ID);
	}
	
	private boolean isEngLanguage(NameRecord ttRecord){
		return (ttRecord.uLanguageID == ENG_MS_lANGUAGE_ID && ttRecord.uPlatformID == MS_PLATFORM_ID) ||  (ttRecord.uLanguageID == ENG_MAC_lANGUAGE_ID && ttRecord.uPlatformID == MAC_PLATFORM_ID);
	}
	
	private boolean isJaLanguage(NameRecord ttRecord){
		return (ttRecord.uLanguageID == JA_MS_lANGUAGE_ID &&	ttRecord.uPlatformID ==  MS_PLATFORM_ID ) || (ttRecord.uLanguageID == JA_MAC_lANGUAGE_ID && ttRecord.uPlatformID == MAC_PLATFORM_ID);
	}
	
	/**
	 * Compares only platform and encoding IDs, never language.
	 */
	private boolean isSameLanguage(NameRecord ttRecord,CmapSubTables cmapSubTables){
		return cmapSubTables.uPlatformID == ttRecord.uPlatformID && cmapSubTables.uEncodingID == ttRecord.uEncodingID;
	}

}
