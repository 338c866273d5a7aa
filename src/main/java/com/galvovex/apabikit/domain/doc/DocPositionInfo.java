/*
 * Holds a reading position as a unit index plus either a paragraph/element tag or a percentage,
 * and orders two positions. isBiggerThan and isSmallerThan choose the mode from this object's
 * isUsePercent flag alone; the other position's flag is not consulted. Position mode compares
 * index, then paragraph, then element. Percent mode compares index, then percent with a tolerance.
 */
package com.galvovex.apabikit.domain.doc;

import java.io.Serializable;

public class DocPositionInfo implements Serializable
{
	
	private static final long serialVersionUID = -1435050421848899811L;
	/**
	 * With equal index, percents count as different only when they differ by more than 0.001:
	 * 0.502 against 0.5 is bigger, 0.5005 against 0.5 is neither bigger nor smaller.
	 */
	private static final float DELTA_PERCENT = 0.001f; // MEMO: Now we think 0.1%的差异是值得去比较的。

	public int index = -1;
	public int paraIndex = -1;
	public int elemIndex = -1;
	public float percent = 0.0f;
	
	public boolean isUsePercent = false;
	
	public boolean isUsePercent() {
		return isUsePercent;
	}

	public void setUsePercent() {
		isUsePercent = true;
	}
	/**
	 * A position with exactly one of the two indexes set is neither a tag nor a non-tag.
	 */
	public boolean isTag() {
		return paraIndex != -1 && elemIndex != -1;
	}

	public boolean isNotTag() {
		return paraIndex == -1 && elemIndex == -1;
	}

	public boolean isBiggerThan(DocPositionInfo posInfo) {
		if (isUsePercent) return isBiggerPercentThan(posInfo);
		else return isBiggerPositionThan(posInfo);
	}
	
	public boolean isSmallerThan(DocPositionInfo posInfo) {
		if (isUsePercent) return isSmallerPercentThan(posInfo);
		else return isSmallerPositionThan(posInfo);
	}
	
	public boolean isBiggerPositionThan(DocPositionInfo posInfo)
	{
		if (this.index > posInfo.index)
		{
			return true;
		}
		else if (this.index == posInfo.index)
		{
			// At the same index, a tagged position ranks after an untagged one.
			if (posInfo.isNotTag() && this.isTag()) {
				return true;
			}

			if (this.isTag())
			{
				// Paragraph decides first and element only breaks ties, e.g. (3, 2, 9) is bigger
				// than (3, 2, 4).
				if (this.paraIndex > posInfo.paraIndex)
					return true;
				else if (this.paraIndex == posInfo.paraIndex && this.elemIndex > posInfo.elemIndex) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean isSmallerPositionThan(DocPositionInfo posInfo)
	{
		if (this.index < posInfo.index)
		{
			return true;
		}
		else if (this.index == posInfo.index)
		{
			if (posInfo.isTag() && this.isNotTag()) {
				return true;
			}
			
			// Unlike the bigger check, this branch requires both positions to be tagged.
			if (posInfo.isTag() && this.isTag()) {
				if (this.paraIndex < posInfo.paraIndex)
					return true;
				else if (this.paraIndex == posInfo.paraIndex && this.elemIndex < posInfo.elemIndex) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Paragraph and element indexes play no part in percent mode.
	 */
	public boolean isBiggerPercentThan(DocPositionInfo posInfo) {
		if (this.index > posInfo.index) {
			return true;
		}
		
		if (this.index == posInfo.index && this.percent - posInfo.percent > DELTA_PERCENT) {
			return true;
		}
		
		return false;
	}
	
	public boolean isSmallerPercentThan(DocPositionInfo posInfo) {
		if (this.index < posInfo.index) {
			return true;
		}
		
		if (this.index == posInfo.index && posInfo.percent - this.percent > DELTA_PERCENT) {
			return true;
		}
		
		return false;
	}
}
