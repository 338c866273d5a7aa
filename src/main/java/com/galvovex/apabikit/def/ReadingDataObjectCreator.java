package com.galvovex.apabikit.def;

import java.util.Calendar;

/**
 * This class is used to creator Mark Object.<br/>
 * In Mark Object, it will include MarkID.<br/>
 */
public class ReadingDataObjectCreator {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ReadingDataObjectCreator mInstance	= null;
	/**
	 * Next ID for identified objects. IDs start at 0 and rise by one for each identified
	 * highlight, delete line, underline or note, so these kinds share one sequence.
	 */
	private int mCountOfIdentifiable = 0;
	
	
    private int mCustomColorOfCrossOut = 0xffff0000; //red
    private int mCustomColorOfUnderLine = 0xffff0000;//red
    private int mCustomColorOfHighlight = 0xffffef71;
	
	private ReadingDataObjectCreator() {
		
	}
	
	public static ReadingDataObjectCreator getInstance() {
		if (mInstance == null ) {
			mInstance = new ReadingDataObjectCreator();
		}
		return mInstance;
	}
	
    /**
     * Get color for creating new cross out note
     * @return color
     */
    public int getColor4CreatingCrossOut() {
        return mCustomColorOfCrossOut;
    }
    
    /**
     * Get color for creating new underline note
     * @return color
     */
    public int getColor4CreatingUnderline() {
        return mCustomColorOfUnderLine;
    }
    
    /**
     * Get color for creating new highlight note
     * @return color
     */
    public int getColor4CreatingHighlight() {
        return mCustomColorOfHighlight;
    }

	/**
	 * Create a Highlight Object
	 * @return highlight object
	 */
	public Highlight createHighlight(boolean identified) {
		// The one-argument forms add a creation time only for identified objects, but always apply
		// the default color.
		return createHighlight(identified, identified);
	}

	/**
	 * Create a Delete line Object
	 * @return Delete line Object
	 */	
	public DeleteLine createDeleteline(boolean identified) {
		return createDeleteline(identified, identified);
	}
	
	/**
	 * Create a UnderLine Object
	 * @return UnderLine Object
	 */
	public UnderLine createUnderline(boolean identified) {
		return createUnderline(identified, identified);
	}

	/**
	 * Create a Note Object
	 * @return Note Object
	 */
	public Note createNote(boolean identified) {
		// Notes never receive a default color.
		return createNote(identified,identified);
	}
	
	/**
	 * Create a Highlight Object
	 * @return highlight object
	 */
	public Highlight createHighlight(boolean identified, boolean setTime) {
		return createHighlight(identified, setTime, true);
	}

	/**
	 * Create a Delete line Object
	 * @return Delete line Object
	 */	
	public DeleteLine createDeleteline(boolean identified, boolean setTime) {
		return createDeleteline(identified, setTime, true);
	}
	
	/**
	 * Create a UnderLine Object
	 * @return UnderLine Object
	 */
	public UnderLine createUnderline(boolean identified, boolean setTime) {
		return createUnderline(identified, setTime, true);
	}
	
	/**
	 * Create a Highlight Object
	 * @return highlight object
	 */
	public Highlight createHighlight(boolean identified, boolean setTime, boolean setColor) {
		// -1 marks an object without an ID. The counter advances only when identified is true.
		int newID = -1;
		if (identified)
			newID = mCountOfIdentifiable++;
		Highlight ret = new Highlight(newID);
		if (setTime)
			setTime(ret);
		if (setColor)
			ret.color = getColor4CreatingHighlight();
		return ret;
	}

	/**
	 * Create a Delete line Object
	 * @return Delete line Object
	 */	
	public DeleteLine createDeleteline(boolean identified, boolean setTime, boolean setColor) {
		int newID = -1;
		if (identified)
			newID = mCountOfIdentifiable++;
		DeleteLine ret = new DeleteLine(newID);
		if (setTime)
			setTime(ret);
		if (setColor)
			ret.setColor(getColor4CreatingCrossOut());
		return ret;
	}
	
	/**
	 * Create a UnderLine Object
	 * @return UnderLine Object
	 */
	public UnderLine createUnderline(boolean identified, boolean setTime, boolean setColor) {
		int newID = -1;
		if (identified)
			newID = mCountOfIdentifiable++;
		UnderLine ret = new UnderLine(newID);
		if (setTime)
			setTime(ret);
		if (setColor)
			ret.setColor(getColor4CreatingUnderline());
		return ret;
	}
	
	/**
	 * Create a Note Object
	 * @return Note Object
	 */
	public Note createNote(boolean identified, boolean setTime) {
		int newID = -1;
		if (identified)
			newID = mCountOfIdentifiable++;
		Note ret = new Note(newID);
		if (setTime)
			setTime(ret);
		return ret;
	}
	
	
	/**
	 * The id overloads keep the given ID without advancing the counter, and set neither time nor
	 * color.
	 */
	public Highlight createHighlight(int id) {
		return new Highlight(id);
	}
	
	public DeleteLine createDeleteline(int id) {
		return new DeleteLine(id);
	}
	
	public UnderLine createUnderline(int id) {
		return new UnderLine(id);
	}
	
	private void setTime(BaseData baseData) {
		// Creation time is the current moment taken from the default Calendar.
		baseData.creationTime = Calendar.getInstance().getTime();
	}
}
