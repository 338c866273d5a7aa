/*
 * Defines the delete-line mark on top of the base it shares with underlines. It supplies its type
 * string and default color, and it identifies instances by ID.
 */
package com.galvovex.apabi.domain.readingdata;

import com.galvovex.apabi.domain.readingdata.basics.DefaultValues;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.domain.readingdata.datadefs.CommonBaseForUnderLineAndDeleteLine;

public class DeleteLine extends CommonBaseForUnderLineAndDeleteLine {

	DeleteLine(int id) {
		super();
		// Color starts from getDefaultColor, and the caller must supply the ID because none is
		// generated here.
		color = getDefaultColor();
		setID(id);
	}

	@Override
	public String getType() {
		return "DeleteLine";
	}

	@Override
	public int getDefaultColor() {
		return DefaultValues.DEFAULT_DELETELINE_COLOR;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof DeleteLine))
			return false;
		return super.isTheSameObject((BaseData) object);
	}

	@Override
	public int hashCode() {
		return mID;
	}

	private static final long serialVersionUID = -6965615622318201280L;
}
