/*
 * Reads the family name (name ID 1) from a TrueType font file and chooses a charset to decode it.
 * getFontName calls openFile, which opens one RandomAccessFile and also stores a charset detected
 * for the whole file. It then walks the 12-byte offset table, the 16-byte table directory records
 * to find the "name" table, and the 12-byte name records, seeking out to each candidate string and
 * back again. All multi-byte fields are big-endian and are read through getIntValue. The charset
 * is chosen in getStringByBytes, which hands off to getMsStringByBytes or getMacStringByBytes and
 * falls back to the detected charset; getLanguage is a separate lookup of the device locale.
 */
package com.galvovex.apabikit.util;

import android.content.Context;
import android.content.res.Configuration;

import com.galvovex.apabi.domain.doc.txt.charset.ComplexFileEncodingGetter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 用于获取ttf文件的字体名称
 */
public class FontNameGetter 
{
	/** ttf文件的偏移表 */
	static class  OffsetTable 
	{
/** 主版本号 */
	int majorVersion;
/** 表的个数 */
	    int numOfTables;
/** 次版本号 */
	int minorVersion;
	};

/**表目录,用于说明表的类型，表的内容在文件中保存的位置和需要内存长度。*/
	static class TableDirectory 
	{
/** 该字体表表名,一个四字节字符串 */
	    String szTag;
/** 该字体表校验总和 */
	    int uCheckSum;
/** 该字体表在文件中的位置 */
	    int uOffset;
/** 该字体表的大小 */
	    int uLength;
	};
/** cmap表的头 */
	static class CmapHeader 
	{
/** Cmap表版本号 */
	    int uTableVersion;
/** Cmap表中的子表数 */
	    int uEncodeTables;
	};
/** cmap表的子表记录 */
	static class CmapSubTables
	{
	    /**
	     * Platform and encoding IDs are the only fields isSameLanguage compares against a name
	     * record.
	     */
	    int uPlatformID;
	    int uEncodingID;
	    /**
	     * Filled from a 4-byte big-endian field and used as an offset from the start of the table
	     * that getFontEncode seeks to.
	     */
	    long lOffset;
	};
/** name表的头 */
	static class NameTableHeader 
	{
/** 本格式名表记录项的个数 */
	    int uNRCount;
/** 本格式名表记录串存贮字节偏移 */
	    int uStorageOffset;
/** 表格格式号 */
	    int uFSelector;
	};
//字体名称记录，查找名称编号为1的字符串
	static class NameRecord
	{
	    /**
	     * Only platform 3 (Microsoft) and platform 1 (Mac) records pass the language filters in
	     * getFontName.
	     */
	    int uPlatformID;
	    int uEncodingID;
	    int uLanguageID;
	    int uNameID;                //标识符为1
	    /**
	     * Byte length of the name string, which is also the size of the buffer allocated to read
	     * it.
	     */
	    int uStringLength;
	    /**
	     * Offset of the string from the storage area, which itself starts uStorageOffset bytes
	     * into the name table.
	     */
	    int uStringOffset;
	};
//根据平台编号、编码编号及语言编号确定编码
	public static final int ENG_MAC_lANGUAGE_ID = 0;
	public static final int ENG_MS_lANGUAGE_ID = 0x0409;
	public static final int ENG_MAC_SPECIFIC_ENCODING_ID = 0;
	public static final int ENG_MS_SPECIFIC_ENCODING_ID = 1;
	public static final int CHN_MS_SPECIFIC_ENCODING_ID = 0x0001;
	public static final int SIMPLE_CHN_MAC_lANGUAGE_ID = 33;
	public static final int SIMPLE_CHN_MS_lANGUAGE_ID = 0x0804;
	public static final int SIMPLE_CHN_MAC_SPECIFIC_ENCODING_ID = 25;
	public static final int TRADITIONAL_CHN_MAC_lANGUAGE_ID = 19;
	public static final int TRADITIONAL_CHN_MS_lANGUAGE_ID = 0x0404;
	public static final int TRADITIONAL_CHN_MAC_SPECIFIC_ENCODING_ID = 2;
	
	/**
	 * Japanese IDs for the Mac and Microsoft platforms, used by isJaLanguage and
	 * getMsStringByBytes.
	 */
	public static final int JA_MAC_lANGUAGE_ID = 11;
	public static final int JA_MS_lANGUAGE_ID = 0x0411;
	public static final int JA_MAC_SPECIFIC_ENCODING_ID = 1;
	public static final int JA_MS_SPECIFIC_ENCODING_ID = 1;
	
	/**
	 * Platform IDs that the two charset pickers branch on; any other platform falls back to the
	 * detected file charset.
	 */
	public static final int MAC_PLATFORM_ID = 1;
	public static final int MS_PLATFORM_ID = 3;
	/**
	 * These charset names go straight to new String, so a name the runtime does not support makes
	 * decoding yield null through the caught UnsupportedEncodingException.
	 */
	public static final String MS_DEFAULT_ENCODING = "UTF-16BE";
	public static final String MAC_UNICODE_ENCODING = "ucs-2";
	public static final String MAC_SIMPLE_CHN_ENCODING ="GBK";
	public static final String MAC_TRADITIONAL_CHN_ENCODING = "Big5";
	public static final String MAC_JA_ENCODING = "Shift_JIS";
	/**
	 * One reader shared by read, seek, getPos and close; the table walk depends on its file
	 * pointer moving forward from one read to the next.
	 */
	private RandomAccessFile mFileReader = null;
	/**
	 * Charset detected for the whole file; it decodes table tags and serves as the fallback for
	 * names not found to be Unicode.
	 */
	private String mEncode = null;
	
	boolean openFile(String strFileName)
	{
		try
		{
			mFileReader = new RandomAccessFile(strFileName, "r");
			// Detection runs on the whole file after the reader is open, so openFile returns true
			// only when both steps succeed.
			ComplexFileEncodingGetter getEncode = new ComplexFileEncodingGetter();
			mEncode = getEncode.getFilecharset(new File(strFileName));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	static int byteAsInt(byte b)
	{
		// The mask stops sign extension, so byte 0xFF gives 255 and not -1.
		return 0xFF & b;
	}
	/**
	 * Big-endian 16-bit value, always 0 to 65535; bytes 0x04, 0x09 give 0x0409 = 1033.
	 */
	static int getIntValue(byte b,byte b2)
	{
		return (byteAsInt(b)<<8)|byteAsInt(b2);
	}
	static int getIntValue(byte b,byte b2,byte b3,byte b4)
	{
		// Big-endian 32-bit value; when the first byte is 0x80 or higher the result is negative,
		// for example 80 00 00 00 gives Integer.MIN_VALUE.
		return (byteAsInt(b)<<24)|(byteAsInt(b2)<<16)|(byteAsInt(b3)<<8)|(byteAsInt(b4));
	}
	static int getIntValue(byte[] bufs,int nStartIndex)
	{
		// Reads bufs[nStartIndex] through bufs[nStartIndex+3], so the array needs at least
		// nStartIndex+4 bytes.
		return getIntValue(bufs[nStartIndex],bufs[nStartIndex+1],bufs[nStartIndex+2],bufs[nStartIndex+3]);
	}
	long getPos()
	{
		try
		{
			// Returns -1 if the position cannot be read.
			return mFileReader.getFilePointer();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	int read(byte[] bufs)
	{
		try
		{
			// May fill fewer bytes than bufs.length; returns -1 both at end of file and on an
			// IOException.
			return mFileReader.read(bufs);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	void close()
	{
		try
		{
			mFileReader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	void seek(long lntPos)
	{
		try
		{
			// Failures are printed and not thrown, so callers carry on reading from wherever the
			// pointer ended up.
			mFileReader.seek(lntPos);
			if (lntPos != mFileReader.getFilePointer())
			{
				System.out.print("failed");
				System.out.print(lntPos);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 从ttf文件的name表中读取字体名称，如果非该类型的字体，该函数一般会返回空。
	 * @param strFilePath 字体文件路径
	 * @return 字体名称，找不到时返回null
	 */
    public String getFontName(String strFilePath) {
        // When the open fails nothing has been stored to close, so null is returned directly.
        if (!openFile(strFilePath)) {
            return null;
        }
        long lentSize;
        try
        {
            lentSize = mFileReader.length();
        }
        catch (IOException e3)
        {
            e3.printStackTrace();
            close();
            return null;
        }
        // 空文件，不是字体文件
        if (lentSize == 0) {
            close();
            return null;
        }
        // The offset table holds the version (4 bytes), the table count (2) and six bytes of
        // search fields that are not used here; reading all 12 leaves the pointer on the first
        // directory record.
        final int OFFSETTABLE_SIZE = 12;
        String csRetVal = null;
        OffsetTable offsetTable = new OffsetTable();

        byte[] offsetTableBytes = new byte[OFFSETTABLE_SIZE];
        if (-1 == read(offsetTableBytes)) {
            close();
            return null;
        }
        offsetTable.majorVersion = getIntValue(offsetTableBytes[0], offsetTableBytes[0 + 1]);
        offsetTable.minorVersion = getIntValue(offsetTableBytes[2], offsetTableBytes[2 + 1]);
        offsetTable.numOfTables = getIntValue(offsetTableBytes[4], offsetTableBytes[4 + 1]);
        // Only version 1.0 (bytes 00 01 00 00) is parsed; any other header, including a file that
        // is not a font, gives null.
        if (offsetTable.majorVersion == 1 && offsetTable.minorVersion == 0) {
            TableDirectory tblDir = new TableDirectory();
            boolean bFound = false;
            // Each directory record is a 4-byte tag, checksum, offset and length; the tag is
            // decoded with the detected file charset and compared ignoring case.
            byte[] tableDirBytes = new byte[16];
            for (int i = 0; i < offsetTable.numOfTables; ++i) {
                read(tableDirBytes);
                if (getStringByBytes(tableDirBytes, 4).compareToIgnoreCase(
                        "name") == 0) {
                    bFound = true;
                    // The offset is absolute from the start of the file; uLength is stored but not
                    // used afterwards.
                    tblDir.uOffset = getIntValue(tableDirBytes, 8);
                    tblDir.uLength = getIntValue(tableDirBytes, 12);
                    break;
                }
            }
            // With no "name" entry csRetVal is still null.
            if (!bFound) {
                close();
                return csRetVal;
            }
            seek(tblDir.uOffset);
            NameTableHeader ttNTHeader = new NameTableHeader();
            // Name table header: the format at bytes 0-1 is skipped, the record count is at 2-3
            // and the storage offset (relative to the table start) is at 4-5.
            byte[] nameTableHeader = new byte[6];
            if (6 != read(nameTableHeader)) {
                close();
                return null;
            }
            ttNTHeader.uNRCount = getIntValue(nameTableHeader[2], nameTableHeader[3]);
            ttNTHeader.uStorageOffset = getIntValue(nameTableHeader[4],
                    nameTableHeader[5]);
            NameRecord ttRecord = new NameRecord();
            byte[] nameRecordBytes = new byte[12];

            // The header read leaves the pointer on the first record, and each iteration moves it
            // on by 12 bytes unless a string read intervenes.
            for (int i = 0; i < ttNTHeader.uNRCount; ++i) {
                if (nameRecordBytes.length != read(nameRecordBytes)) {
                    close();
                    return null;
                }
                ttRecord.uPlatformID = getIntValue(nameRecordBytes[0],
                        nameRecordBytes[0 + 1]);
                ttRecord.uEncodingID = getIntValue(nameRecordBytes[2],
                        nameRecordBytes[2 + 1]);
                ttRecord.uLanguageID = getIntValue(nameRecordBytes[4],
                        nameRecordBytes[4 + 1]);
                ttRecord.uNameID = getIntValue(nameRecordBytes[6],
                        nameRecordBytes[6 + 1]);
                // Only Microsoft and Mac records in English, Japanese, or simplified or
                // traditional Chinese pass this filter.
                if (isSimpleChnLanguage(ttRecord)
                        || isTraditionChnLanguage(ttRecord)
                        || isEngLanguage(ttRecord)
                        || isJaLanguage(ttRecord)) {
                    // Name ID 1 is the font family name; the length and offset fields are parsed
                    // only for these records.
                    if (ttRecord.uNameID == 1) {
                        ttRecord.uStringLength = getIntValue(nameRecordBytes[8],
                                nameRecordBytes[8 + 1]);
                        ttRecord.uStringOffset = getIntValue(nameRecordBytes[10],
                                nameRecordBytes[10 + 1]);

                        // Saved so the loop can go back to the next record after jumping into the
                        // string storage.
                        long nPos = getPos();
                        
                       
                        // Absolute string position: for a name table at 1000 with storage offset
                        // 54 and string offset 20, the seek goes to 1074.
                        seek(tblDir.uOffset + ttRecord.uStringOffset
                                + ttNTHeader.uStorageOffset);
                        byte[] lpszNameBuf = new byte[ttRecord.uStringLength];
                        // A zero-length string gives readLen 0, so the record is skipped and
                        // csRetVal keeps any earlier value.
                        int readLen = read(lpszNameBuf);
                        if (readLen > 0) {
                            // A later matching record overwrites an earlier one; for example, an
                            // English record followed by a Microsoft simplified Chinese one
                            // returns the Chinese name.
                            csRetVal = getStringByBytes(ttRecord, lpszNameBuf);
                            //标识找到相应语言的名字
                            if(ttRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID )
                            {
                            	break;
                            }
                        }
                        // Returns to the record list; the simplified Chinese break above skips
                        // this because scanning stops.
                        seek(nPos);
                    }
                }
            }
        } else {
            close();
            return null;
        }
        close();
        return csRetVal;
    }
    //根据offset table的信息、名称记录的信息及cmap表的信息来获取编码格式，
    //假设cmap子表与名称记录的平台编号、编码编号相同时属于同一语言。
	public String getFontEncode(OffsetTable offsetTable, TableDirectory tblDir, NameRecord ttRecord) {
        if (null == offsetTable || null == tblDir || null == ttRecord) {
            return null;
        }
        String strEncode = null;
        //定位到cmap表
        seek(tblDir.uOffset);
        CmapHeader ttCmapHeader = new CmapHeader();
        byte[] cmapTableHeader = new byte[4];
        if (4 != read(cmapTableHeader)) {
            close();
            return null;

        }
        // Bytes 0-1 (the version) are skipped; bytes 2-3 give the number of 8-byte subtable
        // records that follow.
        ttCmapHeader.uEncodeTables = getIntValue(cmapTableHeader[0 + 2],
                cmapTableHeader[0 + 3]);
        CmapSubTables cmapSubTables = new CmapSubTables();
        byte[] cmapSubTablesBytes = new byte[8];
        for (int i = 0; i < ttCmapHeader.uEncodeTables; ++i) {
            if (cmapSubTablesBytes.length != read(cmapSubTablesBytes)) {
                close();
                return null;
            }
            cmapSubTables.uPlatformID = getIntValue(cmapSubTablesBytes[0],
                    cmapSubTablesBytes[0 + 1]);
            cmapSubTables.uEncodingID = getIntValue(cmapSubTablesBytes[2],
                    cmapSubTablesBytes[2 + 1]);
            cmapSubTables.lOffset = getIntValue(cmapSubTablesBytes, 4);
            //如果平台id ，编码id所对应 
            if (isSameLanguage(ttRecord, cmapSubTables)) {
                // The position is saved so the next subtable record can be read after the jump.
                long nPos = getPos();
                //读取子表内容
                seek(tblDir.uOffset + cmapSubTables.lOffset);
                byte[] lpszNameBuf = new byte[ttRecord.uStringLength];
                int readLen = read(lpszNameBuf);
                if (readLen > 0) {
                    // The result is a charset name and not decoded text; non-Mac, non-Microsoft
                    // platforms get the detected file charset.
                    strEncode = ttRecord.uPlatformID == MS_PLATFORM_ID ? getMsStringByBytes(ttRecord, lpszNameBuf)
                            : ttRecord.uPlatformID == MAC_PLATFORM_ID ? getMacStringByBytes(ttRecord, lpszNameBuf)
                            : getCharsetName();
                    if(ttRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID )
                    
                    {
                    	break;
                    }
                }
                // Restores the pointer to the next 8-byte subtable record.
                seek(nPos);
            }
        }
        close();
        return strEncode;

    }
    
    private String getStringByBytes(byte[] bytes,int nLength)
    {
    	String strChar = null;
    	try{
			// Used for the 4-byte table tags, which are decoded with the charset detected for the
			// file and not with a name-table charset.
			strChar = new String(bytes,0,nLength, getCharsetName());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strChar;
    	
    }
    /**返回探测到的文件编码*/
    String getCharsetName()
    {
    	return mEncode;
    }
    //根据提供的平台id信息和语言信息设置编码方式
    String getStringByBytes(NameRecord ttRecord,byte[] bufs)
    {
    	String strChar = null;
    	String strEncode = null;
    	// Microsoft and Mac records go through their own pickers; any other platform uses the
    	// detected charset.
    	if(ttRecord.uPlatformID == MS_PLATFORM_ID)
    	{
    		strEncode = getMsStringByBytes(ttRecord,bufs);
    		
    	}else if(ttRecord.uPlatformID == MAC_PLATFORM_ID){
    		strEncode = getMacStringByBytes(ttRecord,bufs);
    	} else {
    	    strEncode = getCharsetName();
    	}
    	
    	
    	try{
			// Gives null when the chosen charset is not supported by the runtime.
			strChar = new String(bufs,strEncode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strChar;
    }
    /**
     * Returns a charset name despite the method's name; for a record that is not Microsoft it
     * returns null, which getStringByBytes never passes in because it checks the platform first.
     */
    String getMsStringByBytes(NameRecord ttRecord,byte[] bufs)
    {
    	if(ttRecord.uPlatformID != MS_PLATFORM_ID)
    	{
    		return null;
    	}
    	String strEncode = null;
    	// Microsoft simplified-Chinese and Japanese names, and any Microsoft name in the Unicode BMP
    	// encoding, are decoded as UTF-16BE.
    	if(ttRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID || ttRecord.uLanguageID == JA_MS_lANGUAGE_ID
    			|| ttRecord.uEncodingID == ENG_MS_SPECIFIC_ENCODING_ID)
    	{
    		strEncode = getChnMsCharsetName();
    	}else { //其他语言的名称也可能是unicode编码，做一个简单的判断
    		// Only other Microsoft languages with a non-Unicode encoding ID reach this test.
    		if (isUnicode(bufs)) {
    			strEncode = getChnMsCharsetName();
    		} else {
    			strEncode = getCharsetName();
    			
    		}
       
    	}
    	return strEncode;
    }
    /**
     * Returns a charset name for Mac records only, and null for any other platform.
     */
    String getMacStringByBytes(NameRecord ttRecord,byte[] bufs)
    {
    	if(ttRecord.uPlatformID != MAC_PLATFORM_ID)
    	{
    		return null;
    	}
    	String strEncode = null;
    	// Mac language IDs map directly to GBK, Big5 or Shift_JIS; other Mac names use "ucs-2"
    	// only when isUnicode accepts the bytes.
    	if(ttRecord.uLanguageID == SIMPLE_CHN_MAC_lANGUAGE_ID)
    	{
    		strEncode = getSimpleChnMacCharsetName();
    	
    	} else if (ttRecord.uLanguageID == TRADITIONAL_CHN_MAC_lANGUAGE_ID) {
    		strEncode = getTraditionChnMacCharsetName();
    	} else if (ttRecord.uLanguageID == JA_MAC_lANGUAGE_ID) {
    		strEncode = getJaMacCharsetName();
    	} else {
    		// English Mac records (language 0) reach this branch.
    		if (isUnicode(bufs)) {
    			strEncode = getDefaultMacCharsetName();
    		} else {
			
			     strEncode = getCharsetName();
    		}
    	}
    	return strEncode;
    
    	
    }
    /**
     * Accepts only even-length buffers in which every pair is 00 followed by a byte from 0x01 to
     * 0x7F, which is ASCII text in UTF-16BE. For example, 00 41 00 42 passes while 41 00 and 00 C3
     * fail. An empty buffer passes because the loop never runs.
     */
    private boolean isUnicode(byte[] bufs) {
    	  int nSize = bufs.length;
    	  if (((nSize&1) != 0)) {
    		  return false;
    	  }
    	  
    	  for (int i = 0; i < nSize; i+=2) {
    		  // Java bytes are signed, so values 0x80 to 0xFF read as negative and fail the > 0
    		  // test.
    		  int uChar = bufs[i];
    		  int uCharNext = bufs[i+1];
    		  if (uChar !=0 || !(uCharNext > 0 && uCharNext <= 0x7f)) {
    			  return false;
    		  }
    	  }
    	  return true;
    }
    private String getChnMsCharsetName()
    {
    	return MS_DEFAULT_ENCODING;
    }
    private String getDefaultMacCharsetName()
    {
        return MAC_UNICODE_ENCODING;
    }
    private String getSimpleChnMacCharsetName()
    {
    	return MAC_SIMPLE_CHN_ENCODING;
    }
    private String getTraditionChnMacCharsetName()
    {
    	return MAC_TRADITIONAL_CHN_ENCODING;
    }
    private String getJaMacCharsetName() {
    
    	return MAC_JA_ENCODING;
    }
    /**
     * Overwrites the configuration's locale with the default before reading it back. Japanese is
     * matched by language code; the other == tests compare references, so an equal but distinct
     * Locale instance returns null.
     */
    public String getLanguage(Context context)
    {
    	 Locale curLocale; 
         Configuration myConfig;
    	myConfig = context.getResources().getConfiguration();
		myConfig.locale = Locale.getDefault();
		curLocale = myConfig.locale;
		if (Locale.JAPANESE.getLanguage().equals(curLocale.getLanguage())) {
			return "ja";
		} else if (curLocale == Locale.CHINA) {
			return "chn";
		} else if (curLocale == Locale.UK || curLocale == Locale.US || curLocale == Locale.ENGLISH){
			return "eng";
		} else {
			return null;
		}
    }
    /**
     * True for Microsoft 0x0804 or Mac language 33.
     */
    private boolean isSimpleChnLanguage(NameRecord ttRecord)
    {
    	return (ttRecord.uPlatformID == MS_PLATFORM_ID && ttRecord.uLanguageID == SIMPLE_CHN_MS_lANGUAGE_ID)
    			|| (ttRecord.uPlatformID == MAC_PLATFORM_ID && ttRecord.uLanguageID == SIMPLE_CHN_MAC_lANGUAGE_ID);
    			
    }
    /**
     * True for Microsoft 0x0404 or Mac language 19.
     */
    private boolean isTraditionChnLanguage(NameRecord ttRecord)
    {
    	return (ttRecord.uPlatformID == MS_PLATFORM_ID && ttRecord.uLanguageID == TRADITIONAL_CHN_MS_lANGUAGE_ID)
    			|| (ttRecord.uPlatformID == MAC_PLATFORM_ID && ttRecord.uLanguageID == TRADITIONAL_CHN_MAC_lANGUAGE_ID);
    }
    
    /**
     * True for Microsoft US English, or for a Mac record whose language ID is 0.
     */
    private boolean isEngLanguage(NameRecord ttRecord)
    {
    	return (ttRecord.uLanguageID == ENG_MS_lANGUAGE_ID && ttRecord.uPlatformID == MS_PLATFORM_ID)
    			||( (ttRecord.uLanguageID == ENG_MAC_lANGUAGE_ID) && (ttRecord.uPlatformID == MAC_PLATFORM_ID) );   
    }
    
    /**
     * True for Microsoft Japanese, or for a Mac record whose language ID is 11.
     */
    private boolean isJaLanguage(NameRecord ttRecord)
    {
    	
    	return (ttRecord.uLanguageID == JA_MS_lANGUAGE_ID && ttRecord.uPlatformID == MS_PLATFORM_ID)
    			|| ((ttRecord.uLanguageID == JA_MAC_lANGUAGE_ID) && (ttRecord.uPlatformID == MAC_PLATFORM_ID));
    }
    /**
     * The language ID is not compared, so all records on one platform and encoding map to the same
     * cmap subtable.
     */
    private boolean isSameLanguage(NameRecord ttRecord,CmapSubTables cmapSubTables)
    {
    	return cmapSubTables.uPlatformID == ttRecord.uPlatformID && cmapSubTables.uEncodingID == ttRecord.uEncodingID;
    }
   
}
