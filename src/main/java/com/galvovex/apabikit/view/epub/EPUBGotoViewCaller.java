/*
 * Callbacks `EPUBGotoView` needs: the current position as a fraction, position info for the
 * current or a given fraction, titles for that info, an inflater and context, and the jump run
 * when OK is pressed.
 */
package com.galvovex.apabikit.view.epub;

import android.content.Context;
import android.view.LayoutInflater;

import com.galvovex.apabikit.domain.doc.DocPositionInfo;

public interface EPUBGotoViewCaller
{
    
    public float getCurPosPercent();
    public void gotoPosition(float posPercent);
    public DocPositionInfo getPosInfo();
    public String getTitle(DocPositionInfo posInfo);
    public LayoutInflater getLayoutInflater();
    
    public Context getContext();
    public DocPositionInfo getPosInfo(float posPercent);
    
}
