/*
 * Callback contract through which EPUBGotoView reads the current position, maps fractions of the
 * book to positions and titles, and requests the jump.
 */
package com.galvovex.apabi.reader.view.epub;

import android.content.Context;
import android.view.LayoutInflater;

import com.galvovex.apabi.domain.doc.DocPositionInfo;

public interface EPUBGotoViewCaller {
	
	String getTitle(DocPositionInfo posInfo);
	
	DocPositionInfo getPosInfo();
	
	DocPositionInfo getPosInfo(float posPercent);
	
	void gotoPosition(float posPercent);
	
	Context getContext();
	
	LayoutInflater getLayoutInflater();
	
	float getCurPosPercent();

}
