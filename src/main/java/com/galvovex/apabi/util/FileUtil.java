/*
 * Static helpers for the reader's file handling: path and extension parsing, type checks by
 * extension plus existence, deletion, copying, whole-file byte and string I/O, and cache path
 * building. Several methods lean on one another: getAbsolutePath, copyFile and copy2Local all use
 * isSameFile, which treats two paths as one file when their text from the first "ApabiReader"
 * onward is equal. The CEBX check also accepts a companion ".udb" file in place of the book
 * itself. The read and write helpers chain byte conversion and file access, passing null or false
 * along on the failures they catch.
 */
package com.galvovex.apabi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.galvovex.apabi.reader.ReaderDataEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {
	/**
	 * Lower-case extension constants; of these only the TXT and EPUB ones feed the type checks
	 * below, while the PDF and CEBX checks compare literals.
	 */
	public static final String TXT_FILE_EXTENTION = "txt";
	public static final String PDF_FILE_EXTENTION = "pdf";
	public static final String CEBX_FILE_EXTENTION = "cebx";
	public static final String EPUB_FILE_EXTENTION = "epub";

	/**
	 * Derives a key usable as a file name: MD5 over the path's bytes in the platform default
	 * charset, Base64-encoded, then passed through filterInvalidChar so '/' becomes '-'. The same
	 * path string gives the same key; null or empty input gives "" and an unavailable MD5 gives
	 * null.
	 */
	public static String getUniqueFileName(String path) {
		if (path == null || path.length() == 0)
			return "";
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(path.getBytes());
			byte[] md5code = messageDigest.digest();

			String base64Str = Base64.encodeBytes(md5code);
			base64Str = filterInvalidChar(base64Str);
			return base64Str;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * Empties a directory tree: files at every level are deleted and each subdirectory is recursed
	 * into, but no directory itself is removed. Returns false when the path is missing or not a
	 * directory, and true only if at least one subdirectory was met, so a directory holding only
	 * files yields false even after its files are deleted.
	 */
	public static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when the caller's path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// The recursive call's own result is not used; flag only records that a
				// subdirectory was seen.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Deletes only regular files; returns true once delete was attempted, whatever its outcome,
	 * and false for directories or missing paths.
	 */
	public static boolean delFile(String path) {
		File temp = new File(path);
		if (temp.isFile()) {
			temp.delete();
			return true;
		}
		return false;
	}

	/**
	 * Deletes a book and its companion at path + ".udb", either of which may be missing. Returns
	 * false only when the path is a directory, otherwise true even if nothing existed.
	 */
	public static boolean delFileAndUdbFile(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			return false;
		}

		if (file.exists()) {
			file.delete();
		}

		File udbFile = new File(path + ".udb");
		if (udbFile.exists()) {
			udbFile.delete();
		}
		return true;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fullpath
	 *            路径
	 * @return true 存在
	 */
	public static boolean isFileExist(String fullpath) {
		if (fullpath == null)
			return false;
		File file = new File(fullpath);
		return file.exists();
	}

	/**
	 * A book counts as present when either it or its ".udb" companion exists; isCEBXFile relies on
	 * this.
	 */
	public static boolean isFileOrUdbFileExist(String fullpath) {
		if (fullpath == null)
			return false;
		File file = new File(fullpath);
		File udbFile = new File(fullpath + ".udb");
		return (file.exists() || udbFile.exists());
	}

	/**
	 * 判断目录是否存在
	 * 
	 * @param directory
	 * @return true 存在
	 */
	public static boolean isDirectoryExist(String directory) {
		// Requires a non-null path; false for regular files and for missing paths.
		File file = new File(directory);
		return file.isDirectory();
	}

	/**
	 * The caller's default is returned for a null or missing path, so the caller decides whether
	 * an absent file counts as empty; otherwise true only for a zero-length file.
	 */
	public static boolean isEmptyFile(String fullpath,
			boolean defaultReturnValueWhenPathInvalid) {
		if (fullpath == null)
			return defaultReturnValueWhenPathInvalid;

		File file = new File(fullpath);
		if (!file.exists())
			return defaultReturnValueWhenPathInvalid;

		return file.length() == 0;
	}

	/**
	 * Resolves an existing path to absolute form, or returns the default for a null or missing
	 * path.
	 */
	public static String getAbsolutePath(String path,
			String defaultWhenPathInvalid) {
		if (path == null)
			return defaultWhenPathInvalid;

		File file = new File(path);
		if (!file.exists())
			return defaultWhenPathInvalid;
		String absolutePath = file.getAbsolutePath();
		// Paths under "/sdcard" get a "/mnt" prefix when isSameFile matches both forms, e.g.
		// "/sdcard/ApabiReader/a.pdf" becomes "/mnt/sdcard/ApabiReader/a.pdf"; without an
		// ApabiReader segment the mismatch is logged and the plain absolute path is returned.
		if (absolutePath.startsWith("/sdcard")) {
			String mntAddedPath = "/mnt" + absolutePath;
			if (isSameFile(absolutePath, path))
				return mntAddedPath;
			else
				ReaderLog.t("not same path", mntAddedPath, path);
		}
		return absolutePath;
	}

	/**
	 * Returns the lower-cased text after the last dot, e.g. "Book.PDF" gives "pdf"; a name with no
	 * dot or ending in a dot gives "". The argument must be non-null.
	 */
	public static String getFileExt(String file) {
		int index = file.lastIndexOf(".");
		if (index == -1 || index >= file.length() - 1)
			return "";

		return file.substring(index + 1).toLowerCase();
	}

	/**
	 * The type checks share one pattern: reject null, a missing dot or a trailing dot, require the
	 * path to exist as a regular file, then compare the extension ignoring case.
	 */
	public static boolean isFontFile(String path) {
		if (path == null)
			return false;

		int index = path.lastIndexOf(".");
		if (index == -1 || index == path.length() - 1)
			return false;

		File f = new File(path);
		if (!f.exists() || !f.isFile())
			return false;

		String extName = path.substring(index + 1);
		return extName.equalsIgnoreCase("ttf");
	}

	/**
	 * Unlike the other type checks, existence passes when only the ".udb" companion is present,
	 * and a regular file is not required.
	 */
	public static boolean isCEBXFile(String path) {
		if (path == null)
			return false;

		int index = path.lastIndexOf(".");
		if (index == -1 || index == path.length() - 1)
			return false;

		if (!isFileOrUdbFileExist(path))
			return false;

		String extName = path.substring(index + 1);
		return extName.equalsIgnoreCase("cebx");
	}

	public static boolean isPDFFile(String path) {
		if (path == null)
			return false;

		int index = path.lastIndexOf(".");
		if (index == -1 || index == path.length() - 1)
			return false;

		File f = new File(path);
		if (!f.exists() || !f.isFile())
			return false;

		String extName = path.substring(index + 1);
		return extName.equalsIgnoreCase("pdf");
	}

	public static boolean isTXTFile(String path) {
		if (path == null)
			return false;

		int index = path.lastIndexOf(".");
		if (index == -1 || index == path.length() - 1)
			return false;

		File f = new File(path);
		if (!f.exists() || !f.isFile())
			return false;

		String extName = path.substring(index + 1);
		return extName.equalsIgnoreCase(TXT_FILE_EXTENTION);
	}

	public static boolean isEPUBFile(String path) {
		if (path == null)
			return false;

		int index = path.lastIndexOf(".");
		if (index == -1 || index == path.length() - 1)
			return false;

		File f = new File(path);
		if (!f.exists() || !f.isFile())
			return false;

		String extName = path.substring(index + 1);
		return extName.equalsIgnoreCase(EPUB_FILE_EXTENTION);
	}

	/**
	 * Strips directory and extension, e.g. "/books/a.b.txt" gives "a.b"; with no '/' or no dot
	 * after the last '/', the input comes back unchanged.
	 */
	public static String getFileNameByPath(String path) {
		int index1 = path.lastIndexOf("/");
		int index2 = path.lastIndexOf(".");
		String result = path;
		if (index1 != -1 && index2 != -1 && index2 > index1) {
			result = path.substring(index1 + 1, index2);
		}
		return result;
	}

	/**
	 * index2 is the length, so the only real test is for a '/': "/books/a.txt" gives "a.txt", and
	 * a path with no '/' comes back whole.
	 */
	public static String getFullFileNameByPath(String path) {
		int index1 = path.lastIndexOf("/");
		int index2 = path.length();
		String result = path;
		if (index1 != -1 && index2 != -1 && index2 > index1) {
			result = path.substring(index1 + 1, index2);
		}
		return result;
	}

	/**
	 * A path without '/' still works because index1 becomes 0, so "a.txt" gives "a". Returns ""
	 * when no dot follows the last '/', e.g. ".txt" or "/dir/readme".
	 */
	public static String getFileNameByShortPath(String path) {
		int index1 = path.lastIndexOf("/");
		index1++;
		int index2 = path.lastIndexOf(".");
		if (index2 != -1 && index2 > index1) {
			return path.substring(index1, index2);
		}
		return "";
	}

	/**
	 * 获取文件长度
	 * 
	 * @param fullpath
	 *            路径
	 * @return 文件长度
	 */
	public static long getFileSize(String fullpath) {
		// File.length() yields 0 for a missing file, so absence and emptiness look alike here.
		File file = new File(fullpath);
		return file.length();
	}

	public static void renameFile(String oldpath, String newpath) {
		File oldF = new File(oldpath);
		if (oldF.renameTo(new File(newpath)))
			oldF.delete();
	}

	/**
	 * 修改文件扩展名， 不判断源文件是否存在，返回结果文件的完整路径
	 * 
	 * @param srcFile
	 *            源文件完整路径
	 * @param newExt
	 *            新扩展名
	 * @return 结果文件路径
	 */
	public static String renameFileExt(String srcFile, String newExt) {
		if (srcFile == null || newExt == null)
			return null;
		int pos = srcFile.lastIndexOf('.');
		if (pos == -1)
			return null;
		// Keeps everything up to and including the last dot, e.g. "/a/b.txt" with "pdf" gives
		// "/a/b.pdf"; null arguments or a path with no dot give null.
		return (srcFile.substring(0, pos + 1) + newExt);
	}

	/**
	 * Turns '/' into '-' and drops \ : * ? " < > |, e.g. "a/b:c?" gives "a-bc"; other characters
	 * pass through. The argument must be non-null.
	 */
	public static String filterInvalidChar(String fileName) {
		if (fileName.length() <= 0)
			return "";
		StringBuilder formatFileName = new StringBuilder(fileName.length());
		for (int i = 0, n = fileName.length(); i < n; i++) {
			char c = fileName.charAt(i);
			switch (c) {
			case '/':
				formatFileName.append('-');
				break;
			case '\\':
			case ':':
			case '*':
			case '?':
			case '"':
			case '<':
			case '>':
			case '|':
				break;
			default:
				formatFileName.append(c);
				break;
			}
		}
		return formatFileName.toString();
	}

	/**
	 * Converts bytes to megabytes without division: the whole part is the value shifted right by
	 * 20, and each of the top seven bits of the 20-bit remainder adds its RATIOS entry, bit 19
	 * adding 0.5, bit 18 adding 0.25 and so on, while lower bits are ignored. For example 1572864
	 * bytes is 1 << 20 plus 1 << 19, giving 1 + 0.5 = 1.5. Negative input is handled on its
	 * magnitude and the sign restored.
	 */
	public static float getApproximateMegabytes(long byteValue) {
		boolean neg = byteValue < 0;
		long ablsByteValue = neg ? -byteValue : byteValue;
		long nMByInt = ablsByteValue >> 20;
		// The mask keeps the low 20 bits, the bytes beyond whole megabytes.
		long iParticalVal = (ablsByteValue) & 0x000FFFFF;

		float result = nMByInt;
		for (int i = 0, ln = RATIOS.length; i < ln; i++) {
			long tmpflg = 1 << (19 - i);
			if ((iParticalVal & tmpflg) != 0)
				result += RATIOS[i];
		}

		return neg ? -result : result;
	}

	//
	// 此处列出的浮点数精确值仅供参考
	//
	private final static float RATIOS[] = { 0.5F, 0.25F, 0.125F, 0.0625F,
			0.0312F, 0.0156F, 0.008F };

	/**
	 * Copies in 1024-byte chunks, overwriting any existing destination. Returns false for null or
	 * empty paths, a missing source or any exception, and true without touching disk when
	 * isSameFile treats both paths as the same ApabiReader file.
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			if (oldPath == null || oldPath.length() == 0 || newPath == null
					|| newPath.length() == 0)
				return false;

			if (isSameFile(oldPath, newPath))
				return true;

			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(newPath);
					byte[] buffer = new byte[1024];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; // 字节数 文件大小
						fs.write(buffer, 0, byteread);
					}
				} finally {
					// Both streams are closed even when a read or write throws; that exception
					// then reaches the outer catch and yields false.
					inStream.close();
					if (fs != null)
						fs.close();
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * Each of the three del*DrdFiles methods clears the contents of a root directory supplied by
	 * ReaderDataEntry through delAllFile; the root directory itself stays.
	 */
	public static void delDrdFiles() {
		String drdPath = ReaderDataEntry.getInstance()
				.getApabiReaderDRDRoot();
		delAllFile(drdPath);
	}

	public static void delTXTDrdFiles() {
		String drdPath = ReaderDataEntry.getInstance()
				.getApabiReaderTXTDRDRoot();
		delAllFile(drdPath);
	}

	public static void delEPUBDrdFiles() {
		String drdPath = ReaderDataEntry.getInstance()
				.getApabiReaderEPUBDRDRoot();
		delAllFile(drdPath);
	}

	/**
	 * 获取文件名
	 * 
	 * @param fileFullPath
	 * @return
	 */
	public static String getFileName(String fileFullPath) {
		// Returns the part after the last File.separator, e.g. "/x/a.pdf" gives "a.pdf"; empty
		// input or a bare name with no separator gives null.
		if (fileFullPath == null || fileFullPath.length() == 0)
			return null;
		int index = fileFullPath.lastIndexOf(File.separator);
		if (index == -1)
			return null;
		return fileFullPath.substring(index + 1);
	}

	/**
	 * Get book dir
	 * 
	 * @return
	 */
	public static String getLocalBookDir() {
		// If the book dir is'nt exsit,then create it!
		String dir = ReaderDataEntry.getInstance().getApabiReaderDocumentRoot();
		// The document root is created on first use; a SecurityException from the existence check
		// or from mkdirs makes the method return null.
		try {
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}

		return dir;
	}

	/**
	 * copy SD card book to local book dir
	 * 
	 * @param srcFilePath
	 *            SD card book path
	 * @return copy2local success,return local full path;copy failed,return
	 *         null;already exist,return SD card book path
	 */
	public static String copy2Local(String srcFilePath) {
		// get full path
		String dir = getLocalBookDir();
		// getFileName returns null for null input, so calling it before the null check cannot
		// throw.
		String fileName = getFileName(srcFilePath);
		if (srcFilePath == null || srcFilePath.length() == 0
				|| dir == null || dir.length() == 0)
			return null;

		StringBuffer buffer = new StringBuffer();
		buffer.append(dir);
		buffer.append(File.separator);
		buffer.append(fileName);
		String destFilePath = buffer.toString();

		// book alredy in local path
		if (isLocalBook(srcFilePath))
			return srcFilePath;
		// source already resolves to the destination path
		if (isSameFile(srcFilePath, destFilePath))
			return destFilePath;

		// Reached only for sources whose path lacks "/ApabiReader/" and whose ApabiReader suffix
		// does not match the destination; a failed copy returns null.
		if (copyFile(srcFilePath, destFilePath))
			return destFilePath;

		return null;

	}

	/**
	 * jude a book whether in local book dir
	 * 
	 * @param src
	 * @return
	 */
	public static boolean isLocalBook(String src) {
		// judge by root dir
		return src.contains("/ApabiReader/");
	}

	/**
	 * judge 2 file have same path,need deal with path begin with "/mnt/sdcard"
	 * and "/mnt/sdcard-ext"
	 * 
	 * @param src
	 * @param dest
	 * @return
	 */
	public static boolean isSameFile(String src, String dest) {
		// Compares only the tail from the first "ApabiReader", so "/sdcard/ApabiReader/a.pdf" and
		// "/mnt/sdcard/ApabiReader/a.pdf" both reduce to "ApabiReader/a.pdf" and match. If either
		// path lacks that text the answer is false.
		if (src == null || dest == null)
			return false;

		int flag1 = src.indexOf("ApabiReader");
		int flag2 = dest.indexOf("ApabiReader");
		if (flag1 == -1 || flag2 == -1)
			return false;

		String src1 = src.substring(flag1);
		String dest1 = dest.substring(flag2);

		if (src1 == null || dest1 == null)
			return false;

		return src1.equals(dest1);
	}

	/**
	 * Delegates to BufferConvertUtil.input2byte, printing an IOException and returning null in
	 * that case.
	 */
	public static byte[] input2byte(InputStream inStream) {
		byte[] in2b = null;
		try {
			in2b = BufferConvertUtil.input2byte(inStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in2b;
	}

	/**
	 * Reads a whole file with a single read call into an array sized from its length. Returns null
	 * for an empty file, a missing file, an IO error, or a read shorter than the length, which is
	 * logged.
	 */
	public static byte[] readFile(String filePath) {
		try {
			RandomAccessFile rf = new RandomAccessFile(filePath, "r");
			try {
				int lenSrc = (int) rf.length();
				if (lenSrc == 0) {
					return null;
				}

				byte[] ret = new byte[lenSrc];
				int rc = rf.read(ret);
				if (rc != -1 && rc != lenSrc) {
					Log.e("readFile", "IO, program error.");
					return null;
				}

				return ret;
			} finally {
				rf.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("readFile", "IO, program error.");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null for null or empty input and for an unknown encoding name.
	 */
	public static String convertString(byte[] buf, String encode) {
		if (buf == null || buf.length <= 0) {
			Log.e("convertString", "IO, program error.");
			return null;
		}

		try {
			return new String(buf, encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("convertString", "UnsupportedEncodingException");
		}
		return null;
	}

	/**
	 * Null when the string or the encoding name is null or empty, or the encoding is unknown.
	 */
	public static byte[] convertByteArray(String buf, String encode) {
		if (buf == null || buf.length() <= 0 || encode == null
				|| encode.length() <= 0) {
			Log.e("convertByteArray", "IO, program error.");
			return null;
		}

		try {
			return buf.getBytes(encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("convertByteArray", "UnsupportedEncodingException");
		}
		return null;
	}

	public static byte[] convertByteArray4UTF16LE(String buf) {
		return convertByteArray(buf, "UTF-16LE");
	}

	public static byte[] convertByteArray4UTF8(String buf) {
		return convertByteArray(buf, "UTF8");
	}

	public static String convertString4UTF16LE(byte[] buf) {
		return convertString(buf, "UTF-16LE");
	}

	public static String convertString4UTF8(byte[] buf) {
		return convertString(buf, "UTF8");
	}

	/**
	 * Reads a file as UTF-8 text; an empty or unreadable file gives null because readFile's null
	 * is passed on and convertString rejects it.
	 */
	public static String readFile2(String filePath) {
		return convertString4UTF8(readFile(filePath));
	}

	/**
	 * Returns false without touching disk for null or empty data.
	 */
	public static boolean writeFile(byte[] buf, String filePath) {
		if (buf == null || buf.length <= 0 || filePath == null
				|| filePath.length() < 0) {
			Log.e("writeFile", "IO, program error.");
			return false;
		}

		File fileOut = new File(filePath);
		try {
			RandomAccessFile fileToOut = new RandomAccessFile(fileOut, "rw");
			try {
				// Truncating first keeps a longer previous file from leaving old bytes after the
				// new data.
				fileToOut.setLength(0);
				fileToOut.write(buf);
			} finally {
				fileToOut.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("writeFile", "FileNotFoundException");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("writeFile", "IOException");
		}
		return false;
	}

	/**
	 * An empty string fails convertByteArray, so this returns false and leaves the file as it was.
	 */
	public static boolean writeFile2(String buf, String filePath) {
		return writeFile(convertByteArray4UTF8(buf), filePath);
	}

	/**
	 * Writes the bitmap as PNG, creating the file if needed; IO exceptions are printed and
	 * swallowed, so the caller gets no sign of failure.
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		try {
			File myCaptureFile = new File(path);
			myCaptureFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(myCaptureFile);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取坏档数据缓存目录
	 * 
	 * @param context
	 *            上下文
	 * @param srcTxtFilePath
	 *            坏档源文件路径
	 * @return 缓存文件路径
	 */
	public static String txtProccessBadDataPath(Context context,
			String srcTxtFilePath) {
		// Paths of four characters or fewer give null. The cache directory is created on demand
		// and the result keeps the source's full file name, so sources with the same name in
		// different folders map to one cache path.
		if (srcTxtFilePath == null || srcTxtFilePath.length() <= 4)
			return null;
		// 创建文件转换结果缓存目录
		String dirName = "/mnt/sdcard/cache/TXTData";
		File dir = new File(dirName);
		if (dir == null || !dir.exists())
			dir.mkdirs();

		return StringUtil.appendBuffer(dirName, File.separator,
				getFullFileNameByPath(srcTxtFilePath));

	}

	/**
	 * txt文件转换缓存目录
	 * 
	 * @param context
	 *            上下文
	 * @param srcTxtFilePath
	 *            原始文件完整路径
	 * @return 转换结果文件完整路径
	 */
	public static String txtConvertFilePath(Context context,
			String srcTxtFilePath) {
		// Same layout as txtProccessBadDataPath, but under the TXTConvert cache directory.
		if (srcTxtFilePath == null || srcTxtFilePath.length() <= 4)
			return null;
		// 创建文件转换结果缓存目录
		String dirName = "/mnt/sdcard/cache/TXTConvert";
		File dir = new File(dirName);
		if (dir == null || !dir.exists())
			dir.mkdirs();

		return StringUtil.appendBuffer(dirName, File.separator,
				getFullFileNameByPath(srcTxtFilePath));

	}

	/**
	 * 删除TXT缓存文件
	 * 
	 * @param context
	 * @param srcTxtFilePath
	 */
	public static void delTxtConvertCache(Context context,
			String srcTxtFilePath) {
		if (srcTxtFilePath == null || srcTxtFilePath.length() <= 4)
			return;
		// Reuses txtConvertFilePath to locate the cache file, which also creates the cache
		// directory if absent; only a regular file is deleted.
		String dirName = txtConvertFilePath(context, srcTxtFilePath);
		File file = new File(dirName);
		if (file.isFile() && file.exists())
			file.delete();
	}
}
