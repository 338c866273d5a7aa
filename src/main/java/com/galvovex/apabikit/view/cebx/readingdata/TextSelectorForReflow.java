/*
 * Supports text selection on reflowed layout by passing hit tests, handle drags, select-all and
 * position lookups to a ReflowCalculator. That calculator gets its structure document from the
 * ReflowRender set through setRenderCaller. hitWords rebinds the calculator to the render's
 * document on every call, but doSelectAllContent binds it only when the calculator reports it is
 * not ready. setRenderCaller must come before hitWords, which uses the render without checking
 * isReadyForSelection. The two reflow-position getters each recompute both selection ends from the
 * current handle points and then copy out one of them.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.readingdata.ReflowCalculator;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.cebx.ReflowRender;
import com.galvovex.cebxkit.CxFlowPosition;

public class TextSelectorForReflow extends TextSelector
{
    private static final String tag = "TextSelectorForReflow";

    private ReflowCalculator mCalculator;

    private ReflowRender mRender = null;

    private CxFlowPosition mSelectedStartPos = null; //在调用 getSelectionPos()后，可以用于 getFrontReflowPos(CxFlowPosition dest) 出参

    private CxFlowPosition mSelectedEndPos = null; //在调用 getSelectionPos()后，可以用于 getTailReflowPos(CxFlowPosition dest) 出参

	public TextSelectorForReflow()
	{
		mCalculator = new ReflowCalculator();
	}


	public void setRenderCaller(ReflowRender reflowRender)
	{
		mRender = reflowRender;
	}
	
	@Override
	public boolean isReadyForSelection()
	{
		return mRender != null;
	}

	@Override
	public HitStatus getHitState()
	{
		return mHitState;
	}

	@Override
	public boolean hitWords(FloatPoint pt, boolean keepOldIfMiss)
	{
		SelectedInfo dest = new SelectedInfo();

		mCalculator.setStructureDoc( mRender.getStructureDocWrapper() );

		// On a miss the old selection is cleared unless keepOldIfMiss is set, and false is
		// returned in both cases.
		if(!mCalculator.hitWord( pt, mRender.getRowCount(), dest))
		{
			if(!keepOldIfMiss)
				clearSelected();
			return false;
		}

		// A successful hit replaces the whole selection info, and the result then depends on the
		// inherited handle repositioning.
		mSelectionInfo = dest;

		return updateHandlesPos();
	}

	@Override
	protected void updateSelectionInfoWhenEndMovedTo(FloatPoint newEndPos)
	{
		//newEndPos为当前手柄位置
		//用前手柄位置与newEndPos刷新当前选中信息
		mCalculator.getSelectedInfo(getFrontHandlePos(), newEndPos, mSelectionInfo, false);
	}

	@Override
	protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint newStartPos)
	{
		//newStartPos为当前手柄位置
		//用newStartPos与尾手柄位置刷新当前选中信息
		mCalculator.getSelectedInfo( newStartPos, getTailHandlePos(), mSelectionInfo, false);
	}

	private FloatPoint getTailHandlePos()
	{
		// Sampling one unit left of the tail handle, at its vertical centre, puts the probe just
		// inside the selection's end rather than on its edge.
		return new FloatPoint( mTailHandle.getX() - 1, mTailHandle.getVerticalCenter());
	}


	private FloatPoint getFrontHandlePos()
	{
		// The front handle is mirrored with +1, so the probe sits just inside the selection's
		// start.
		return new FloatPoint( mFrontHandle.getX() + 1, mFrontHandle.getVerticalCenter());
	}


	@Override
	public boolean doSelectAllContent()
	{
		if(!isReadyForSelection())
			return false;

		// The calculator is bound only when it is not ready, unlike hitWords, which rebinds it
		// every time.
		if( !mCalculator.isReady() )
			mCalculator.setStructureDoc(mRender.getStructureDocWrapper());

		return mCalculator.getAllContents( mRender.getRowCount(), mSelectionInfo, true );
	}

	public boolean getFrontReflowPos(CxFlowPosition dest)
	{
		boolean ret = getSelectionPos();
		// The start is copied even when the lookup failed, so callers must check the returned flag
		// before trusting dest.
		mSelectedStartPos.copyTo(dest);
		return ret;
	}


	private boolean getSelectionPos()
	{
		// Fresh position objects on each call keep an earlier result from surviving a failed
		// lookup.
		mSelectedStartPos = new CxFlowPosition();
		mSelectedEndPos = new CxFlowPosition();
		if( !mCalculator.getSelectionPos(getFrontHandlePos(), getTailHandlePos(), mSelectedStartPos, mSelectedEndPos) )
		{
			ReaderLog.e(tag, "getSelectionPos failed");
			return false;
		}

		return true;
	}

	public boolean getTailReflowPos(CxFlowPosition dest)
	{
		boolean ret = getSelectionPos();
		mSelectedEndPos.copyTo(dest);
		return ret;
	}


}
