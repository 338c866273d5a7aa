package com.galvovex.apabi.domain.doc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.PathConnector;
import com.galvovex.apabi.util.StringUtil;

import java.io.File;

/**
 * Basically you needn't call {@link #isReadyToDecodeCover()}. 
 */
public abstract class DocInfoParser {
	
	public static final int LEFT_MARGIN = 10;
	public static final int RIGHT_MARGIN = 6;
	protected static final String tag = "DocInfoParser";
	
	protected String mFilePath = null;
	
	protected String mBookInfoFolder = null;
	
	protected boolean mCreateBookInfoFolderIfNeed = true;
	
	protected String mDefaultAuthor;

	/**
	 * A null folder is ignored and keeps the previous one. The trailing separator is stripped
	 * because getCoverPath adds its own.
	 */
	public void setBookinfoCacheDir( String bookinfoFolder){
		if(bookinfoFolder == null){
			return;
		}
		
		// normalize path
		PathConnector pc = new PathConnector();
		mBookInfoFolder = pc.addPath(bookinfoFolder)
		.ensureNoTailFileSep().getResult();
	}

	public boolean isReadyToDecodeCover(){
		return mBookInfoFolder != null;
	}

	/** Gets the file path, may be null */
	public String getFilePath(){
		return mFilePath;
	}
	
	/** Gets the extension retrieved from mFilePath, otherwise returns the argument */
	public String getExtension(String defaultIfFailed){
		if(mFilePath == null) return defaultIfFailed;

		String ret = FileUtil.getFileExt(mFilePath);
		
		if(ret == null || ret.length()==0){
			return defaultIfFailed;
		}else{
			return ret;
		}
	}
	
	/**Gets the title of doc retrieved by file path*/
	public String getTitle(){
		if(mFilePath == null) {
			return null;
		}
		
		return FileUtil.getFileNameByPath(mFilePath);		
	}
	
	/**
	 * The cover file name comes from the unique name of the file plus ".dat".
	 */
	protected String getCoverPath(String filePath) {
		return mBookInfoFolder + File.separator + FileUtil.getUniqueFileName(filePath) + ".dat";
	}
	
	public abstract boolean open(String fileName, String bookOffset,
			String psw, String accountId);

	public abstract FileInfo getBookInfo();
	
	public abstract void close();
	
	protected abstract String getConcreteExtension();
	
	/**
	 * When folder creation is turned off, this reports success without touching the disk.
	 */
	protected boolean createFolderIfDesired(){
		if(!mCreateBookInfoFolderIfNeed) return true;
		
		return createFolderForBookInfo();
	}
	
	protected boolean createFolderForBookInfo(){
		if(mBookInfoFolder == null){
			return false;
		}
		
		File file = new File(mBookInfoFolder);

		try {
			// An existing directory counts as success, so repeated calls are harmless.
			return file.isDirectory() || file.mkdirs();
		} catch (SecurityException e) {
			return false;
		}
	}
	
	/** Create a thumbnail cover with book name and extension name being on it.
	 * @param bookName no guarantee of validity 
	 * @param extName no guarantee of validity */
	public static Bitmap createDefaultBitmap(String bookName, String extName) {
		// get the thumbnail of default cover. Otherwise do nothing.
		Bitmap src = ReaderDataEntry.getInstance().getDefaultCover();
		if(src == null) {
			Log.e(bookName, "default cover not ready");
			return null;
		}
		
		// set up.
		Bitmap newb = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb); 
		cv.drawBitmap(src, 0, 0, null);

		Paint paint = new Paint();
		Typeface font =Typeface.create("",Typeface.BOLD);
		paint.setColor(AndroidUtil.getColor(R.color.default_book_cover_title_name_color));		
		paint.setTypeface(font);		 
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);		
		paint.setTextSize(12);
		
		// draw the book name
		if(bookName == null) bookName = "";
		if(extName == null) extName = "";
		int firstPrintLength = (bookName.getBytes().length == bookName.length() ? 8 : 4);
		if(bookName.length() < firstPrintLength) firstPrintLength = bookName.length();
		// center first line
		float space = LEFT_MARGIN + (src.getWidth() - LEFT_MARGIN - RIGHT_MARGIN - 
				paint.measureText(bookName.substring(0, firstPrintLength))) / 2;
		cv.drawText(bookName.substring(0, firstPrintLength), space, 31, paint);
		if( bookName.length() > firstPrintLength){
			if(bookName.length() <= 2 * firstPrintLength){
				cv.drawText(bookName.substring(firstPrintLength), LEFT_MARGIN, 45, paint);
			}else{
				// Longer names are cut on the second line: with 8 per line, a 20-character name
				// shows characters 8 to 14 and an ellipsis.
				cv.drawText(bookName.substring(firstPrintLength, 2 * firstPrintLength -1) +"…", LEFT_MARGIN, 45, paint);
			}
		}
	
		// end draw the book name
		
		// draw extName. 
		space = src.getWidth() - paint.measureText(extName) - 2;
		// The baseline is raised by the font's bottom extent so descenders stay inside the bitmap.
		float heightExtName = src.getHeight() - Math.abs(paint.getFontMetrics().bottom);
		cv.drawText(extName, space, heightExtName, paint);
		//end			
		
		// finish up	    
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();

		return newb;
	}

	public void setDefaultAuthor(String defaultAuthor) {
		// A null author becomes an empty string rather than null.
		if(defaultAuthor == null){
			mDefaultAuthor = "";
			return;
		}
			
		// replace '%' with the concrete extension
		mDefaultAuthor = StringUtil.replace(defaultAuthor, '%', getConcreteExtension());
	}	
	
}
