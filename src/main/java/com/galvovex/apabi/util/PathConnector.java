/*
 * Builds a file path by appending segments and the platform File.separator into one StringBuilder,
 * with every method returning the same object for chaining. The add overloads put a separator
 * after each segment except the last, so add("a", "b", "c") gives a/b/c where the separator is /.
 * Segments are appended as given, so a segment already ending in a separator yields a doubled one.
 */
package com.galvovex.apabi.util;

import java.io.File;

/**
 * A class using for connecting the file path, remember to add file separator.
 *
 */
public class PathConnector {
	private static final int DEFAULT_PATH_LEN = 256;
	private StringBuilder mPath = new StringBuilder(DEFAULT_PATH_LEN);

	public PathConnector() {
	}

	public PathConnector add(String path1, String path2) {
		return addPathAndSep(path1).addPath(path2);
	}

	public PathConnector add(String path1, String path2, String path3) {
		return addPathAndSep(path1).addPathAndSep(path2).addPath(path3);
	}

	public PathConnector add(String path1, String path2, String path3,
			String path4) {
		return addPathAndSep(path1).addPathAndSep(path2).addPathAndSep(path3)
				.addPath(path4);
	}

	public PathConnector add(String path1, String path2, String path3,
			String path4, String path5) {
		return addPathAndSep(path1).addPathAndSep(path2).addPathAndSep(path3)
				.addPathAndSep(path4).addPath(path5);
	}

	public PathConnector addPathAndSep(String path) {
		mPath.append(path).append(File.separator);
		return this;
	}

	public PathConnector addPath(String filePath) {
		mPath.append(filePath);
		return this;
	}

	public PathConnector addSepAndPath(String path) {
		mPath.append(File.separator).append(path);
		return this;
	}

	/**
	 * Converts the builder to a string to test the tail, and appends one separator only when it is
	 * missing.
	 */
	public PathConnector ensureEndWithFileSep() {
		if (mPath.toString().endsWith(File.separator)) {
			return this;
		} else {
			mPath.append(File.separator);
			return this;
		}
	}

	/**
	 * Removes only one trailing separator, so a// becomes a/. A path that is just one separator
	 * becomes empty.
	 */
	public PathConnector ensureNoTailFileSep() {
		if (!mPath.toString().endsWith(File.separator)) {
			return this;
		} else {
			final String tmp = mPath.toString();
			if (tmp.length() == 1) {
				mPath = new StringBuilder(DEFAULT_PATH_LEN);
				return this;
			}
			mPath = new StringBuilder(DEFAULT_PATH_LEN);
			mPath.append(tmp.substring(0, tmp.length() - File.separator.length()));
			return this;
		}
	}

	public String getResult() {
		return mPath.toString();
	}

	@Override
	public String toString() {
		return getResult();
	}

	/**
	 * Replaces the builder rather than emptying it, which brings the starting capacity back to
	 * 256.
	 */
	public PathConnector clear() {
		mPath = new StringBuilder(DEFAULT_PATH_LEN);
		return this;
	}
}
