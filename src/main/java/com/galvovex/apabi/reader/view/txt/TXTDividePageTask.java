/*
 * Splits a text file into pages by laying out a block of text from a byte offset, counting the
 * characters that fit in the page box and advancing the offset by their byte length. Page start
 * offsets collect in pageInfo and are written to a record named after the text file, with .vrd for
 * a box taller than wide and .hrd otherwise. The constructor reads layout settings, init prepares
 * the file reader and text renderer, and onPostExecute reports the page count and releases both.
 * Progress, a one-time estimate of the time left and a stuck-offset failure go to updater.
 */
package com.galvovex.apabi.reader.view.txt;

import android.util.Log;

import com.galvovex.apabi.domain.DividePageRecord;
import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.DividePageTask;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.internal.CEBXTextRendererWrapper;
import com.galvovex.mercury.MpBox;
import com.galvovex.mercury.SimpleBlockLayoutEnumeratorWrapper;
import com.galvovex.mercury.SimpleBlockProcessorWrapper;

import java.io.File;
import java.util.ArrayList;

public class TXTDividePageTask extends DividePageTask {
	private CEBXTextRendererWrapper textRenderWrapper;
	private SimpleBlockProcessorWrapper processorWrapper;

	private TXTFileReader fileReader;

	/**
	 * Thresholds in ms for that estimate: above LONGTIME it is shown in minutes, above SHORT_TIME
	 * as progress.
	 */
	private final int LONGTIME = 120000;
	private final int SHORT_TIME = 30000;
	/**
	 * Page number at which the estimate is made, once per run.
	 */
	private final int CHECKPAGE = 100;

	private int fontSize = 32;

	private String path = "";
	private String drdPath = "";
	
	private float density = 1.0f;
	private float lineGap;
	private float paraSpacing;
	private int blankLineStrategy;
	private int alignType;
	
	/**
	 * Counts pages whose next offset equals their start. It is never reset during a run, so 100
	 * such pages in total, not only in a row, fail the division.
	 */
	private int offsetEqualNum = 0;

	/**
	 * Set only in that stuck case, so onDivideFalied fires for it and not for other -1 results.
	 */
	private boolean isDivideFailed=false;

	/**
	 * Line gap, paragraph spacing, blank-line strategy and align type are read once here; later
	 * settings changes apply only to a new task.
	 */
	public TXTDividePageTask(String path, float pageBoxWidth, float pageBoxHeight, int fontSize, float density) {

		super();
		this.pageWidth = pageBoxWidth;
		this.pageHeight = pageBoxHeight;
		this.fontSize = fontSize;
		this.path = path;
		this.density = density;
		
		lineGap = SettingsInfo.getInstance().getTXTSettings().getLineSpace();
		paraSpacing = SettingsInfo.getInstance().getTXTSettings().getParagraphSpace();
		blankLineStrategy = SettingsInfo.getInstance().getTXTSettings().getBlankLineStrategy();
		alignType = SettingsInfo.getInstance().getTXTSettings().getSnapMode();
		
		drdPath = ReaderDataEntry.getInstance().getApabiReaderTXTDRDRoot();
	}

	@Override
	protected Integer doInBackground(Void... params) {

		createDrdDir();
		String tempath = drdPath + FileUtil.getFileNameByPath(path);
		String rdPath;
		String delPath;
		
		// Example: width 1080 and height 1920 give .vrd; equal or wider sizes give .hrd.
		if (this.pageHeight > this.pageWidth) {
			rdPath = tempath + ".vrd"; 
			delPath = tempath + ".hrd"; 
		} else {
			rdPath = tempath + ".hrd"; 
			delPath = tempath + ".vrd"; 
		}
		
		// Deletes the records for both orientations, not only the one about to be written.
		if (reDivide) {
			File rdFile = new File(rdPath);
			File delFile = new File(delPath);
			
			if (delFile.exists()) {
				delFile.delete();
			}
			if (rdFile.exists()) {
				rdFile.delete();
			}
		}

		if (!init())
			return -1;

		// A task stopped after setup writes no record.
		if (isStoped()) {
			return -1;
		}

		if (!dividePage())
			return -1;

		// 保存.rd文件
		DividePageRecord.writeBinaryStream(pageInfo, rdPath);

		return 0;
	}
	
	private void createDrdDir() {
        File drd = new File(drdPath);

        if (!drd.exists()) {
            drd.mkdirs();
        }
        
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The page count is reported even after a failed run, unless the task was stopped.
		if (!isStoped())
			updater.updatePageNums(totoalCount);
		if (result == -1 && isDivideFailed) {
			updater.onDivideFalied();
		}
		if(fileReader != null)
			fileReader.closeFile();
		if(textRenderWrapper != null)
			textRenderWrapper.Destroy();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);
		if (isStoped()){
			return;
		}
		// values[0] is the byte offset reached and values[1] the file size, both cast to int.
		updater.updateProgress(values[0], values[1]);
	}

	/**
	 * Reader and renderer are created only when absent, and processor options are set only then.
	 * Font, size, hyphenation and block size are applied on every call. Returns false if the file
	 * cannot be opened, the task is stopped, or no processor is available.
	 */
	private boolean init() {
		if (fileReader == null) {
			fileReader = new TXTFileReader();
			if (!fileReader.openFile(path))
				return false;
		}

		if (isStoped())
			return false;
		
		if (textRenderWrapper == null) {
			textRenderWrapper = new CEBXTextRendererWrapper();
			
			textRenderWrapper.Create();
			processorWrapper = textRenderWrapper.GetSimpleBlockProcessor();
			if (processorWrapper == null)
				return false;
			
            processorWrapper.SetLineGap(lineGap);
            processorWrapper.SetParaSpacing(paraSpacing);
            processorWrapper.SetBlankLineStrategy(blankLineStrategy);
            processorWrapper.SetFirstLineIndent(2.0);
            processorWrapper.SetAlignType(alignType);
		}
		
		setDefaultFont();
		processorWrapper.SetFontSize(fontSize);
		setHyphenLanguage();
		
		setFileBlockSize((int) pageWidth, (int) pageHeight);
		
		// Rewinds the reader so layout starts at the beginning.
		fileReader.setCurrentOffset(0);
		return true;
	}

	/**
	 * Returns true once the offset reaches the file size. It returns false when stopped, stuck, or
	 * when a page yields -1. An empty file gives no pages.
	 */
	public boolean dividePage() {
		long curTime = System.currentTimeMillis();
		// 从0开始，设置初始值
		long curOffset = 0;	
		// 判断结束标志
		boolean reachEnd = false;
		pageInfo = new ArrayList<Integer>();

		while (true) {
			if (reachEnd) {
				break;
			}
				
			if (isStoped())
				return false;
			
			if (curOffset >= fileReader.getFileSize()) {
				reachEnd = true;
				continue;
			}

			totoalCount++;
			
			// 记录本页起始偏移
			pageInfo.add((int) curOffset);

			// 处理一页并获取下一页的偏移
			long newOffset = processOnePage(curOffset);
			
			// 偏移量累计100次未变化，则认为分页失败
			if (curOffset == newOffset) {
				offsetEqualNum++;
				if(offsetEqualNum == 100){
					isDivideFailed=true;
					return false;
				}
			}
			curOffset = newOffset; 

			// 通知分页进度
			if (!isStoped())
				publishProgress((int) curOffset, (int) fileReader
						.getFileSize());

			// 处理失败则结束
			if (curOffset == -1) {
				return false;
			}
			calToTimeTips(curTime, curOffset);
		}
		long costTime = System.currentTimeMillis() - curTime;
		Log.e("rendPage", "cost " + costTime + "ms" + "  pageNum:" + totoalCount);
		return true;
	}
	
	/**
	 * Integer estimate at page 100, e.g. a 10,000,000-byte file at offset 400,000 after 6,000 ms
	 * gives 25 * 6,000 = 150,000 ms. That exceeds LONGTIME, so timeTips(2) is called; 40,000 would
	 * call showProgress, and 30,000 or less shows nothing.
	 */
	private void calToTimeTips(long startTime, long curOffset) {
		// 展示提示进度
		if (totoalCount == CHECKPAGE) {
			long time = System.currentTimeMillis() - startTime;
			long totalTime = (fileReader.getFileSize() / curOffset) * time;

			if (totalTime > LONGTIME) {
				int minus = (int) (totalTime / 60000);
				updater.timeTips(minus);
			} else if (totalTime > SHORT_TIME) {
				updater.showProgress(totalTime);
			}
		}
	}

	/**
	 * Returns the next page's start or -1. Example: from offset 1000 the layout fits 350
	 * characters; if those 350 characters measure 700 bytes through the reader, the result is
	 * 1700.
	 */
	private long processOnePage(long curOffset) {
		// Offsets before the reader's start position are moved up to it.
		if (curOffset < fileReader.getFileStartPos()) {
			curOffset = fileReader.getFileStartPos();
		}
		// 判断是否为段落开始
		boolean newParaFlag = fileReader.isNewParagraph(curOffset - 1);
		// 移动游标到开始的位置
		fileReader.setCurrentOffset(curOffset);
		// 填充数据进内存
		String contentText = fileReader.readNextBlockData();
		if (contentText == null) {
			return -1;
		}
		// 设置边界盒
		MpBox pageBox = new MpBox();
		pageBox.X0 = (float) 0.0;
		pageBox.Y0 = 0;
		pageBox.X1 = pageWidth;
		pageBox.Y1 = pageHeight;
		processorWrapper.SetBoundingBox(pageBox);
		processorWrapper.ProcessTextEx(contentText, newParaFlag, true);
		SimpleBlockLayoutEnumeratorWrapper enumResult = processorWrapper
				.GetLayoutEnumerator();
		if (enumResult == null) {
			ReaderLog.e("TXTPageView", "GetLayoutEnumerator is null.");
			return -1;
		}
		enumResult.BeginEnum();
		long nProcessCount = enumResult.GetCharCount();
		enumResult.EndEnum();
		long usedCharCount = nProcessCount;
		// The layout count can exceed the block length; clamping keeps substring in bounds.
		if (nProcessCount > contentText.length()) {
			usedCharCount = contentText.length();
		}
		long usedByteCout = fileReader.computeLenOfString(contentText
				.substring(0, (int) usedCharCount));

		return curOffset + usedByteCout;
	}

	/**
	 * With no font path set, nothing changes and the renderer keeps its current default face.
	 */
	private void setDefaultFont() {
		
	    String registerPath = SettingsInfo.getInstance().getTXTSettings().getCurFontFullPath();
		
		if (registerPath == null || registerPath.length() == 0) {
			return;
		}
		String registerName = FileUtil.getFileNameByPath(registerPath);
		
		if (registerName == null || registerName.length() == 0) {
			return;
		}
		registerFontIntoKit(registerName, registerPath);

		// A return of 0 means success; the registered face must be accepted for both the 0 and 134
		// arguments, otherwise both fall back to DefaultGBFontName.
		if ((registerName != null) && (registerName.length() != 0)
				&& (0 == textRenderWrapper.SetDefaultFontFaceName(registerName, 0))
				&& (0 == textRenderWrapper.SetDefaultFontFaceName(registerName, 134))) {
			processorWrapper.LoadFont(1, registerName, fontSize);
		} else {
			textRenderWrapper.SetDefaultFontFaceName("DefaultGBFontName", 0);
			textRenderWrapper.SetDefaultFontFaceName("DefaultGBFontName", 134);
			processorWrapper.LoadFont(1, "DefaultGBFontName", fontSize);
		}

	}
    private void setHyphenLanguage() {
        processorWrapper.setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings().getHyphen());
    }

	private boolean registerFontIntoKit(String registerName, String fontFilePath) {
        CEBXFileWrapper fileWrapper = new CEBXFileWrapper();

	    if (fontFilePath == null || fontFilePath.length() == 0 || registerName == null || registerName.length() == 0) {
			return false;
		}

		// 注册接口返回 false 表示成功
		return !fileWrapper.RegisterFontFaceName(registerName, fontFilePath);
	}
	
	/**
	 * Divides the view area by the area of a 12-unit square scaled by density. Example: 1080 by
	 * 1920 at density 3 gives 36 squared, 1296, and 2,073,600 / 1296 = 1600, which is passed to
	 * the reader as its block size.
	 */
	private void setFileBlockSize(int viewWidth, int viewHeight) {
        int areaOfView = viewWidth * viewHeight;
        
        float minSize = density * 12;
		int minAreaOfChar = (int)(minSize * minSize);
	
		fileReader.updateBlockSize(areaOfView/minAreaOfChar, false, true);
	}


}
