/*
 * Feeds a list view with annotation rows (notes, highlights, underlines and delete lines) from a
 * BaseData list. initialize takes the list by reference, the shared icon set and a FixedCalculator
 * built from the current page of AnnotationActivity's document. getView recycles row views through
 * a ViewHolder and fills them only in show mode. A row's text is the note body, or for the other
 * kinds the page text between start and end positions clipped to 50 characters, then shortened for
 * display by a TextCutter with a suffix or by a TextAutoFitter, chosen by mUseFit.
 */
package com.galvovex.apabi.reader.view.readingdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.domain.readingdata.Highlight;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.domain.readingdata.basics.RefPos;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.domain.readingdata.datadefs.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.reader.view.annotation.AnnotationActivity;
import com.galvovex.apabi.util.TextAutoFitter;
import com.galvovex.apabi.util.TextCutter;
import com.galvovex.apabi.util.UIUtils;
import com.galvovex.cebxkit.CEBXDocWrapper;

import java.util.ArrayList;

/**
 * 笔记,书摘,下划线,删除线列表适配器
 * 
 */
public class AnnotationListAdapter extends BaseAdapter {
	private LayoutInflater mInflator    = null;
	/**
	 * Stays null when the activity has no document; then only notes get text and the other kinds
	 * show an empty string.
	 */
	private FixedCalculator   mCalculator = null;
	
	private ArrayList<BaseData> mItems = new ArrayList<BaseData>();
	private SharedIcons mSharedIcons = null;
	
	/**
	 * 显示模式: 如果为false则渲染页面没有LIST框, 为true则有
	 */
	private boolean mShowMode = false;
	
	private int mRowWidth = 0;
	private int mImageBoxWidth = 0;
	private int mTextWidth = 0;
	
	/**
	 * Created lazily by getFitText and initialized once with the text width and the content view's
	 * text size.
	 */
	private TextAutoFitter mTextFiter = null;
	
	/**
	 * Chooses the shortening path: false uses mTextCutter with a 13-character limit, true measures
	 * with mTextFiter; prepareTools creates the cutter only when this is false.
	 */
	private boolean mUseFit = false;
	
	/** 文本被裁剪时追加在末尾的字串 */
	private String mSuspensionStr     = "";
	
	/**
	 * Upper bound applied in getTextOf to calculator text, before any display shortening.
	 */
	private final int MAX_BARABLE_CONTENT_TEXT_LEN      = 50;
	private final int NO_NEED_MEASURE_CONTENT_TEXT_LEN  = 3;//显示内容不超过此长度时不需测量
	private final int MAX_SHOW_CONTENT_TEXT_LEN = 13;
	
	/**裁文本工具*/
	private TextCutter mTextCutter = null;
	
	/**
	 * Starts with an empty list and no icons or calculator; initialize must run before show-mode
	 * rows are filled, since initRowData uses the icon set.
	 */
	public AnnotationListAdapter(Context context)
	{
	    mInflator = LayoutInflater.from(context);
	    prepareTools();
	}
	
	public AnnotationListAdapter(Context context, int curPageNo, ArrayList<BaseData> displayList,
									SharedIcons si)
	{
		mInflator = LayoutInflater.from(context);
		initialize(curPageNo, displayList, si);
	}
	
	private void prepareTools() {
		if (mUseFit) {
			return;
		}
		
		mTextCutter = new TextCutter();
	}
	
	public void setSuspensionStr(String str) {		
		// Null is ignored, so the suffix stays a real string and appending it never adds the word
		// null.
		if (null == str) {
			return;
		}
		mSuspensionStr = str;
	}
	
	/**
	 * 设置显示模式
	 * @param showMode true: 有LIST框样式
	 *                 false:无LIST框样式
	 */
	public void setShowMode(boolean showMode) {
		mShowMode = showMode;
	}
	
	/**
	 * 判断当前显示模式
	 * @return true:有LIST框   false: 无LIST框
	 */
	public boolean isShowMode() {
		return mShowMode;
	}
	
	/**
	 * 初始化列表.
	 * 
	 * @return 总是返回 true
	 */
	public boolean initialize(int curPageNo, ArrayList<BaseData> displayList,
			SharedIcons si)
	{
		// Taken on the same lock as PDFTextSelector.checkPageObject while a page is read from the
		// document wrapper.
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) 
		{
			// The caller's list is kept by reference, so removeItem changes it too.
			mItems = displayList;
			mSharedIcons = si;

	        CEBXDocWrapper docWrapper = AnnotationActivity.mDocWrapper;
	        if (null != docWrapper) {
	        	// A missing document leaves any earlier calculator in place.
	        	mCalculator = new FixedCalculator(docWrapper.GetPage(curPageNo));
	        }
	        prepareTools();       

			return true;
		}
	}
	
	
	/**
	 * 移除指定项目. 客户在删除后需为渲染对象设置移除后的列表内容.
	 * @param position
	 * @return 移除后的列表, 位置无效时返回null
	 */
	public ArrayList<BaseData> removeItem(int position) {
		if (null == mItems) {
			return null;
		}
		
		if (position < 0 || position >= mItems.size()) {
			return null;
		}
		
		// Removes from the list shared with the caller and returns that same list; positions such
		// as -1 or size() return null and change nothing.
		mItems.remove(position);
		
		return mItems;
	}

	@Override
	public boolean isEmpty() {
		return mItems == null || mItems.isEmpty();
	}
	
	@Override
	public int getCount() {
		return (mItems == null) ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {
		ViewHolder holder = null;
		View cur_row_view = null;
		// A row is inflated only when no recycled view is offered; a recycled one carries its
		// ViewHolder in the tag, so findViewById is not repeated.
		if (convert_view == null) {      	    		
			cur_row_view = mInflator.inflate(R.layout.view_annotations_list_row, null);
			holder = new ViewHolder();
			holder.mTime = (TextView)cur_row_view.findViewById(R.id.time_text_id);
			holder.mAuthor = (TextView)cur_row_view.findViewById(R.id.author_text_id);
			holder.mContent = (TextView)cur_row_view.findViewById(R.id.content_text_id);
			holder.mImageView = (ImageView)cur_row_view.findViewById(R.id.image_id);
			cur_row_view.setTag(holder);
		} else {
			cur_row_view = convert_view;
			holder = (ViewHolder) cur_row_view.getTag();     
		}
		
		// Outside show mode rows come back without a refresh, so a recycled row keeps whatever it
		// showed before.
		if (mShowMode) {
			// 获取当前列表元素
			BaseData curdata = mItems.get(position);
			// 刷新数据
			initRowData(curdata, holder);
		}
		
		return cur_row_view;
	}
	
	/**
	 * 用标注数据填充一行的时间,作者,内容和图标.
	 * @param curdata
	 * @param holder
	 */
	private void initRowData(BaseData curdata, ViewHolder holder) {
		holder.mTime.setText(UIUtils.getTimeForShow(curdata.creationTime));
		holder.mAuthor.setText(curdata.author);
		
		String content = getTextOf(curdata);
		if (mUseFit) {
			// Strings of 3 characters or fewer are shown as they are, without measuring.
			if (content.length() > NO_NEED_MEASURE_CONTENT_TEXT_LEN) {
				content   = getFitText(content, holder.mContent);
			}
		} else {
			//切文本
			content = mTextCutter.getTextAfterCut(content, MAX_SHOW_CONTENT_TEXT_LEN);
			boolean isCut = mTextCutter.isCut();
			
			// The suffix is added only when the cutter cut the text and neither dropped trailing
			// blanks nor stopped at a delimiter, so a cut at punctuation shows no suffix.
			if (isCut) {
				if (!(mTextCutter.isTailBlankDeleted() || mTextCutter.isDelimeterAtTailCutPoint())) {
					content += mSuspensionStr;
				}
			}
		}
		
		holder.mContent.setText(content);		
		// The icon is picked per annotation by the shared icon set, which initialize must have
		// supplied.
		Bitmap icon = mSharedIcons.getIcon(curdata);
		holder.mImageView.setImageBitmap(icon);
	}

	/**
	 * 取得标注关联的文本
	 * @param data
	 * @return 如果没有对象则返回空字串,而不是null,以便于上层去判断显示.
	 */
	private String getTextOf(BaseData data) {
		// Notes return their own body untruncated; every other kind needs the calculator.
		if (data instanceof Note) {
			return ((Note)data).mContent.getContent();
		}
		
		if (null == mCalculator) {
			return "";
		}
		
		RefPos start;
		RefPos end;

		if (data instanceof Highlight) {
			Highlight highlight = (Highlight)data;
			start = highlight.getStartRefPos();
			end  = highlight.getEndRefPos();
			
			// A span that crosses pages keeps only its start: end is dropped when its page
			// differs, and the calculator is then called with a null end.
			if (null != start && end.pageNum != start.pageNum) {
				end = null;
			}
		} else if (data instanceof CommonBaseForUnderLineAndDeleteLine) {
			CommonBaseForUnderLineAndDeleteLine line4d = (CommonBaseForUnderLineAndDeleteLine) data;
			start = line4d.getStartRefPos();
			end  = line4d.getEndRefPos();
			
			if (null != start && end.pageNum != start.pageNum) {
				end = null;
			}
		} else {
			return "";
		}
		
		if (null == start) {
			return "";
		}
		//最大取50字
		String content = mCalculator.getSurroundedInfo(start, end, null, false);
		if (null == content) {
			return "";
		}
		
		// For example, 80 characters from the calculator are clipped to the first 50; display
		// shortening in initRowData comes afterwards.
		if (content.length() > MAX_BARABLE_CONTENT_TEXT_LEN) {
			content = content.substring(0, MAX_BARABLE_CONTENT_TEXT_LEN);
		}
		
		return content;
	}
	
	private String getFitText(String text, TextView content) {
		if (null == mTextFiter) {
			mTextFiter = new TextAutoFitter();
		}
		
		if (!mTextFiter.isInitialized()) {
			// The text width is derived once, as row width minus image box width, and only while
			// it is not yet positive.
			if (mTextWidth <= 0) {
				mTextWidth = mRowWidth - mImageBoxWidth;
			}
			// If the fitter cannot be initialized the row shows empty text, and the fitter stays
			// uninitialized so the next row tries again.
			if (!mTextFiter.init(mTextWidth, content.getTextSize())) {
				return "";
			}
		}
		
		return mTextFiter.getFitStr(text);
	}
	
	/**
	 * ViewHolder
	 */
	static class ViewHolder {
		TextView mTime;
		TextView mAuthor;
		TextView mContent;
		ImageView mImageView;
	}
}
