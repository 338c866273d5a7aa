/*
 * Finds the word under a point on a fixed-layout page. It first collects the page's text graphic
 * objects in iteration order. It then takes the first contiguous run of objects whose vertical
 * bounds contain y, and gathers the text codes in that run whose boxes also contain y. Those codes
 * go to CEBXContentBroker.findSides together with x and y. Any stage that finds nothing returns an
 * empty HitTextSides4Fixedflow. Optional top and bottom expansions stretch every box vertically
 * before the containment tests.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import com.galvovex.apabikit.readingdata.defs.HitTextSides4Fixedflow;
import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class WordGetterForFixedflow
{
	private int mTopExpansion = 0;
	private int mBottomExpandsion = 0;

	public void setExpansions(int top, int bottom)
	{
		mTopExpansion = top;
		mBottomExpandsion = bottom;
	}

	public boolean isExpansionsSet()
	{
		// Setting both values to zero turns expansion off, while any nonzero value counts as set;
		// a negative value shrinks the box.
		return mTopExpansion != 0 || mBottomExpandsion != 0;
	}

	public HitTextSides4Fixedflow findWord(CEBXPageWrapper pageWrapper, float x, float y)
	{
		HitTextSides4Fixedflow ret = new HitTextSides4Fixedflow();

		//02. 收集文字对象
		ArrayList<CEBXGraphicRefWrapper> textObjs = new ArrayList<>();
		collectTextObjs(pageWrapper, textObjs);
		if( textObjs.isEmpty() )
			return ret;

		//03. 在文字对象集中找与当前y坐标值有交集的对象
		Range range = findSidesInTextObjs( textObjs, y );
		if( range.isEmptyRange() )
		{
			return ret;
		}

		// 04. 把有交集的对象上的有交集的graph汇总起来
		ArrayList<CxTextCodeInfo> dest = new ArrayList<>();
		collectTextCodes( textObjs, range, y, dest );
		if( dest.isEmpty() )
			return ret;

		CEBXContentBroker broker = new CEBXContentBroker();
		return broker.findSides( dest, x, y );
	}


	private void collectTextCodes( ArrayList<CEBXGraphicRefWrapper> textObjs, Range range, float y,   ArrayList<CxTextCodeInfo>dest )
	{
		// The range is half-open, so index range.to itself is not visited.
		for( int i = range.from; i < range.to; ++i)
			collectTextCodesContaining( textObjs.get(i), y, dest );

	}

	private int collectTextCodesContaining( CEBXGraphicRefWrapper gRefWrapper, float y, ArrayList<CxTextCodeInfo> dest )
	{
		int old = dest.size();
		int n = gRefWrapper.GetTextCodeCount();
		for( int i = 0; i < n; ++i )
		{
			CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
			// Scanning stops at the first code that cannot be read or is invalid, so later codes
			// in the same object are skipped.
			if(!gRefWrapper.GetTextCode(i, textcodeinfo))
				break;
			if( !textcodeinfo.isValid() )
				break;
			CommonRect box = textcodeinfo.box;

			// The box is widened in place, so the added code keeps the expanded extents: with top
			// 100, bottom 120 and expansions of 5, y=97 now matches the box 95–125.
			if(isExpansionsSet())
            {
                box.top -= mTopExpansion;
                box.bottom += mBottomExpandsion;
            }

			if( box.containY(y) )
				dest.add(textcodeinfo);
		}

		return dest.size() - old;
	}




	/**
	 * Two passes: the first finds the first object containing y, and the second extends from there
	 * until an object no longer contains y. For containment flags no, yes, yes, no, yes the result
	 * is [1,3), and index 4 is excluded.
	 */
	private Range findSidesInTextObjs( ArrayList<CEBXGraphicRefWrapper> textObjs, float y )
	{
		Range ret = new Range();

		boolean fromFound =  false;

		int n = textObjs.size();
		for(int i = 0; i < n; ++i)
		{
			CEBXGraphicRefWrapper e = textObjs.get(i);
			CommonRect boundary = new CommonRect();
			e.GetBoundary(boundary);

			if(isExpansionsSet())
			{
				boundary.top -= mTopExpansion;
				boundary.bottom += mBottomExpandsion;
			}



			if( boundary.containY(y) )
			{
				ret.from = i;
				fromFound = true;
				break;
			}
		}

		// When no object contains y, a cleared range is returned, which the caller treats as
		// empty.
		if( !fromFound )
		{
			ret.clear();
			return ret;
		}

		// This default covers the case where every object from `from` to the end contains y.
		ret.to = textObjs.size();
		for( int i = ret.from, n1 = textObjs.size(); i < n1; ++i )
		{
			CEBXGraphicRefWrapper e = textObjs.get(i);
			CommonRect boundary = new CommonRect();
			e.GetBoundary(boundary);

			if(isExpansionsSet())
			{
				boundary.top -= mTopExpansion;
				boundary.bottom += mBottomExpandsion;
			}



			if( !boundary.containY(y) )
			{
				ret.to = i;
				break;
			}
		}

		return ret;
	}


	private void collectTextObjs( CEBXPageWrapper pageWrapper, ArrayList<CEBXGraphicRefWrapper> textObjs )
	{
		// Iteration is bracketed by Restart and End on the page wrapper, and only text-type units
		// are kept.
		pageWrapper.Restart();
		while( pageWrapper.MoveNext() )
		{
			CEBXGraphicRefWrapper graphRef = pageWrapper.Current();
			if( graphRef == null )
			{
				ReaderLog.e("WordGetterForFixed", "null pointer : graphic ref");
				continue;
			}

			if( graphRef.GetUnitType() != CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal() )
				continue;

			textObjs.add(graphRef);
		}

		pageWrapper.End();
	}



}
