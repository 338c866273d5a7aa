/*
 * Stores page-split data as files of big-endian 4-byte ints. Writers open a fresh DataOutputStream
 * on each call, which truncates the file. Readers share one static RandomAccessFile: each calls
 * closeRaf to drop the previous one, then reopens the path in "rw" mode, which creates the file if
 * it is missing. After a successful read the file stays open until the next read or an explicit
 * closeRaf. Every method catches its I/O errors, prints them and returns a default value instead
 * of throwing.
 */
package com.galvovex.apabikit.domain;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据保存类
 *
 */
public class DividePageRecord {
	public static final int VERSION = 1;

	/**
	 * Holds the one file currently open for reading; each read method replaces it.
	 */
	private static RandomAccessFile raf = null;

	/**
	 * 写入文件的版本信息
	 * @param versionNum  版本号
	 * @param path  分页记录路径
	 */
	public static void writeVersionInfo(int versionNum, String path) {

		File file = new File(path);
		DataOutputStream dos;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream truncates the file, so it ends up holding only this int.
			dos = new DataOutputStream(new FileOutputStream(file));
			if (dos != null) {
				dos.writeInt(versionNum);
				dos.flush();
				dos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读版本信息
	 *
	 * @param path
	 * @return
	 */
	public static int readVersionInfo(String path) {
		// Stays 0 when the file is shorter than 4 bytes or cannot be opened.
		int version = 0;
		try {
			closeRaf();
			raf = new RandomAccessFile(path, "rw");
			if (raf != null) {
				version = raf.readInt();
			}
		} catch (Exception e) {
			closeRaf();
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 二进制流写入，每个int占4字节
	 */
	public static void writeBinaryStream(List<Integer> pageInfo, String path) {
		File file = new File(path);
		DataOutputStream dos;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			dos = new DataOutputStream(new FileOutputStream(file));
			if (dos != null) {
				try {
					for (int i = 0; i < pageInfo.size(); i++) {
						dos.writeInt(pageInfo.get(i));
					}
					dos.flush();
				} finally {
					dos.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读二进制流
	 *
	 * @param path
	 * @return
	 */
	public static List<Integer> readBinaryStream(String path) {
		List<Integer> pageInfo = null;
		try {
			closeRaf();
			raf = new RandomAccessFile(path, "rw");
			pageInfo = new ArrayList<Integer>();
			if (raf != null) {
				// Reads every whole int and ignores trailing bytes past a multiple of 4, so a
				// 10-byte file yields two values, read from bytes 0 and 4. If a read fails after
				// opening, the ints read so far are returned; if opening fails, the result is
				// null.
				for (int i = 0; i <= raf.length() - 4; i += 4) {
					raf.seek(i);
					pageInfo.add(raf.readInt());
				}
			}
		} catch (Exception e) {
			closeRaf();
			e.printStackTrace();
		}
		return pageInfo;
	}

	/**
	 * 获得Epub格式的分页文件的总页数
	 *
	 * @param path
	 * @return
	 */
	public static int getEpubTotalPageCount(String path) {
		// The last int of an EPUB split file holds the page count; an empty or unreadable file
		// yields 1.
		int pageCounts = 1;
		try {
			closeRaf();
			raf = new RandomAccessFile(path, "rw");
			if (raf != null) {
				raf.seek(raf.length() - 4);
				pageCounts = raf.readInt();
			}
		} catch (Exception e) {
			closeRaf();
			e.printStackTrace();
		}
		return pageCounts;
	}

	/**
	 * 获得TXT格式的分页文件的总页数
	 *
	 * @param path
	 * @return
	 */
	public static int getTXTTotalPageCount(String path) {
		int pageCounts = 1;
		try {
			closeRaf();
			raf = new RandomAccessFile(path, "rw");
			if (raf != null) {
				// For TXT each int is one page, so the count is the file length divided by 4. An
				// empty file gives 0, and the default of 1 applies only when opening fails.
				pageCounts = (int) (raf.length() / 4);
			}
		} catch (Exception e) {
			closeRaf();
			e.printStackTrace();
		}
		return pageCounts;
	}

	/**
	 * 根据页码获得跳转位置
	 * @param path
	 * @param index
	 * @return
     */
	public static int getGotoPosition(String path, int index) {
		int pageId = 0;
		try {
			closeRaf();
			raf = new RandomAccessFile(path, "rw");
			if (raf != null) {
				// index is 1-based: page 1 reads bytes 0 to 3 and page 3 reads bytes 8 to 11. An
				// index of 0 or less seeks to a negative position, which throws, so the method
				// returns 0.
				raf.seek((index - 1) * 4);
				pageId = raf.readInt();
			}
		} catch (Exception e) {
			closeRaf();
			e.printStackTrace();
		}
		return pageId;
	}

	/**
	 * 根据偏移量二分查找所在页
	 *
	 * @param path
	 * @param offset
	 * @return index 页序号
	 */
	public static int getCurPageNum(String path, int offset) {
		// Does a binary search over page start offsets and returns the 1-based page whose start is
		// at or below offset while the next page's start is above it. Take entries 0, 100 and 200.
		// For offset 150, the search probes entry 1 (100 < 150), sees that entry 2 is 200 > 150,
		// and returns 2. For offset 250, low moves to 2, entry 2 is below the offset and is the
		// last page, so it returns 3. For offset 200, entry 2 matches exactly and it returns 3.
		int index = 0;
		try {
			closeRaf();
			raf = new RandomAccessFile(path, "rw");
			if (raf != null) {
				int pageCounts = (int) (raf.length() / 4);// 文档总页数
				int low = 0;
				int high = pageCounts - 1;
				while (low <= high) {
					int middle = (low + high) / 2;
					int temp = getOffset(raf, middle);
					if (temp == offset) {// 当前页的偏移量 == 本页偏移量，则返回index
						return middle + 1;
					} else if (temp > offset) {// 当前页偏移量 > 本页偏移量，查询前一页的偏移量
						if (getOffset(raf, middle - 1) < offset) {// 前一页的偏移量 < 本页偏移量
							return middle;
						}
					} else if (temp < offset) {// 当前页偏移量 < 本页偏移量
						if ((middle + 1) >= pageCounts) {// 超出最后一页
							return middle + 1;
						} else {
							if (getOffset(raf, middle + 1) > offset) {// 后一页偏移量 > 本页偏移量
								return middle + 1;
							}
						}
					}
					if (temp > offset) {// 下一次检索范围在前
						high = middle - 1;
					}
					if (temp < offset) {// 下一次检索范围在后
						low = middle + 1;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			closeRaf();
		}
		// Reached for an empty file, giving page 1. It is also reached after an exception, for
		// example when probing entry -1 because offset lies below the first entry.
		return index + 1;
	}

	public static void closeRaf() {
		if (raf != null) {
			try {
				raf.close();
				// raf is reset to null even if close fails, so the next reader always opens the
				// file afresh.
				raf = null;
			} catch (IOException e) {
				raf = null;
				e.printStackTrace();
			}
		}
	}

	/**
	 * index is 0-based here: index 0 reads bytes 0 to 3.
	 */
	private static int getOffset(RandomAccessFile raf, int index)
			throws IOException {
		raf.seek(index * 4);
		return raf.readInt();
	}
}
