/*
 * Coordinates pagination of TXT and EPUB books through a shared instance obtained from
 * getInstance. Each prepare method records the page size and book path, stops any running task and
 * executes a new DividePageTask. For EPUB, an existing record file with a nonzero total is read
 * instead, unless repaging is requested. The EPUB task returns cumulative per-chapter page totals
 * through updatePageInfo, which getCurPageNum and getGotoDest use to map between chapter-local and
 * global page numbers. Other lookups read the record file through DividePageRecord, and destory or
 * onDestory stop the task and drop the shared instance.
 */
package com.galvovex.apabikit.view;

import com.galvovex.apabi.reader.view.DividePageTask;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.domain.DividePageRecord;
import com.galvovex.apabikit.domain.FileTypeRecognizer;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.view.epub.EPUBDividePageTask;
import com.galvovex.apabikit.view.epub.EPUBRenderResult;
import com.galvovex.apabikit.view.txt.TXTDividePageTask;
import com.galvovex.txtkit.TXTDocWrapper;

import java.io.File;
import java.util.List;

/**
 * 
 * 创建drd数据的管理工具 单例模式
 *
 */
public class PreparePageInfoHandler implements DividePageTask.PageInfoUpdater {
	/**
	 * drdPath is the directory of EPUB record files, and bookPath supplies the file name used in
	 * the record name.
	 */
	private String drdPath;
	private String bookPath;
	/**
	 * 每章末页的累计页码对应的数组
	 */
	private List<Integer> pageInfo = null;
	/**
	 * 分页任务
	 */
	private DividePageTask dividePageTask = null;
	/**
	 * 分页进度通知对象
	 */
    private DividePageUpdater updater = null;
	
    /**
     * Equal 1x1 sizes select the .hrd suffix until a prepare call stores the real size.
     */
    private int pageWidth = 1;
    private int pageHeight = 1;
    private int fileType; 

    public PreparePageInfoHandler(int fileType) {
    	this.fileType = fileType;
    	bookPath = "";
    	pageWidth = 1;
    	pageHeight = 1;
    }
    
	private static PreparePageInfoHandler preparePageInfoHandler = null;
	
	/**
	 * Creates the instance lazily; fileType is used only on first creation, and later calls ignore
	 * it.
	 */
	public static PreparePageInfoHandler getInstance(int fileType) {
		if (preparePageInfoHandler == null) {
			preparePageInfoHandler = new PreparePageInfoHandler(fileType);
		}
		
		return preparePageInfoHandler;
	}

	/**
	 * Returns null before the first creation or after destory.
	 */
	public static PreparePageInfoHandler getInstance() {
		
		return preparePageInfoHandler;
	}

	public void setUpdater(DividePageUpdater updater) {
	    this.updater = updater;
	}


	public void txtPreparePageInfo(String path, int width,
			int height, float scale, boolean isRepaging, TXTDocWrapper docWapper) {
	    
	    pageHeight = height;
	    pageWidth = width;
	    bookPath = path;
        
	    if(dividePageTask != null){
	    	dividePageTask.stop();
	    }
        // The TXT task is not registered as the PageInfoUpdater, so pageInfo keeps its previous
        // value.
        dividePageTask = new TXTDividePageTask(path, width, height, scale, docWapper);
        dividePageTask.setDividePageUpdater(updater);
        dividePageTask.setReDivide(isRepaging);
        dividePageTask.execute();	
	}

	public void epubPreparePageInfo(int width,
			int height, float scale, int fontSize, boolean isRepaging, 
			String fontDir, String bmTempDir,String drmWorkingDir,
			String rdDir, String bookDir,String pwd) {
	    
		// These fields must be set before historyRecordExisted, because getDrdFilePath reads them
		// to build the record path.
		pageHeight = height;
		pageWidth = width;
		bookPath = bookDir;
		// Cleared so that the chapter lookups fall back to their defaults until new totals arrive.
		pageInfo = null;
		drdPath = rdDir;
		
		if (historyRecordExisted() && !isRepaging ) {
		    if(dividePageTask != null){
		        dividePageTask.stop();
		        dividePageTask = null;
		    }
		    // The record handle is closed before the file is read again.
		    DividePageRecord.closeRaf();
		    pageInfo = DividePageRecord.readBinaryStream(getDrdFilePath());
		    int totalCount = DividePageRecord.getEpubTotalPageCount(getDrdFilePath());
		    
		    /**
		     * 判断历史记录文件是否有效，无效则重新分页
		     */
		    if (totalCount == 0) {
		        isRepaging = true;
		    }else{
		        // The updater is dereferenced here, so setUpdater must have been called first.
		        updater.updatePageNums(totalCount);
		        return;
		    }
		}
			    
	    // Reached when there is no record, repaging was requested, or the record total was zero.
	    if(dividePageTask != null){
	    	dividePageTask.stop();
	    }
        dividePageTask = new EPUBDividePageTask(width, height, scale, fontSize, rdDir,drmWorkingDir);
        // Registers this handler so the task can deliver the chapter totals to updatePageInfo.
        dividePageTask.setPageInforUpdater(this);
        dividePageTask.setDividePageUpdater(updater);
        dividePageTask.initDirs(fontDir, bmTempDir, bookDir);
        dividePageTask.setReDivide(isRepaging);
        dividePageTask.setPwd(pwd);
        dividePageTask.execute();
	}
	/**
	 * 获取跳转到指定页码的元素位置值
	 * @param pageNum 页码
	 * @return 元素值
	 */
	public int getGotoPosition(int pageNum) {
        return DividePageRecord.getGotoPosition(getDrdFilePath(),pageNum);
	}
	/**
	 * 获取当前位置对应的页码
	 * @param curOffset 当前文本元素中的位置
	 * @return 总页码中的页码
	 */
	public int getCurPageNum(int curOffset) {
	    return DividePageRecord.getCurPageNum(getDrdFilePath(),curOffset);
	}
    /**
     * 获取当前页对应的页码阈值
     * @param result 当前页的渲染结果对象
     * @return 页码阈值
     */
	public int getCurPageNum(EPUBRenderResult result) {
	    // Example: with totals [10, 25, 40], chapter 1 page 7 gives 7, and chapter 3 page 4 gives
	    // 25 + 4 = 29.
	    if (pageInfo == null) {
	        return 1; /* return 1 if page info is not prepared yet. */
	    }
	    int curChapterNo = result.mCurChapterNo;
	    int curChapterPageNo = result.mCurPageNo;
	    if (curChapterNo <= 0 || curChapterPageNo <= 0) {
	        return 1;
	    }
	    int curPageNo;
	    if (curChapterNo == 1) {
	        curPageNo = curChapterPageNo;
	    } else {
	        curPageNo = pageInfo.get(curChapterNo - 2) + curChapterPageNo;
	    }	    
	    return curPageNo; 
	}
    /**
     * 获取制定页码对应的目标渲染结果
     * @param pageNum
     * @param gotoDest
     */
	public void getGotoDest(int pageNum, EPUBRenderResult gotoDest) {
	    if (pageInfo == null) {
	        return; 
	    }
	    // With ascending totals [10, 25, 40], page 7 matches the first branch at i=0 and maps to
	    // chapter 1 page 7; page 18 matches the second branch at i=0 and maps to chapter 2 page 8.
	    for(int i = 0; i < pageInfo.size(); i++) {
	        int chapterNo = i + 1;
            int tempPageNo = pageInfo.get(i);
            if(pageNum <= tempPageNo) {
                gotoDest.mCurChapterNo = chapterNo;
                gotoDest.mCurPageNo = pageNum;
				return;
            } else if(pageNum > tempPageNo && pageNum <= pageInfo.get(i + 1)){
            	gotoDest.mCurChapterNo = chapterNo + 1;
            	gotoDest.mCurPageNo = pageNum - tempPageNo;
            	return;
            }
        }
	}
	
	private boolean historyRecordExisted() {
	    File rdFile = new File(getDrdFilePath());
	    
	    return rdFile.exists();
	}
	
    private String getDrdRoot(){
        String DrdRoot="";
        // Only EPUB stores records under drdPath; other types get an empty root, so the
        // path is just the file name.
        switch (fileType) {
            case FileTypeRecognizer.TYPE_EPUB:
            	DrdRoot=drdPath;
                break; 
            default:
                break;
        }
        return DrdRoot;
    }
	/**
	 * 获取目标路径
	 */
	private String getDrdFilePath() {
	    String rdPath =getDrdRoot();
        rdPath += FileUtil.getFileNameByPath(bookPath);
        // A portrait page such as 1080x1920 uses .vrd; landscape or square pages use .hrd.
        if(pageHeight > pageWidth){
            rdPath += ".vrd";
        }else{
            rdPath += ".hrd";
        }
        return rdPath;
	}
	/**
	 * 退出阅读器时，销毁单例类
	 */
	public static void onDestory(){
		// destory clears the static reference before the record handle is closed.
		if(preparePageInfoHandler != null){
			preparePageInfoHandler.destory();
		}
		DividePageRecord.closeRaf();
	}
	
	public void destory(){
		preparePageInfoHandler = null;
		if(dividePageTask != null){
			dividePageTask.stop();
			dividePageTask = null;
		}
        pageInfo = null;
        updater = null;
        // Resets the type, so getDrdRoot takes its default branch afterwards.
        fileType = -1;
	}
	
	/**
	 * 停止任务
	 */
	public void stop(){
		// Unlike destory, this keeps the task reference and the shared instance.
		if(dividePageTask != null){
			dividePageTask.stop();
		}
	}

	@Override
	public void updatePageInfo(List<Integer> pageInfo) {
		// Receives cumulative end-page numbers per chapter from the EPUB task.
		this.pageInfo = pageInfo;
	}
	

}
