/*
 * Carries an EPUB page view's position and zoom between views through getRenderResult and
 * cloneContent; toString prints only the four position fields.
 */
package com.galvovex.apabikit.view.epub;

import com.galvovex.cebxkit.CxFlowRenderResult;

public class EPUBRenderResult extends CxFlowRenderResult {

  public int mCurChapterNo;
  public int mCurPageNo;
  public int mParaIndex;
  public int mElemIndex;
  public float percentInChapter;
  public float mScale;

  @Override
  public String toString() {
    return "mCurChapterNo:" + mCurChapterNo + " mCurPageNo:" + mCurPageNo + " mParaIndex:" + mParaIndex
        + " mElemIndex:" + mElemIndex;
  }

}
