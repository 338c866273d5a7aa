/*
 * Factory for annotation model objects. It assigns ids from one counter shared by highlights,
 * delete-lines, underlines and notes, and can optionally stamp a creation time and a configured
 * color. The shorter overloads fill in the missing flags: the one-flag forms use that flag for
 * both the id and the time, and the two-flag forms also set the color, except for notes, which
 * have no color option. The int-id forms wrap an existing id without touching the counter.
 */
package com.galvovex.apabi.domain.readingdata;

import com.galvovex.apabi.domain.readingdata.basics.DefaultValues;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;

import java.util.Calendar;

/**
 * data creation shares the id counter for the identifiable data objects,
 * so make this data factory as singleton pattern
 * 
 */
public class ReadingDataObjectCreator {

	private static ReadingDataObjectCreator mInstance = null;
	/**
	 * Holds the next id to hand out. Identified objects get 0, 1, 2 and so on across all types,
	 * while unidentified ones get -1. For example, createHighlight(true) followed by
	 * createNote(true) gives ids 0 and 1. The single instance is never replaced, so the count
	 * persists for the process.
	 */
	private int mCountOfIdentifiable = 0;

	/**
	 * An opaque red ARGB value, used as the starting color for both delete-lines and underlines.
	 */
	private static final int RED = 0xffff0000;
	private int mCustomColorOfCrossOut = RED;
	private int mCustomColorOfUnderLine = RED;
	private int mCustomColorOfHighlight = DefaultValues.DEFAULT_HIGHLIGHT_COLOR;

	private ReadingDataObjectCreator() {

	}

	/**
	 * Created lazily on the first call; every later call returns the same object and therefore the
	 * same counter.
	 */
	public static ReadingDataObjectCreator getInstance() {
		if (mInstance == null) {
			mInstance = new ReadingDataObjectCreator();
		}

		return mInstance;
	}

	public int getColor4CreatingCrossOut() {
		return this.mCustomColorOfCrossOut;
	}

	public int getColor4CreatingUnderline() {
		return this.mCustomColorOfUnderLine;
	}

	public int getColor4CreatingHighlight() {
		return this.mCustomColorOfHighlight;
	}

	/**
	 * createHighlight(true) becomes (true, true, true): a new id, the current time and the
	 * highlight color. createHighlight(false) gives id -1 and no time, but the color is still set.
	 */
	public Highlight createHighlight(boolean identified) {
		return createHighlight(identified, identified);
	}

	public DeleteLine createDeleteline(boolean identified) {
		return createDeleteline(identified, identified);
	}

	public UnderLine createUnderline(boolean identified) {
		return createUnderline(identified, identified);
	}

	public Note createNote(boolean identified) {
		return createNote(identified, identified);
	}

	public Highlight createHighlight(boolean identified, boolean setTime) {
		return createHighlight(identified, setTime, true);
	}

	public DeleteLine createDeleteline(boolean identified, boolean setTime) {
		return createDeleteline(identified, setTime, true);
	}

	public UnderLine createUnderline(boolean identified, boolean setTime) {
		return createUnderline(identified, setTime, true);
	}

	public Highlight createHighlight(boolean identified, boolean setTime,
			boolean setColor) {
		int id = -1;
		if (identified) {
			id = mCountOfIdentifiable++;
		}
		Highlight ret = new Highlight(id);

		if (setTime) {
			setTime(ret);
		}
		if (setColor) {
			ret.color = getColor4CreatingHighlight();
		}
		return ret;
	}

	public DeleteLine createDeleteline(boolean identified, boolean setTime,
			boolean setColor) {
		int id = -1;
		if (identified) {
			id = mCountOfIdentifiable++;
		}
		DeleteLine ret = new DeleteLine(id);

		if (setTime) {
			setTime(ret);
		}
		if (setColor) {
			ret.setColor(getColor4CreatingCrossOut());
		}
		return ret;
	}

	public UnderLine createUnderline(boolean identified, boolean setTime,
			boolean setColor) {
		int id = -1;
		if (identified) {
			id = mCountOfIdentifiable++;
		}
		UnderLine ret = new UnderLine(id);

		if (setTime) {
			setTime(ret);
		}
		if (setColor) {
			ret.setColor(getColor4CreatingUnderline());
		}
		return ret;
	}

	public Note createNote(boolean identified, boolean setTime) {
		int id = -1;
		if (identified) {
			id = mCountOfIdentifiable++;
		}
		Note ret = new Note(id);

		if (setTime) {
			setTime(ret);
		}
		return ret;
	}

	/**
	 * call this function for data creation when the data has been already
	 * identified
	 */
	public Highlight createHighlight(int id) {
		return new Highlight(id);
	}

	/**
	 * call this function for data creation when the data has been already
	 * identified
	 */
	public DeleteLine createDeleteline(int id) {
		return new DeleteLine(id);
	}

	/**
	 * call this function for data creation when the data has been already
	 * identified
	 */
	public UnderLine createUnderline(int id) {
		return new UnderLine(id);
	}

	/**
	 * Stamps the current instant at the moment of creation.
	 */
	private void setTime(BaseData baseData) {
		Calendar calendar = Calendar.getInstance();
		baseData.creationTime = calendar.getTime();
	}
}
