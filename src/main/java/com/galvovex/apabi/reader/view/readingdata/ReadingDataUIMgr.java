/*
 * Manages the reading data shown on a page (highlights, underlines, delete lines and notes): it
 * draws them, hit-tests taps, keeps one activated item and saves the current text selection as new
 * annotations or notes. Subclasses supply readiness and layout state, drawing, annotation
 * hit-testing, selection conversion, bounds and text. This class wraps them with shared logic.
 * Drawing is skipped until isReady is true, and onLayoutChanged runs first whenever
 * isLayoutChanged reports a change. A hit stores the found object in one field, and the type,
 * delete, color, width, bounds and text calls act on that object until it is deleted or cancelled.
 * Annotations are stored through the DataAccessor singleton and notes through the notes manager.
 */
package com.galvovex.apabi.reader.view.readingdata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabi.domain.doc.cebx.DataAccessor;
import com.galvovex.apabi.domain.readingdata.DeleteLine;
import com.galvovex.apabi.domain.readingdata.Highlight;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.domain.readingdata.UnderLine;
import com.galvovex.apabi.domain.readingdata.datadefs.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.readingdata.defs.CustomReadingDataConfig;
import com.galvovex.apabi.reader.view.readingdata.defs.ReadingDataRectsGetter;
import com.galvovex.apabi.reader.view.readingdata.ui.SelectionUI;
import com.galvovex.apabi.reader.view.readingdatacmndef.ReadingDataType;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public abstract class ReadingDataUIMgr implements ReadingDataRectsGetter {

	protected SelectionUI mSelectionUI = null;
	
	/**
	 * Holds the object found by the last hitReadingData call, or null after a miss.
	 * deleteHitObject and cancelActivatedState reset it to null, and every "activated" method
	 * reads it.
	 */
	private Object mCurActivatedRD = null;
	
	protected Context mContext = null;
	
	/**
	 * Shared config instance. New annotations take their color from it, and setColorOfActivated
	 * overwrites it, so the next annotation of the same kind reuses the last chosen color.
	 */
	protected CustomReadingDataConfig mRecentConfig = CustomReadingDataConfig.getInstance();
	
	/**
	 * Stamped onto each new highlight, underline and delete line. Null means no author is set.
	 */
	protected String mAuthor = null;
	
	public ReadingDataUIMgr(Context context) {
		
		mContext = context;
	}
	
	public void setAuthor(String author){
		mAuthor = author;
	}
	
	public String getAuthor(){
		return mAuthor;
	}
	
	public boolean haveAuthor(){
		return mAuthor != null;
	}
	
	/**
	 * Returns null here, meaning no text selection. clearSelected and fillNoteContent treat null
	 * as "nothing selected", so subclasses that support selection override this.
	 */
	public TextSelector getTextSelector(){
		
		return null;
	}
	
	public SelectionUI getSelectionUI(){
		return mSelectionUI;
	}
	
	/**
	 * Returns null here, but hitReadingData, deleteHitObject and the note methods call it without
	 * a null check. A subclass that uses those methods must override it.
	 */
	public NotesUIMgr getNotesUIMgr(){
		return null;
	}

	/**
	 * draw the reading data on the canvas, using the converter between the
	 * logic coordinate and the view coordinate
	 * 
	 * @param canvas
	 * @param coordConverter
	 */
	public void draw(Canvas canvas, PageView coordConverter) {

		// Refreshing the layout before drawing keeps the drawn rects in step with data that
		// changed since the last frame.
		if (!isReady())
			return;
		if (isLayoutChanged())
			onLayoutChanged();
		
		drawReadingDatas(canvas, coordConverter);
	}
	
	public void drawSelectContent(Canvas canvas,  PageView coordConverter){
		if (!isReady())
			return;
		if (isLayoutChanged())
			onLayoutChanged();
		
		// The selection UI is optional; when it is null, only the readiness and layout steps run.
		if(mSelectionUI != null){
			mSelectionUI.draw(canvas, coordConverter);
		}
	}

	/**
	 * 点击某处，观察该处是否有阅读数据；先检查笔记，再检查标注，
	 * 命中的对象成为当前激活的阅读数据
	 * 
	 * @param x
	 * @param y
	 * @param coordConverter
	 * @return 命中的阅读数据，未命中则返回null
	 */
	public Object hitReadingData(int x, int y, PageView coordConverter) {



		// Notes are tested first, so a note icon that overlaps an annotation wins the tap.
		Note note = getNotesUIMgr().hit(x, y, coordConverter);
		if (note != null) {
			mCurActivatedRD = note;
			return mCurActivatedRD;
		}

		// A miss stores null, which also drops any earlier activation.
		mCurActivatedRD = hitReadingDataObject(x, y, coordConverter);
		
		return mCurActivatedRD;
	}
	
	public Note getHitNote(){
		if((mCurActivatedRD != null) && (mCurActivatedRD instanceof Note))
			return (Note)mCurActivatedRD;
		
		return null;
	}

	protected abstract Object hitReadingDataObject(int x, int y,
			PageView coordConverter);

	/**
	 * 当前激活的阅读数据的类型
	 * 
	 * @return 0:无 1:高亮 2:下划线 3:删除线 4:笔记
	 */
	public int getTypeOfHitObject() {
		Object readingDataObj = mCurActivatedRD;
		if (readingDataObj == null)
			return ReadingDataType.NULL_OBJECT;

		// The first matching instanceof check decides the type; an object of an unknown type is
		// logged and reported as NULL_OBJECT.
		if (readingDataObj instanceof DeleteLine)
			return ReadingDataType.ANNOTATION_DELETELINE;
		else if (readingDataObj instanceof UnderLine)
			return ReadingDataType.ANNOTATION_UNDERLINE;
		else if (readingDataObj instanceof Highlight)
			return ReadingDataType.ANNOTATION_HIGHLIHGT;
		else if (readingDataObj instanceof Note)
			return ReadingDataType.NOTE;
		else 
			ReaderLog.e("ReadingDataMgr", "unexpected reading data type");

		return ReadingDataType.NULL_OBJECT;
	}
	
	public boolean deleteHitObject(){
		Object readingDataObj = mCurActivatedRD;
		if (readingDataObj == null)
			return false;
		// Activation is cleared before the delete is tried, so nothing stays activated even when
		// the delete fails.
		mCurActivatedRD = null;
		if (readingDataObj instanceof DeleteLine){
			DeleteLine deleteLine = (DeleteLine) readingDataObj;
			return DataAccessor.getInstance().delete(deleteLine);
		} else if (readingDataObj instanceof UnderLine){
			UnderLine underLine = (UnderLine)readingDataObj;
			return DataAccessor.getInstance().delete(underLine);
		} else if (readingDataObj instanceof Highlight) {
			Highlight highlight = (Highlight)readingDataObj;
			return DataAccessor.getInstance().delete(highlight);
		} else if (readingDataObj instanceof Note) {
			Note note = (Note)readingDataObj;
			return getNotesUIMgr().deleteNote(note);
		}
		
		// An object of any other type is left alone and reported as not deleted.
		return false;
	}
	
	public boolean cancelActivatedState(){
		if(mCurActivatedRD == null)
			return false;
		
		mCurActivatedRD = null;
		return true;
	}

	/**
	 * 在canvas上绘制所有数据（画线，高亮），而只绘制笔记的小图标
	 * 
	 * @param canvas
	 * @param coordConverter
	 */
	protected abstract void drawReadingDatas(Canvas canvas,
			PageView coordConverter);

	/**
	 * 获得某阅读数据的小矩形（或矩形集合）
	 * 
	 * @param readingDataCommBase
	 * @param coordConverter
	 * @return ArrayList<Rect>
	 */
	@Override
	public ArrayList<Rect> getRects(Highlight readingDataCommBase,
			PageView coordConverter){
		
		// Document-space rects come from the two-argument overload. A null result passes straight
		// through; otherwise each rect is mapped to view coordinates.
		ArrayList<CommonRect> docRects = getRects(readingDataCommBase, true);
		if(docRects == null)
			return null;
		
		return logicToClient(coordConverter, docRects);
	}
	
	@Override
	public ArrayList<Rect> getRects(CommonBaseForUnderLineAndDeleteLine underOrDeleteLine,
			PageView coordConverter){
		ArrayList<CommonRect> docRects = getRects(underOrDeleteLine, true);
		if(docRects == null)
			return null;
		
		return logicToClient(coordConverter, docRects);
	}
	
	/**
	 * Builds a new list in the input order, one view Rect per document rect; an empty input gives
	 * an empty list.
	 */
	protected ArrayList<Rect> logicToClient(PageView coordConverter, ArrayList<CommonRect> docRects){
		ArrayList<Rect> ret = new ArrayList<Rect>();
		
		for(CommonRect e : docRects){
			ret.add(coordConverter.logicToClient(e));
		}
		
		return ret;
	}

	/**
	 * 将当前选中的内容转存成高亮；如果没有选中内容，则返回false
	 * 
	 * @return 执行成功返回true，否则返回false
	 */
	public boolean storeAsHighlight(CEBXDocWrapper docwrapper) {
		// A null result means nothing is selected. The author and the most recent highlight color
		// are applied before storing, and the method returns the result of the database write.
		// Unlike storeAsNote, this does not clear the selection.
		Highlight highlight = turnSelectedToHighlight(docwrapper);
		if (highlight == null)
			return false;
		highlight.author = mAuthor;
		highlight.color = mRecentConfig.colorOfHighlight;

		if(!DataAccessor.getInstance().storeToDb(highlight))
			return false;
		
		return true;
	}

	/**
	 * 
	 * 将当前选中的内容转存成删除线；如果没有选中内容，则返回false
	 * 
	 * @return 执行成功返回true，否则返回false
	 */
	public boolean storeAsDeleteline(CEBXDocWrapper docwrapper) {
		// Same flow as storeAsHighlight, but it uses the recent crossout color.
		DeleteLine crossout = turnSelectedToDeleteline(docwrapper);
		if (crossout == null) {
			return false;
		}
		crossout.author = mAuthor;
		crossout.color = mRecentConfig.colorOfCrossout;

		if(!DataAccessor.getInstance().storeToDb(crossout))
			return false;
		
		return true;
	}
	
	/**
	 * 
	 * 将当前选中的内容转存成下划线；如果没有选中内容，则返回false
	 * 
	 * @return 执行成功返回true，否则返回false
	 */
	public boolean storeAsUnderline(CEBXDocWrapper docwrapper) {
		// Same flow as storeAsHighlight, but it uses the recent underline color.
		UnderLine underline = turnSelectedToUnderline(docwrapper);
		if (underline == null) {
			return false;
		}
		underline.author = mAuthor;
		underline.color = mRecentConfig.colorOfUnderline;

		if(!DataAccessor.getInstance().storeToDb(underline))
			return false;
		
		return true;
	}

	/**
	 * 获得数据改变信息
	 * 
	 * @return true ,该数据在数据库中已经改变，但mgr却无法照常更新
	 */
	protected abstract boolean isLayoutChanged();

	/**
	 * 当前激活的标注或笔记的外框，已转换成显示视图的坐标
	 * 
	 * @return 外框，没有激活的阅读数据时返回null
	 */
	public Rect getBoundsOfActivated(PageView coordConverter){
		if(mCurActivatedRD == null)
			return null;
		
		// The subclass computes the bounds, already mapped to view coordinates through the
		// converter.
		return getReadingDataBounds(mCurActivatedRD, coordConverter);
	}
	
	public String getTextOfActivatedReadingData(){
		if(mCurActivatedRD == null)
			return null;
		
		// The subclass extracts the text; this method only guards against having no activated
		// item.
		return getReadingDataText(mCurActivatedRD);
	}
	
	protected abstract void setDataChanged(int stateAfterDataChanged, Object readingData);

	protected abstract void clearHeldData();

	/**
	 * 数据已整理好
	 * 
	 * @return
	 */
	public abstract boolean isReady();

	/**
	 * mgr发生了改变
	 */
	public abstract void onLayoutChanged();

	/**
	 * 将当前选中的内容转成HightLight；如果没有选中内容，则返回NULL
	 * 
	 * @return 执行成功，则返回 Highlight， 否则返回null
	 */
	public abstract Highlight turnSelectedToHighlight(CEBXDocWrapper docwrapper);

	/**
	 * 
	 * 将当前选中的内容转成删除线；如果没有选中内容，则返回NULL
	 * 
	 * @return 执行成功，则返回 DeleteLine， 否则返回null
	 */
	public abstract DeleteLine turnSelectedToDeleteline(CEBXDocWrapper docwrapper);
	
	public abstract UnderLine turnSelectedToUnderline(CEBXDocWrapper docwrapper);
	
	/**
	 * Returns the union of all non-null rects, starting from a copy of the first one so the inputs
	 * are not modified. Example with (left, top, right, bottom): (10,20,30,40) and (5,25,35,38)
	 * give (5,20,35,40). Null is returned for a null or empty list.
	 */
	protected static CommonRect getBoundingRect(ArrayList<CommonRect> rects){
		if(rects == null || rects.isEmpty())
			return null;
		
		CommonRect ret = new CommonRect(rects.get(0));
		
		for(CommonRect e : rects){
			if(e == null)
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
	
	/**
	 * 清除当前的文本选择
	 */
	protected void clearSelected(){
		TextSelector selector = getTextSelector();
		if(selector != null && selector.haveSelected()){
			selector.clearSelected();
		}
	}
	
	public boolean haveActivatedReadingData(){
		return mCurActivatedRD != null;
	}
	
	public boolean haveActivatedAnnotation(){
		if(mCurActivatedRD == null)
			return false;
		
		return (mCurActivatedRD instanceof DeleteLine) ||
				(mCurActivatedRD instanceof UnderLine) || 
					(mCurActivatedRD instanceof Highlight);
	}
	
	public boolean setColorOfActivated(int color){
		// A color of -1 is rejected. The new color is written to the shared config before the
		// database update, so it becomes the default for that kind even if the update fails.
		if(mCurActivatedRD == null || color == -1)
			return false;
		
		if(mCurActivatedRD instanceof DeleteLine){
			DeleteLine deleteLine = (DeleteLine)mCurActivatedRD;
			mRecentConfig.colorOfCrossout = color;
			return DataAccessor.getInstance().updateDeletelineColor(deleteLine.getID(), color);
		} else if (mCurActivatedRD instanceof UnderLine) {
			UnderLine underLine = (UnderLine)mCurActivatedRD;
			mRecentConfig.colorOfUnderline = color;
			return DataAccessor.getInstance().updateUnderlineColor(underLine.getID(), color);
		} else if (mCurActivatedRD instanceof Highlight) {
			Highlight highlight = (Highlight)mCurActivatedRD;
			mRecentConfig.colorOfHighlight = color;
			return DataAccessor.getInstance().updateHighlightColor(highlight.getID(), color);
		}
		return false;
	}
	
	/**
	 * Only underlines and delete lines have a width; highlights, notes and other objects return
	 * false. The given width is in view units and is converted to document units before storing.
	 */
	public boolean setWidthOfActivated(int width){
		if(mCurActivatedRD == null)
			return false;
		
		if(mCurActivatedRD instanceof DeleteLine){
			DeleteLine deleteLine = (DeleteLine)mCurActivatedRD;
			return DataAccessor.getInstance().updateDeletelineWidth(deleteLine.getID(), widthFromClientToLogic(width));
		} else if (mCurActivatedRD instanceof UnderLine) {
			UnderLine underLine = (UnderLine)mCurActivatedRD;
			return DataAccessor.getInstance().updateUnderlineWidth(underLine.getID(), widthFromClientToLogic(width));
		}
		return false;
	}
	
	/**
	 * Dividing by the scale turns view units into document units; for example, width 6 at scale 2
	 * becomes 3. A scale below 0.001 would make the quotient huge, so a fixed 3.0 is returned
	 * instead.
	 */
	protected float widthFromClientToLogic(float width){
		if(getScale() < 0.001)
			return 3.0f;
		
		return width / getScale();
	}
	
	protected float widthFromLogicToClient(float width){
		// The inverse of widthFromClientToLogic: for example, 3 document units at scale 2 become 6
		// view units. There is no guard, because multiplying by a small scale is harmless.
		return  getScale() * width;
	}
	
	public abstract Rect getReadingDataBounds(Object readingData, PageView coordConverter);
	public abstract String getReadingDataText(Object readingData);

	public Note createUninitedNote(){
		// The note has a null author and is not stored or positioned until storeAsNote(docWrapper,
		// note) is called.
		return getNotesUIMgr().createNote(null);
	}
	
	public Note storeAsNote(CEBXDocWrapper docWrapper, String author) {
		// If filling or storing fails, the newly created note is dropped and null is returned.
		Note note = getNotesUIMgr().createNote(author);

		if(!storeAsNote(docWrapper, note))
			return null;
		return note;
	}
	
	public boolean deleteNote(Note note){
		return getNotesUIMgr().deleteNote(note);
	}
	
	/**
	 * 
	 * 将当前选中的内容转存成笔记
	 * 
	 * @return 执行成功返回true，否则返回false
	 */
	public boolean storeAsNote(CEBXDocWrapper docWrapper, Note note) {
		// The position must be filled first; if it fails, nothing is stored. The selection is
		// cleared only after a successful store, so a failure keeps the selection for a retry.
		if(!fillNotePos(docWrapper, note))
			return false;
		
		fillNoteContent(note);
		if(!getNotesUIMgr().storeNote(note))
			return false;
		
		clearSelected();
		return true;
	}
	
	public abstract boolean fillNotePos(CEBXDocWrapper docWrapper, Note note);
	
	private void fillNoteContent(Note note){
		TextSelector textSelector = getTextSelector();
		// When nothing is selected, the note's existing content is left unchanged.
		if(textSelector == null || !textSelector.haveSelected())
			return ;
		
		note.setContent(textSelector.getSelectedInfo().text);
	}

}
