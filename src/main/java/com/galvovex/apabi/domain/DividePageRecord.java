/*
 * Stores page data as files of 4-byte big-endian ints written by DataOutputStream. One kind of
 * file holds a version number; the other holds, at entry n, the offset where page n starts, so
 * page p sits at byte (p-1)*4. Every reader shares one static RandomAccessFile: it closes the
 * previous handle, opens the given path and leaves the new handle open until the next read or
 * closeRaf. Failures are printed and give a default value instead of an exception.
 */
package com.galvovex.apabi.domain;

import com.galvovex.apabi.util.FileUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 *This class is using for divide page .
 */
public class DividePageRecord{
	
	public final static int VERSION = 1;
	private static RandomAccessFile raf = null;
	
	/**
	 * use for writing the version info.
	 * @param cacheDir
	 */
	public static void writeVersionInfo(int version , String cacheDir){
		// Writes only the version int, replacing any earlier content at this path.
		File file = new File(cacheDir);
        try {
			if (!file.exists()) {
				file.createNewFile();
			}		        
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
			if (dos!=null) {
				dos.writeInt(version); 
				dos.flush();
				dos.close();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first int in the file, or 0 when the file is missing or cannot be read.
	 */
	public static int readVersionInfo(String cacheDir){
		int versionInfo = 0;
		if(!FileUtil.isFileExist(cacheDir)){
			return versionInfo; 
		}
		try {
			closeRaf();
			raf = new RandomAccessFile(cacheDir, "rw");
			if (raf != null) {
				versionInfo = raf.readInt();
			}
		} catch (Exception e) {
			closeRaf();		
			e.printStackTrace();
		}		 
		return versionInfo;
	}
	
	/**
	 * use for write byte stream.
	 * @param cacheDir
	 */
	public static void writeBinaryStream(List<Integer> pageStartPosList , String cacheDir){
		// Overwrites the file with one int per entry, in list order; three pages give a 12-byte
		// file.
		File file = new File(cacheDir);
        try {
			if (!file.exists()) {
				file.createNewFile();
			}		        
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
			if (dos!=null) {
				try {
					for (int i = 0; i < pageStartPosList.size(); i++) {
						dos.writeInt(pageStartPosList.get(i));
					}
					dos.flush();
				} finally {
					dos.close();
				}
            }		              
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}  
	
	/**
	 * Reads every whole 4-byte int from the start. A 10-byte file yields the ints at bytes 0 and 4
	 * and ignores the last two bytes. Returns null if opening fails, and an empty list for an
	 * empty file.
	 */
	public static List<Integer> readBinaryStream(String cacheDir){
		List<Integer> pageStartPosList = null;
		try {
			closeRaf();
			raf = new RandomAccessFile(cacheDir, "rw");
			pageStartPosList = new ArrayList<Integer>();
			
			if (raf != null) {
				for (int i = 0; i <= raf.length()-4; i += 4) {
					raf.seek(i);
					pageStartPosList.add(raf.readInt());
				}
			}
		} catch (Exception e) {
			closeRaf();		
			e.printStackTrace();
		}
		
       return pageStartPosList;
	}

	/**
	 * Returns the file's last int, or 1 on failure.
	 */
	public static int getEpubTotalPageCount(String bookCfgPath){
		int DPages = 1;
		try {
			closeRaf();
			raf = new RandomAccessFile(bookCfgPath, "rw");
			if (raf != null) {
				raf.seek(raf.length()-4);
				DPages = raf.readInt();
			}
		} catch (Exception e) {
			closeRaf();
			e.printStackTrace();
		}
		return DPages;
	}
	
	/**
	 * Counts whole 4-byte entries, so a 12-byte file gives 3; returns 1 if opening fails.
	 */
	public static int getTXTTotalPageCount(String bookCfgPath){
		int txtPageCount = 1;
		try {
			closeRaf();
			raf = new RandomAccessFile(bookCfgPath, "rw");
			if (raf != null) {
				txtPageCount = (int)(raf.length()/4);
			}
		} catch (Exception e) {
			closeRaf();
			e.printStackTrace();
		}
		return txtPageCount;
	}
	
	/**
	 * Example: page 3 reads the int at byte 8. Returns 0 on failure.
	 */
	public static int getGotoPosition(String drdPath,int DPage){    	
		int gotoPosition = 0;
		try {
			closeRaf();
			raf = new RandomAccessFile(drdPath, "rw");
			if(raf!=null){    		
				raf.seek((DPage-1)*4);
				gotoPosition = raf.readInt();				
			}
		} catch (Exception e) {
			closeRaf();
			e.printStackTrace();
		} 
    	return gotoPosition;
    }
    
	// offset will be in the range of 0/len
	// page number  will be in the range of 1/size
	// using dichotomy.
	public static int getCurPageNum(String drdPath , int charOffset){
		// Binary search over the stored start offsets. Example: with starts 0, 100 and 250 and
		// charOffset 120, mid 2 reads 100 and page 3 starts above 120, so 2 is returned. With
		// charOffset 300, begin moves to 3, the last page, and 3 is returned. If no branch
		// returns, or on error, the result is 1.
		int curPage=0;
		try {
			closeRaf();
			raf = new RandomAccessFile(drdPath, "rw");
			
			if (raf != null) {
				int pageCounts = (int)(raf.length()/4);
				int begin = 1;
				int end = pageCounts;
				while(begin <= end){
					int mid =  (begin +end)/2;
					int temp = getOffset(raf ,  mid);
					if(temp == charOffset)
						return mid;
					else if(temp > charOffset && getOffset(raf, mid-1) < charOffset)
						return (mid-1);
					else if(temp < charOffset && (mid >= pageCounts))
						return (mid);
					else if(temp < charOffset && getOffset(raf, mid+1) > charOffset)
						return (mid);
					
					if(temp > charOffset)
						end = mid-1;
					if(temp < charOffset)
						begin = mid+1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeRaf();
		}
		
		return (curPage+1);//DPage 逻辑页从1开始计数
	}

	/**
	 * Clears the shared field even when close throws.
	 */
	public static void closeRaf() {
		if (raf != null) {
			try {
				raf.close();
				raf = null;
			} catch (IOException e) {
				raf = null;
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Reads the start offset of page mid, at byte (mid-1)*4.
	 */
	private static int getOffset(RandomAccessFile raf, int mid) throws IOException{
		raf.seek((mid-1)*4);
		return raf.readInt();
	}
}
