/*
 * Keeps one "activated" reading-data object (a note, highlight, underline or delete line) chosen
 * by hit testing on a page, and sends delete, recolor, width and bounds requests for it to
 * DataAccessor or the notes manager. Subclasses supply page readiness, layout-change detection,
 * hit testing, drawing, bounds, text and the conversion of the current text selection into
 * annotations. Both draw paths check isReady, then call onLayoutChanged when isLayoutChanged
 * reports a change, and only then paint. A hit test sets the activated object; later calls act on
 * it until it is cancelled, deleted or replaced by another hit. New highlights, delete lines and
 * underlines take the stored author and the color last chosen for their kind from the shared
 * config.
 */
package com.galvovex.apabikit.readingdata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.readingdata.defs.CustomReadingDataConfig;
import com.galvovex.apabikit.readingdata.defs.ReadingDataRectsGetter;
import com.galvovex.apabikit.readingdata.ui.SelectionUI;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**
 * 
 * 电子阅读中的阅读数据的UI管理类
 * 
 */

public abstract class ReadingDataUIMgr implements ReadingDataRectsGetter
{
	
	protected SelectionUI mSelectionUI = null;
	
	/**
	 * Null means nothing is activated; the runtime type of this object decides which branch the
	 * type, delete, color and width methods take.
	 */
	private Object mCurActivatedRD = null;//当前激活的阅读数据，如高亮、删除线、笔记等
	
	protected Context mContext = null;
	/**
	 * Shared config instance: the color setters below write into it, so the next stored annotation
	 * of the same kind reuses that color.
	 */
	protected CustomReadingDataConfig mRecentConfig = CustomReadingDataConfig.getInstance();//最近设置的配置信息类
	
	protected String mAuthor = null;
	public void setAuthor(String author) { mAuthor = author; }
	public String getAuthor() { return mAuthor; }
	public boolean haveAuthor() { return mAuthor != null; }
	
	/**
	 * Returns null in this class, so clearSelected and fillNoteContent do nothing unless a
	 * subclass overrides it.
	 */
	public TextSelector getTextSelector() { return null; }
	public SelectionUI getSelectionUI() { return mSelectionUI; }
	/**
	 * Returns null here, and the note paths (hitReadingData, note deletion, createUninitedNote,
	 * storeAsNote, deleteNote) call it without a null check, so subclasses that use them must
	 * override it.
	 */
	public NotesUIMgr getNotesUIMgr() { return null; }
		
	public ReadingDataUIMgr(Context context) { mContext = context; }
	
	public void draw(Canvas canvas, PageView coordConverter)
	{
		if(!isReady()) return;//判断当前页面是否已布局好
		
		//布局变化时调用onLayoutChanged
		if(isLayoutChanged())
			onLayoutChanged();
		
		// Runs after onLayoutChanged, so the data drawn matches the current layout.
		drawReadingDatas(canvas, coordConverter);

	}
	
	public void drawSelectContent(Canvas canvas, PageView coordConverter)
	{
		if(!isReady()) return;
		
		if(isLayoutChanged())
			onLayoutChanged();
		
		// With no selection UI, only the readiness and layout checks run and nothing is painted.
		if(mSelectionUI != null)
			mSelectionUI.draw(canvas, coordConverter);
	}
	
	/**
	 * 判断页面是否已布局完毕
	 * 
	 * @return 是否已布局完毕
	 */
	public abstract boolean isReady();
	
	public Object hitReadingData(int cx, int cy, PageView coordConverter)
	{
		// Notes are tested before other reading data, so a note lying over a highlight is the one
		// activated.
		Note note = getNotesUIMgr().hit(cx, cy, coordConverter);
		if(note != null)//优先判断是否击中了笔记对象
		{
			mCurActivatedRD = note;
			return note;
		}
		
		Object hitedObj = hitReadingDataObject(cx, cy, coordConverter); //判断是否击中了阅读数据
		
		// Stored even when the hit is null, so tapping empty space clears the earlier activation.
		mCurActivatedRD = hitedObj;//存储最近一次的击中阅读数据
		return hitedObj;
	}
	
	public Note getHitNote()
	{
		if(mCurActivatedRD == null || !(mCurActivatedRD instanceof Note))
			return null;
			
		return (Note) mCurActivatedRD;
	}
	
	//返回值：0无，1高亮，2下划线，3删除线，4笔记
	public int getTypeOfHitObject()
	{
		// Codes follow the comment above, e.g. an activated DeleteLine yields 3 and nothing
		// activated yields 0.
		Object readingdataObj = mCurActivatedRD;
		if(readingdataObj == null)
			return 0;
		
		if(readingdataObj instanceof DeleteLine)
			return 3;
		if(readingdataObj instanceof UnderLine)
			return 2;
		if(readingdataObj instanceof Highlight)
			return 1;
		if(readingdataObj instanceof Note)
			return 4;
		
		// An object of any other type is logged and reported as 0, the same as no hit.
		ReaderLog.e("ReadingDataMgr","unexpected reading data type");
		return 0;
	}

	public boolean deleteHitObject()
	{
		Object readingdataObj = mCurActivatedRD;

		if(readingdataObj == null)
			return false;
		
		// Activation is cleared before the delete, so it is dropped even when the delete returns
		// false.
		mCurActivatedRD = null;
		
		if(readingdataObj instanceof DeleteLine)
		{
			DeleteLine line = (DeleteLine) readingdataObj;
			return DataAccessor.getInstance().delete(line);
		}
		
		if(readingdataObj instanceof UnderLine)
		{
			UnderLine line = (UnderLine) readingdataObj;
			return DataAccessor.getInstance().delete(line);
		}
		
		if(readingdataObj instanceof Highlight)
		{
			Highlight highlit = (Highlight) readingdataObj;
			return DataAccessor.getInstance().delete(highlit);
		}
		
		if(readingdataObj instanceof Note)
		{
			Note note = (Note) readingdataObj;
			// Notes are removed through the notes manager rather than DataAccessor.
			return getNotesUIMgr().deleteNote(note);
		}
		
		return false;
	}
	
	public boolean cancelActivatedState()
	{
		// The result tells whether anything was activated before the call.
		if(mCurActivatedRD == null)
			return false;
		
		mCurActivatedRD = null;
		return true;
	}
	
	//获取阅读数据的显示矩形区域，客户端坐标
	public abstract Rect getReadingDataBounds(Object readingData, PageView coordConverter);

	//获取阅读数据的文本
	public abstract String getReadingDataText(Object readingData); 
	public abstract String getReadingDataText(Object readingData, int pageIndex, CEBXPageWrapper pageWrapper);
	
	protected abstract Object hitReadingDataObject(final int cx, final int cy, PageView coordConverter);

	protected abstract void drawReadingDatas(Canvas canvas, PageView coordConverter);

	public abstract void onLayoutChanged();
	protected abstract boolean isLayoutChanged();
	
	@Override
	public ArrayList<Rect> getRects(Highlight highlit, PageView coordConverter)
	{
		// Rects come back in document coordinates; a null result is passed on as null and not
		// converted.
		ArrayList<CommonRect> docRects = getRects(highlit, true);
		if(docRects == null)
			return null;
		
		return logicToClient(coordConverter, docRects);
	}

	@Override
	public ArrayList<Rect> getRects(CommonBaseForUnderLineAndDeleteLine underOrDeleteLine, PageView coordConverter)
	{
		ArrayList<CommonRect> docRects = getRects(underOrDeleteLine, true);
		if(docRects == null)
			return null;
		
		return logicToClient(coordConverter, docRects);
	}
	
	protected ArrayList<Rect> logicToClient(PageView coordConverter, ArrayList<CommonRect> docRects)
	{
		// Each document rect is converted through the page view, so the result has the same size
		// and order as the input.
		ArrayList<Rect> ret = new ArrayList<Rect>();
		for(CommonRect e : docRects)
		{
			ret.add(coordConverter.logicToClient(e));
		}
		
		return ret;
	}
	
	public boolean storeAsHighlight(CEBXDocWrapper docWrapper) 
	{
		Highlight highlight = turnSelectedToHighlight(docWrapper);
		// A null conversion means nothing is stored and false is returned.
		if(highlight == null)
			return false;
		highlight.author = mAuthor;
		highlight.color = mRecentConfig.colorOfHighlight;
		
		// Unlike the note path, storing an annotation does not clear the text selection.
		if(!DataAccessor.getInstance().storeToDb(highlight))
			return false;
		
		return true;
	}
	
	public boolean storeAsDeleteline(CEBXDocWrapper docWrapper) 
	{
		DeleteLine crossout = turnSelectedToDeleteline(docWrapper);
		if(crossout == null)
			return false;
		crossout.author = mAuthor;
		crossout.color = mRecentConfig.colorOfCrossout;
		
		if(!DataAccessor.getInstance().storeToDb(crossout))
			return false;
		
		return true;
	}
	
	public boolean storeAsUnderline(CEBXDocWrapper docWrapper) 
	{
		UnderLine underline = turnSelectedToUnderline(docWrapper);
		if(underline == null)
			return false;
		underline.author = mAuthor;
		underline.color = mRecentConfig.colorOfUnderline;
		
		if(!DataAccessor.getInstance().storeToDb(underline))
			return false;
		
		return true;
	}
	
	public abstract Highlight turnSelectedToHighlight(CEBXDocWrapper docWrapper);
	public abstract DeleteLine turnSelectedToDeleteline(CEBXDocWrapper docWrapper);
	public abstract UnderLine turnSelectedToUnderline(CEBXDocWrapper docWrapper);
	
	public Rect getBoundsOfActivated(PageView coordConverter)
	{
		if(mCurActivatedRD == null)
			return null;
		
		return getReadingDataBounds(mCurActivatedRD, coordConverter); 
	}
	
	public String getTextOfActivatedReadingData()
	{
		if(mCurActivatedRD == null)
			return null;
		
		return getReadingDataText(mCurActivatedRD); 
	}
	
	protected static CommonRect getBoundingRect(ArrayList<CommonRect> rects) 
	{
		if(rects == null || rects.isEmpty())
			return null;
		
		// Starts from a copy of the first rect and widens each edge to cover the rest; e.g. (left
		// 0, top 0, right 10, bottom 5) and (5, 3, 20, 12) give (0, 0, 20, 12). Null entries are
		// skipped.
		CommonRect ret = new CommonRect(rects.get(0));
		for(CommonRect e : rects)
		{
			if(e==null)
				continue;
			
			if(e.top < ret.top)
				ret.top = e.top;
			if(e.bottom > ret.bottom)
				ret.bottom = e.bottom;
			if(e.left < ret.left)
				ret.left = e.left;
			if(e.right > ret.right)
				ret.right = e.right;
		}
		
		return ret;
	}
	
	protected void clearSelected()
	{
		TextSelector selector = getTextSelector();
		// Nothing happens when there is no selector or it holds no selection.
		if(selector == null || !selector.haveSelected())
			return;
		
		selector.clearSelected();
	}
	
	public boolean haveActivatedReadingData()
	{
		return mCurActivatedRD != null;
	}
	
	public boolean haveActivatedAnnotation()
	{
		if(mCurActivatedRD == null)
			return false;
		
		// Notes are left out; only delete lines, underlines and highlights count as annotations.
		return mCurActivatedRD instanceof DeleteLine || mCurActivatedRD instanceof UnderLine || mCurActivatedRD instanceof Highlight;
	}
	
	public boolean setColorOfActivated(int color)
	{
		//颜色为-1时不修改
		if(mCurActivatedRD == null || color == -1)
			return false;
		
		if(mCurActivatedRD instanceof DeleteLine)
		{
			DeleteLine crossout = (DeleteLine) mCurActivatedRD;
			// The remembered color is updated before the database call, so it changes even if that
			// update fails.
			mRecentConfig.colorOfCrossout = color;
			return DataAccessor.getInstance().updateDeletelineColor(crossout.getID(), color);
		}

		if(mCurActivatedRD instanceof UnderLine)
		{
			UnderLine underline = (UnderLine) mCurActivatedRD;
			mRecentConfig.colorOfUnderline = color;
			return DataAccessor.getInstance().updateUnderlineColor(underline.getID(), color);
		}

		if(mCurActivatedRD instanceof Highlight)
		{
			Highlight highlit = (Highlight) mCurActivatedRD;
			mRecentConfig.colorOfHighlight = color;
			
			return DataAccessor.getInstance().updateHighlightColor(highlit.getID(), color);
		}
		
		
		return false;
	}
		
	public boolean setWidthOfActivated(int width)
	{
		// Only delete lines and underlines have a width; a highlight or note gives false.
		if(mCurActivatedRD == null)
			return false;
		
		if(mCurActivatedRD instanceof DeleteLine)
		{
			DeleteLine crossout = (DeleteLine) mCurActivatedRD;
			return DataAccessor.getInstance().updateDeletelineWidth(crossout.getID(), widthFromClientToLogic(width));
		}

		if(mCurActivatedRD instanceof UnderLine)
		{
			UnderLine underline = (UnderLine) mCurActivatedRD;
			return DataAccessor.getInstance().updateUnderlineWidth(underline.getID(), widthFromClientToLogic(width));
		}
		
		return false;
	}
	
	protected abstract void setDataChanged(int type, Object readingData);
	
	protected float widthFromClientToLogic(float width)
	{

		// A scale below 0.001 is treated as unusable and a fixed width of 3 is returned; otherwise
		// width 6 at scale 2 gives 3.
		if(getScale() < 0.001)
			return 3;
		else
			return width/getScale();
	}
	
	protected float widthFromLogicToClient(float width)
	{
		// Inverse of the conversion above: logic width 3 at scale 2 gives client width 6.
		return getScale()*width;
	}
	
	public Note createUninitedNote()
	{
		// Creates the note with a null author; the caller fills it in before storing.
		return getNotesUIMgr().createNote(null);
	}

	public Note storeAsNote(CEBXDocWrapper docWrapper, String author)
	{
		Note note = getNotesUIMgr().createNote(author);

		// Returns the note only when it was stored, otherwise null.
		return storeAsNote(docWrapper, note)?note:null;
	}
	
	public boolean deleteNote(Note note)
	{
		return getNotesUIMgr().deleteNote(note);
	}
	
	public boolean storeAsNote(CEBXDocWrapper docWrapper, Note note)
	{

		// The position must be filled first; if that fails, neither content nor storage is
		// attempted.
		if(!fillNotePos(docWrapper, note))
			return false;
		
		// Content is set from the current selection if there is one and left as it was otherwise.
		fillNoteContent(note);
		
		if(!getNotesUIMgr().storeNote(note))
			return false;
		
		// The selection is cleared only after the note has been stored.
		clearSelected();
		
		return true;
	}
	public abstract boolean fillNotePos(CEBXDocWrapper docWrapper, Note note);
	
	private void fillNoteContent(Note note)
	{
		TextSelector selector = getTextSelector();
		if(selector == null || !selector.haveSelected())
			return;
		
		// Overwrites any earlier content of the note with the selected text.
		note.setContent(selector.getSelectedInfo().text);
	}
	
	protected abstract void clearHeldData();
}
