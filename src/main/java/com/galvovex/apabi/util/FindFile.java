/*
 * Filters directory entries by extension, by base name, or by both, as a FilenameFilter for file
 * listing. Each constructor fixes the mode in mFindType, and accept splits every entry at its last
 * dot and routes the base name and extension to the matching checks. Entries with no extension are
 * kept or dropped by mIsSaveDir, which stays true unless the (boolean, String) constructor sets
 * it.
 */
package com.galvovex.apabi.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FindFile implements FilenameFilter {
	/**
	 * Mode values; EXT_NAME_BOTH_VALID equals the other two OR-ed together, but accept compares it
	 * as a plain switch value.
	 */
	private static final int EXT_VALID 			= 0x0001;
	private static final int NAME_VALID			= 0x0002;
	private static final int EXT_NAME_BOTH_VALID= 0x0003;
	
	private String 				mExtension = "";
	private ArrayList<String> 	mNames = null;
	private String 				mName = null;
	private int 				mFindType = EXT_VALID;
	private boolean 			mIsSaveDir = true;
	private boolean 			mIsMultiFileName = true;

	/**
	 * Requires both the extension and the name, the name being matched as a substring of the base
	 * name.
	 */
	public FindFile(String extension, String name) {
		this.mExtension 	= extension;
		this.mName 			= name;
		this.mFindType 		= EXT_NAME_BOTH_VALID;
		this.mIsMultiFileName = false;
	}

	/**
	 * With isNameValid false the name is ignored and only the extension is checked; with true only
	 * the name is checked, though the extension is still stored.
	 */
	public FindFile(String name, String extension, boolean isNameValid) { // 若信任文件名，则按文件名检索，否则按文件类型检索
		if (isNameValid) {
			this.mName 			= name;
			this.mExtension 	= extension;
			this.mFindType 		= NAME_VALID;
			this.mIsMultiFileName = false;
		} else {
			this.mExtension = extension;
			this.mFindType 	= EXT_VALID;
		}
	}

	/**
	 * Like the single-name form, but the base name must exactly match a list entry.
	 */
	public FindFile(String extension, ArrayList<String> names) {
		this.mExtension 	= extension;
		this.mNames 		= names;
		this.mFindType 		= EXT_NAME_BOTH_VALID;
		this.mIsMultiFileName = true;
	}

	public FindFile(ArrayList<String> names, String extension, boolean isNameValid) { // 若信任文件名，则按文件名检索，否则按文件类型检索
		if (isNameValid) {
			this.mNames 			= names;
			this.mExtension 	= extension;
			this.mFindType 		= NAME_VALID;
			this.mIsMultiFileName = true;
		} else {
			this.mExtension = extension;
			this.mFindType 	= EXT_VALID;
		}
	}

	public FindFile(String extension) {
		this.mExtension = extension;
		this.mFindType 	= EXT_VALID;
	}
	
	public FindFile(boolean isSaveDir, String extension) {
		this.mIsSaveDir = isSaveDir;
		this.mExtension = extension;
		this.mFindType 	= EXT_VALID;
	}

	@Override
	public boolean accept(File dir, String strFileName) {
		if (strFileName == null || strFileName.length() == 0)
			return false;

		final int nIndex = strFileName.lastIndexOf("."); // 以最后一个点号为文件名和文件类型的分隔
		if (nIndex == -1 
				|| nIndex == strFileName.length() - 1) { // 没有后缀，按是否保留目录决定结果
			if (this.mIsSaveDir)
				return true;
			else
				return false;
		}

		// For example "a.b.cebx" splits into "a.b" and "cebx".
		final String fileName 	= strFileName.substring(0, nIndex);
		final String fileExt 	= strFileName.substring(nIndex + 1);
		switch (this.mFindType) {
		case EXT_VALID: 			
			return findFileExt(fileExt);
		case NAME_VALID: 
			return findFileName(fileName);
		case EXT_NAME_BOTH_VALID: 
			return findFileExtAndName(fileName, fileExt);
		}

		return false;	 
	}

	/**
	 * Equality ignores case but the containment tests do not, so with mExtension "cebx" an entry
	 * ending ".ceb" or ".cebx1" matches while ".CEB" does not.
	 */
	private boolean findFileExt(String strFileExt) {
		if (strFileExt == null || strFileExt.length() == 0)
			return false;
		
		// 扩展名相等或互相包含均视为匹配
		return this.mExtension.equalsIgnoreCase(strFileExt)
				|| this.mExtension.contains(strFileExt) 
				|| strFileExt.contains(this.mExtension);
	}

	/**
	 * A list needs an exact match on the base name or its lower-case form; a single name only has
	 * to occur inside the base name, e.g. name "intro" accepts "intro_2".
	 */
	private boolean findFileName(String strFileName) {
		if (strFileName == null || strFileName.length() == 0)
			return false;
		if (this.mIsMultiFileName && this.mNames != null)
			return this.mNames.contains(strFileName) 
					|| this.mNames.contains(strFileName.toLowerCase());
		else if (this.mName != null)
			return strFileName.contains(this.mName) 
					|| strFileName.contains(this.mName.toLowerCase());
		else
			return false;
			
	}

	private boolean findFileExtAndName(String strFileName, String strFileExt) {
		if (strFileName == null || strFileExt == null 
				|| strFileName.length() == 0 || strFileExt.length() == 0)
			return false;
		return findFileExt(strFileExt) && findFileName(strFileName);
	}
}
