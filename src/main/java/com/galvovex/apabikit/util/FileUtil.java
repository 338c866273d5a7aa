/*
 * Static helpers for the reader's file handling: checking paths and book types by extension and
 * existence, cutting names out of paths, deleting and copying files (some together with a
 * companion path that has ".udb" appended), reading and writing whole files as bytes or UTF-8
 * text, and building paths in fixed cache directories for TXT work. The methods keep no state of
 * their own and lean on each other: readFile2 chains readFile into convertString4UTF8, writeFile2
 * chains convertByteArray4UTF8 into writeFile, and copyFile and getAbsolutePath both use
 * isSameFile. Many failures come back as false, null or an empty string, with the exception
 * printed or logged rather than thrown.
 */
package com.galvovex.apabikit.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.galvovex.apabi.util.Base64;
import com.galvovex.apabi.util.BufferConvertUtil;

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
    public static final String EPUB_FILE_EXTENTION = "epub";
    public static final String CEBX_FILE_EXTENTION = "cebx";
    public static final String PDF_FILE_EXTENTION = "pdf";
    public static final String TXT_FILE_EXTENTION = "txt";

    /**
     * Hashes the path's bytes in the platform default charset with MD5, Base64-encodes the digest
     * and passes it through filterInvalidChar, so any '/' in the encoding becomes '-'. The same
     * path always gives the same name; null or empty input gives "".
     */
    public static String getUniqueFileName(String fullPath) {
        if (fullPath == null || fullPath.length() == 0) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(fullPath.getBytes());

            byte[] md5code = md.digest();
            String base64Str = Base64.encodeBytes(md5code);
            return filterInvalidChar(base64Str);
        } catch (NoSuchAlgorithmException e) {
        }

        // Reached only when MD5 is not available from MessageDigest.
        return null;
    }

    /**
     * Deletes the regular files under path, descending into subdirectories, but never removes a
     * directory itself. Returns false when path is missing or not a directory, and otherwise true
     * only if at least one subdirectory was met.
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
            // The recursive call empties the subdirectory, and the flag records that a
            // subdirectory was found; that flag is the method's return value.
            if (temp.isDirectory()) {
                //先删除文件夹里面的文件
                delAllFile(path + "/" + tempList[i]);
                flag = true;
            }
        }
        return flag;
    }

    public static boolean delFile(String path) {
        File temp = new File(path);
        if (temp.isFile()) {
            temp.delete();
            return true;
        }
        return false;
    }

    /**
     * Removes the file and its ".udb" companion, whichever of them exists. Returns false only for
     * a directory, so true also covers the case where neither file existed.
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

    public static boolean isFileExist(String fullPath) {
        if (fullPath == null || fullPath.length() == 0) {
            return false;
        }

        File file = new File(fullPath);
        return file.exists();
    }

    /**
     * Counts a book as present when either the plain path or the path with ".udb" appended exists.
     */
    public static boolean isFileOrUdbFileExist(String fullPath) {
        if (fullPath == null) {
            return false;
        }

        File file = new File(fullPath);
        File udbFile = new File(fullPath + ".udb");

        return file.exists() || udbFile.exists();
    }

    public static boolean isDirectoryExist(String directory) {
        File file = new File(directory);
        return file.isDirectory();
    }

    /**
     * The flag lets each caller decide how a null or missing path counts; an existing file counts
     * as empty only when its length is 0.
     */
    public static boolean isEmptyFile(String fullPath, boolean defaultReturnValueWhenPathInvalid) {
        if (fullPath == null) {
            return defaultReturnValueWhenPathInvalid;
        }

        File file = new File(fullPath);
        if (!file.exists()) {
            return defaultReturnValueWhenPathInvalid;
        }

        return file.length() == 0;
    }

    public static String getAbsolutePath(String path, String defaultWhenPathInvalid) {
        if (path == null) {
            return defaultWhenPathInvalid;
        }

        File file = new File(path);
        if (!file.exists()) {
            return defaultWhenPathInvalid;
        }

        String absolutePath = file.getAbsolutePath();

        // A path under "/sdcard" is rewritten with "/mnt" in front, e.g.
        // "/sdcard/ApabiReader/a.epub" becomes "/mnt/sdcard/ApabiReader/a.epub", but only when
        // isSameFile finds both refer to the same file under "ApabiReader"; otherwise the mismatch
        // is logged and the plain absolute path is returned.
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
     * Takes the text after the last dot in lower case: "a/B.PDF" gives "pdf", while "a." and "a"
     * both give "".
     */
    public static String getFileExt(String filePath) {
        int lastDot = filePath.lastIndexOf(".");
        if (lastDot == -1 || lastDot >= filePath.length() - 1)
            return "";
        return filePath.substring(lastDot + 1).toLowerCase();
    }

    public static boolean isFontFile(String filePath) {
        if (filePath == null)
            return false;

        int lastIndex = filePath.lastIndexOf(".");
        if (-1 == lastIndex || lastIndex == filePath.length() - 1) {
            return false;
        }

        File fontFile = new File(filePath);
        if (!fontFile.exists() || !fontFile.isFile()) {
            return false;
        }

        return (filePath.substring(lastIndex + 1).equalsIgnoreCase("ttf"));
    }

    /**
     * Unlike the other type checks, this accepts a path whose ".udb" companion exists even when
     * the file itself does not, and it does not require a regular file.
     */
    public static boolean isCEBXFile(String filePath) {
        if (filePath == null)
            return false;

        int lastIndex = filePath.lastIndexOf(".");
        if (-1 == lastIndex || lastIndex == filePath.length() - 1) {
            return false;
        }

        if (!isFileOrUdbFileExist(filePath))
            return false;

        return (filePath.substring(lastIndex + 1).equalsIgnoreCase(CEBX_FILE_EXTENTION));
    }

    public static boolean isPDFFile(String filePath) {
        if (filePath == null)
            return false;

        int lastIndex = filePath.lastIndexOf(".");
        if (-1 == lastIndex || lastIndex == filePath.length() - 1) {
            return false;
        }

        File pdfFile = new File(filePath);
        if (!pdfFile.exists() || !pdfFile.isFile()) {
            return false;
        }

        return (filePath.substring(lastIndex + 1).equalsIgnoreCase(PDF_FILE_EXTENTION));
    }

    public static boolean isTXTFile(String filePath) {
        if (filePath == null)
            return false;

        int lastIndex = filePath.lastIndexOf(".");
        if (-1 == lastIndex || lastIndex == filePath.length() - 1) {
            return false;
        }

        File txtFile = new File(filePath);
        if (!txtFile.exists() || !txtFile.isFile()) {
            return false;
        }

        return (filePath.substring(lastIndex + 1).equalsIgnoreCase(TXT_FILE_EXTENTION));
    }

    public static boolean isEPUBFile(String filePath) {
        if (filePath == null)
            return false;

        int lastIndex = filePath.lastIndexOf(".");
        if (-1 == lastIndex || lastIndex == filePath.length() - 1) {
            return false;
        }

        File epubFile = new File(filePath);
        if (!epubFile.exists() || !epubFile.isFile()) {
            return false;
        }

        return (filePath.substring(lastIndex + 1).equalsIgnoreCase(EPUB_FILE_EXTENTION));
    }

    /**
     * Returns the name between the last '/' and the last '.': "/x/book.epub" gives "book". Without
     * a '/', without a '.', or when the dot belongs to a directory ("/x.y/book"), the whole input
     * comes back unchanged.
     */
    public static String getFileNameByPath(String filePath) {
        int startPos = filePath.lastIndexOf("/");
        int endPos = filePath.lastIndexOf(".");

        String fileName = filePath;
        if (startPos == -1 || endPos == -1 || endPos <= startPos)
            return fileName;

        fileName = filePath.substring(startPos + 1, endPos);
        return fileName;
    }

    /**
     * Returns everything after the last '/', extension included ("/x/book.epub" gives
     * "book.epub"), or the whole input when it has no '/'.
     */
    public static String getFullFileNameByPath(String filePath) {
        int startPos = filePath.lastIndexOf("/");
        int endPos = filePath.length();

        String fileName = filePath;
        if (startPos == -1 || endPos == -1 || endPos <= startPos)
            return fileName;

        fileName = filePath.substring(startPos + 1, endPos);
        return fileName;
    }

    /**
     * Differs from getFileNameByPath in that a missing '/' still works ("book.epub" gives "book"),
     * while a missing dot or a leading dot (".epub") gives "" instead of the input.
     */
    public static String getFileNameByShortPath(String filePath) {
        int startPos = filePath.lastIndexOf("/");
        startPos++;
        int endPos = filePath.lastIndexOf(".");

        if (endPos == -1 || endPos <= startPos)
            return "";

        return filePath.substring(startPos, endPos);
    }

    /**
     * 获取文件大小
     *
     * @param fullPath
     * @return 文件大小
     */
    public static long getFileSize(String fullPath) {
        File file = new File(fullPath);
        return file.length();
    }

    /**
     * Failure is silent; the caller must check the destination to know whether the rename
     * happened.
     */
    public static void renameFile(String srcPath, String destPath) {
        File file = new File(srcPath);
        if (file.renameTo(new File(destPath))) {
            file.delete();
        }
    }

    /**
     * Keeps everything up to and including the last dot: ("a/b.txt", "epub") gives "a/b.epub"; a
     * path without any dot gives null.
     */
    public static String renameFileExt(String srcPath, String newExt) {
        if (srcPath == null || newExt == null) {
            return null;
        }

        int dotPos = srcPath.lastIndexOf('.');
        if (dotPos == -1) {
            return null;
        }

        return srcPath.substring(0, dotPos + 1) + newExt;
    }

    /**
     * 特殊字符过滤，文件路径、文件名不能含有以下字符
     *
     */
    public static String filterInvalidChar(String fileName) {

        if (fileName.length() <= 0)
            return "";

        StringBuilder formatFileName = new StringBuilder(fileName.length());
        int n = fileName.length();
        for (int i = 0; i < n; i++) {
            char c = fileName.charAt(i);
            // Drops characters that are not allowed in file names and turns '/' into '-', so
            // "a/b:c" becomes "a-bc".
            switch (c) {
                case '"':
                case '*':
                case '?':
                case '<':
                case '>':
                case '|':
                case '\\':
                case ':':
                    break;
                case '/':
                    formatFileName.append('-');
                    break;
                default:
                    formatFileName.append(c);
            }
        }

        return formatFileName.toString();
    }

    /**
     * Each entry is the fraction of a megabyte worth one of the seven highest bits below 2^20,
     * from bit 19 (0.5) down to bit 13 (about 0.008).
     */
    private static final float ratios[] = {
            0.5F, 0.25F, 0.125F, 0.0625F, 0.0312F, 0.0156F, 0.008F
    };

    /**
     * Gives whole megabytes plus a sum of fixed fractions for the top seven remainder bits; lower
     * bits are ignored. Example: 3,538,944 bytes is 3 MB plus 0x60000, whose bits 18 and 17 add
     * 0.25 and 0.125, giving 3.375.
     */
    public static float getApproximateMegabytes(long bytes) {
        boolean isNegative = false;
        if (bytes < 0) {
            isNegative = true;
            bytes = -bytes;
        }

        // The shift gives whole megabytes and the mask keeps the remaining 20 bits below one
        // megabyte.
        long ttInMB = bytes >> 20;
        long ttModMB = bytes & 0x0FFFFF;

        float result = 0.0f;
        result += ttInMB;

        int N = ratios.length;
        for (int i = 0; i < N; ++i) {
            // i = 0 tests bit 19 (half a megabyte), matching ratios[0] = 0.5.
            long bitTest = 1 << (19 - i);
            if ((ttModMB & bitTest) != 0) {
                result += ratios[i];
            }
        }

        if (isNegative) {
            result = -result;
        }

        return result;
    }

    /**
     * Returns true without copying when isSameFile matches the two paths, and also when the source
     * does not exist; false comes back only for empty arguments or an exception during the copy.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            if (oldPath == null || oldPath.length() == 0 || newPath == null || newPath.length() == 0)
                return false;

            if (isSameFile(oldPath, newPath))
                return true;

            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // Copies in 1 KB blocks; the nested finally blocks close the output stream and then
            // the input stream even when a read or write throws.
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1024];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            bytesum += byteread; // 字节数 文件大小
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Compares only the part of each path from the first "ApabiReader" onward, so
     * "/sdcard/ApabiReader/a" and "/mnt/sdcard/ApabiReader/a" match. If either path lacks that
     * marker the result is false, even for identical strings.
     */
    public static boolean isSameFile(String src, String dest) {
        if (src == null || dest == null)
            return false;

        int index1 = src.indexOf("ApabiReader");
        int index2 = dest.indexOf("ApabiReader");

        if (index1 == -1 || index2 == -1)
            return false;

        String src1 = src.substring(index1);
        String dest1 = dest.substring(index2);

        if (src1 == null || dest1 == null)
            return false;

        return src1.equals(dest1);
    }

    /**
     * Hands the stream to BufferConvertUtil and turns an IOException into a null result.
     */
    public static byte[] input2byte(InputStream inStream) {
        byte[] result = null;

        try {
            result = BufferConvertUtil.input2byte(inStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 读取整个文件的内容.
     *
     * @param filePath 文件路径.
     * @return 文件的内容. 内容为空或程序错误将返回null.
     */
    public static byte[] readFile(String filePath) {
        try {
            RandomAccessFile raf = new RandomAccessFile(filePath, "r");
            try {
                // The whole file is read in one call, so its length must fit in an int buffer; an
                // empty file gives null rather than an empty array.
                int len = (int) raf.length();
                if (len == 0)
                    return null;

                byte[] ret = new byte[len];
                int rc = raf.read(ret);
                // A short read makes the result null rather than partly filled.
                if (rc != -1 && rc != len) {
                    android.util.Log.e("readFile", "IO, program error.");
                    return null;
                }
                return ret;
            } finally {
                raf.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            android.util.Log.e("readFile", "IO, program error.");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 用指定编码解释byte[]为字符串.
     *
     * @param data     需要解码的字节数组.
     * @param encoding 编码类型, 如UTF8.
     * @return 字符串.
     */
    public static String convertString(byte[] data, String encoding) {
        // Null or empty input gives null, which readFile2 relies on when readFile returns null for
        // an empty or unreadable file.
        if (data == null || data.length <= 0) {
            android.util.Log.e("convertString", "IO, program error.");
            return null;
        }
        try {
            return new String(data, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            android.util.Log.e("convertString", "UnsupportedEncodingException");
        }
        return null;
    }

    /**
     * 使用指定编码类型对字符串进行编码.
     *
     * @param data     需要进行编码的字符
     * @param encoding 编码类型, 如UTF8.
     * @return byte 字节数据.
     */
    public static byte[] convertByteArray(String data, String encoding) {
        if (data == null || data.length() <= 0) {
            android.util.Log.e("convertByteArray", "IO, program error.");
            return null;
        }
        if (encoding == null || encoding.length() <= 0) {
            android.util.Log.e("convertByteArray", "IO, program error.");
            return null;
        }
        try {
            return data.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            android.util.Log.e("convertByteArray", "UnsupportedEncodingException");
        }
        return null;
    }

    /**
     * 编码为UTF16-LE的字节数组.
     *
     * @param data 需要进行编码的字符
     * @return byte 字节数据.
     */
    public static byte[] convertByteArray4UTF16LE(String data) {
        return convertByteArray(data, "UTF-16LE");
    }

    /**
     * 编码为UTF8的字节数组.
     *
     * @param data 需要进行编码的字符
     * @return byte 字节数据.
     */
    public static byte[] convertByteArray4UTF8(String data) {
        return convertByteArray(data, "UTF8");
    }

    /**
     * 将UTF16-LE字节数组解释为字符串.
     *
     * @param data 需要解码的字节数组.
     * @return 字符串.
     */
    public static String convertString4UTF16LE(byte[] data) {
        return convertString(data, "UTF-16LE");
    }

    /**
     * 将UTF8字节数组解释为字符串.
     *
     * @param data 需要解码的字节数组.
     * @return 字符串.
     */
    public static String convertString4UTF8(byte[] data) {
        return convertString(data, "UTF8");
    }

    public static String readFile2(String filePath) {
        byte[] data = readFile(filePath);
        return convertString4UTF8(data);
    }

    /**
     * 把byte[]写入文件.
     *
     * @param data     需要写入的内容.
     * @param filePath 写入的文件路径.
     * @return 成功返回true, 失败返回false.
     */
    public static boolean writeFile(byte[] data, String filePath) {
        if (data == null || data.length <= 0 || filePath == null || filePath.length() < 0) {
            android.util.Log.e("writeFile", "IO, program error.");
            return false;
        }

        File f = new File(filePath);

        try {
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            try {
                raf.write(data);
                // The "rw" mode writes over an existing file from the start without shortening it,
                // so setLength cuts off any old tail: writing 40 bytes over a 100-byte file leaves
                // exactly 40 bytes.
                raf.setLength(data.length);
            } finally {
                raf.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            android.util.Log.e("writeFile", "FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            android.util.Log.e("writeFile", "IOException");
        }

        return false;
    }

    /**
     * 把UTF8格式的字符串写入到文件中.
     *
     * @param data     需要写入的内容.
     * @param filePath 写入的文件路径.
     * @return 成功返回true, 失败返回false.
     */
    public static boolean writeFile2(String data, String filePath) {
        byte[] dataArray = convertByteArray4UTF8(data);
        return writeFile(dataArray, filePath);
    }

    /**
     * 把bitmap保存到指定路径
     *
     * @param path
     * @param bitmap
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        try {
            File f = new File(path);
            // The file is created beforehand; any existing content is replaced when the output
            // stream opens it.
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            try {
                // The bitmap is always stored as PNG, so the file name's extension has no effect
                // on the format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                        fOut);

                fOut.flush();
            } finally {
                fOut.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a source TXT path to a file of the same full name inside a fixed cache directory,
     * creating that directory first if needed. Paths of four characters or fewer give null.
     */
    public static String txtProccessBadDataPath(Context context, String srcTxtFilePath) {
        if (srcTxtFilePath == null || srcTxtFilePath.length() <= 4)
            return null;

        String dirName = "/mnt/sdcard/cache/TXTData";
        File dir = new File(dirName);
        if (dir == null || !dir.exists()) {
            dir.mkdirs();
        }

        return (StringUtil.appendBuffer(dirName, File.separator, getFullFileNameByPath(srcTxtFilePath)));
    }

    public static String txtConvertFilePath(Context context, String srcTxtFilePath) {
        if (srcTxtFilePath == null || srcTxtFilePath.length() <= 4)
            return null;

        String dirName = "/mnt/sdcard/cache/TXTConvert";
        File dir = new File(dirName);
        if (dir == null || !dir.exists()) {
            dir.mkdirs();
        }

        return (StringUtil.appendBuffer(dirName, File.separator, getFullFileNameByPath(srcTxtFilePath)));
    }

    public static void delTxtConvertCache(Context context, String srcTxtFilePath) {
        if (srcTxtFilePath == null || srcTxtFilePath.length() <= 4)
            return;

        // This call also creates the cache directory when it is missing, before the converted copy
        // is deleted.
        String dirName = txtConvertFilePath(context, srcTxtFilePath);

        File file = new File(dirName);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }
}
