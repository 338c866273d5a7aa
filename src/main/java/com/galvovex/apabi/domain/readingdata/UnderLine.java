/*
 * Underline annotation model with identity based on its id; its type name matches the tag that the
 * manager's parser recognizes.
 */
package com.galvovex.apabi.domain.readingdata;

import com.galvovex.apabi.domain.readingdata.basics.DefaultValues;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.domain.readingdata.datadefs.CommonBaseForUnderLineAndDeleteLine;

public class UnderLine extends CommonBaseForUnderLineAndDeleteLine {
	private static final long serialVersionUID = 3406861319441135695L;

	//package-level accessibility
	UnderLine(int id) {
		super.color = getDefaultColor();
		super.setID(id);
	}

	@Override
	public String getType() {
		return "UnderLine";
	}

	@Override
	public int getDefaultColor() {
		return DefaultValues.DEFAULT_UNDERLINE_COLOR;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof UnderLine)) {
			return false;
		}
		// Equality is delegated to the base identity check, and only for other UnderLine
		// instances.
		return super.isTheSameObject((BaseData)obj);
	}

	@Override
	public int hashCode() {
		// The id serves as the hash, so every unidentified underline (id -1) shares one hash
		// value.
		return super.mID;
	}
}
