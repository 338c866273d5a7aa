package com.galvovex.apabi.domain.doc.txt.catalogcore;

import android.util.Log;

import com.galvovex.apabi.domain.doc.txt.TxtCatalogElement;

import java.util.ArrayList;

/**
 * Reads the file line by line and keeps the lines that the matcher takes as headings, with the
 * byte offset of each line. After a heading it skips a block of fileLength / MAXCATALOG bytes,
 * so no chapter is shorter than that and the catalog holds at most about MAXCATALOG entries.
 */
public class TxtCatalogSkipBlockRecognizer implements TxtCatalogRecognizer {

	private static final String TAG = "TxtCatalogSkipBlockRecognizer";

	private TXTBufferedFileReader mReader = null;
	private TxtCatalogRegExpMatcher mMatcher = null;
	private ArrayList<TxtCatalogElement> mResult = new ArrayList<TxtCatalogElement>();
	private int mSkipBytes = 0;
	private boolean mIsCompleted = false;

	/**
	 * The reader detects the file's charset itself, so the second argument is not read. A
	 * matcher must be set first.
	 */
	@Override
	public boolean initialize(String sourcePath, String outputPath) {
		mResult.clear();
		mIsCompleted = false;
		mReader = new TXTBufferedFileReader();
		if (mMatcher == null || !mReader.openFile(sourcePath)) {
			mReader = null;
			return false;
		}
		mMatcher.prepare();
		mSkipBytes = (int) (mReader.getFileSize() / MAXCATALOG);
		return true;
	}

	/**
	 * Goes on for at least bytes more bytes of the file, or to its end.
	 *
	 * @return false when not initialized
	 */
	@Override
	public boolean recognize(long bytes) {
		if (mReader == null) {
			return false;
		}
		long stop = mReader.getCurrentOffset() + bytes;
		while (!mIsCompleted && mReader.getCurrentOffset() < stop) {
			String line = mReader.readQualifiedLine();
			if (line == null) {
				mIsCompleted = true;
			} else if (mMatcher.isBodyCatalogElement(line)) {
				mResult.add(new TxtCatalogElement(line, mReader.getCurLineHeadPos()));
				mIsCompleted = mResult.size() >= MAXCATALOG;
				mReader.skipBlock(mSkipBytes);
			}
		}
		if (mIsCompleted) {
			mReader.closeFile();
		}
		return true;
	}

	@Override
	public boolean isCompleted() {
		return mIsCompleted;
	}

	@Override
	public void setRegExpMatcher(TxtCatalogRegExpMatcher matcher) {
		mMatcher = matcher;
	}

	@Override
	public ArrayList<TxtCatalogElement> getResult() {
		return mResult;
	}

	/**
	 * Bytes read so far; the file length once completed.
	 */
	@Override
	public long getApproximateNumOfProcessed() {
		if (mReader == null) {
			return 0;
		}
		return mIsCompleted ? mReader.getFileSize() : mReader.getCurrentOffset();
	}

	@Override
	public void printResults() {
		for (TxtCatalogElement e : mResult) {
			Log.i(TAG, e.getOffset() + " " + e.getTitle());
		}
	}

	@Override
	public void printCountOfCatalogElement() {
		Log.i(TAG, "catalog elements: " + mResult.size());
	}

	/**
	 * Recognizes the rest of the file at once and logs the time it took.
	 */
	@Override
	public void testTimeOfRecognition() {
		long start = System.currentTimeMillis();
		while (mReader != null && !mIsCompleted && recognize(mReader.getFileSize())) {
		}
		Log.i(TAG, "recognized in " + (System.currentTimeMillis() - start) + " ms");
	}
}
