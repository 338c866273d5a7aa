/*
 * Works out page counts for TXT and EPUB books, either from a saved paging record or by starting
 * an asynchronous paging task. Callers first call setUpdater, then txtPreparePageInfo or
 * epubPreparePageInfo. That call stores the book path and page size, and from these getDrdFilePath
 * builds the record path. When a usable record exists, the total goes straight to the updater;
 * otherwise a new task is started and reports through the same updater. For EPUB, pageInfo holds
 * cumulative page counts at each chapter's end, which getCurpageNum and getGotoDest use to convert
 * between book page numbers and chapter/page pairs.
 */
package com.galvovex.apabi.reader.view;

import com.galvovex.apabi.domain.DividePageRecord;
import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.epub.EPUBDividePageTask;
import com.galvovex.apabi.reader.view.epub.EPUBRenderResult;
import com.galvovex.apabi.reader.view.txt.TXTDividePageTask;
import com.galvovex.apabi.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * 在这个类负责根据记录文件的情况，启动相应的分页算法，将分页信息传递给调用者
 * 或者直接返回存储在内存的分页信息给调用者
 * 
 */
public class PreparePageInfoHandler implements DividePageTask.PageInfoUpdater {

    /**
     * Shared instance; it is created by the first getInstance(int) and cleared by destory.
     */
    private static PreparePageInfoHandler preparePageInfoHandler = null;
    // 在此记录分页结果
    private List<Integer> pageInfo = null;

    /**
     * Only one paging task is kept, and any running task is stopped before it is replaced.
     */
    private DividePageTask dividePageTask = null;
    private DividePageTask.DividePageUpdater updater = null;
    private String bookPath = "";
    /**
     * Width and height start equal, so until a prepare call sets them the record path ends in
     * ".hrd".
     */
    private int pageWidth = 1;
    private int pageHeight = 1;
    private int fileType;

    public PreparePageInfoHandler(int infotype) {
        this.fileType = infotype;
    }

    /**
     * The type is used only when the instance is first created, so later calls return the existing
     * handler with its original file type.
     */
    public static PreparePageInfoHandler getInstance(int infoType) {
        if (preparePageInfoHandler == null) {
            preparePageInfoHandler = new PreparePageInfoHandler(infoType);
        }
        return preparePageInfoHandler;
    }

    /**
     * Returns null before the first getInstance(int) call and after destory.
     */
    public static PreparePageInfoHandler getInstance() {
        return preparePageInfoHandler;
    }

    public void setUpdater(DividePageTask.DividePageUpdater updater) {
        this.updater = updater;
    }

    /**
     * The updater must already be set, since both the record path and the task report to it.
     */
    public void txtPreparePageInfo(String text, int w, int h, int fontSize, float scale, boolean reDivid) {

        this.pageHeight = h;
        this.pageWidth = w;
        this.bookPath = text;
        // A record counts only when its total is nonzero; a zero total forces a fresh division.
        if (historyRecordExisted() && !reDivid) {
            DividePageRecord.closeRaf();
            int pageCount = DividePageRecord.getTXTTotalPageCount(getDrdFilePath());
            if (pageCount != 0) {
                updater.updatePageNums(pageCount);
                return;
            } else {
                reDivid = true;
            }
        }

        if (dividePageTask != null) {
            dividePageTask.stop();
        }

        // 启动异步任务
        dividePageTask = new TXTDividePageTask(text, w, h, fontSize, scale);
        dividePageTask.setDividePageUpdater(updater);
        dividePageTask.setReDivide(reDivid);
        dividePageTask.execute();

    }

    public void epubPreparePageInfo(int pageWidth, int pageHeight, float scale, int fontSize, boolean autoDivide,
            String fontPath, String containerPath, String bookPath, String pwd) {
        this.pageHeight = pageHeight;
        this.pageWidth = pageWidth;
        this.bookPath = bookPath;
        // pageInfo is cleared first so that values from a previous book are not used while the new
        // task runs.
        pageInfo = null;
        if (historyRecordExisted() && !autoDivide) {
            if (dividePageTask != null) {
                dividePageTask.stop();
                dividePageTask = null;
            }
            DividePageRecord.closeRaf();
            // pageInfo is loaded even if the total below turns out to be zero; in that case the
            // task started afterwards replaces it through updatePageInfo.
            pageInfo = DividePageRecord.readBinaryStream(getDrdFilePath());
            int pageCount = DividePageRecord.getEpubTotalPageCount(getDrdFilePath());
            if (pageCount != 0) {
                updater.updatePageNums(pageCount);
                return;
            } else {
                autoDivide = true;
            }
        }

        if (dividePageTask != null) {
            dividePageTask.stop();
        }

        // 启动异步分页任务
        dividePageTask = new EPUBDividePageTask(pageWidth, pageHeight, scale, fontSize);
        dividePageTask.setPageInforUpdater(this);
        dividePageTask.setDividePageUpdater(updater);
        dividePageTask.initDirs(fontPath, containerPath, bookPath);
        dividePageTask.setReDivide(autoDivide);
        dividePageTask.setPwd(pwd);
        dividePageTask.execute();
    }

    /**
     * 获取页码为pageNum 的偏移量
     */
    public int getGotoPosition(int pageNum) {
        return DividePageRecord.getGotoPosition(getDrdFilePath(), pageNum);
    }

    /**
     * 获取到当前页所在的页码
     */
    public int getCurPageNum(int curOffsetPosition) {
        return DividePageRecord.getCurPageNum(getDrdFilePath(), curOffsetPosition);
    }

    /**
     * Example with pageInfo [10, 25, 40]: chapter 2, page 8 gives pageInfo.get(0) + 8 = 18.
     * Chapter 1 needs no offset. With no page info, or a non-positive chapter or page, it returns
     * page 1.
     */
    public int getCurpageNum(final EPUBRenderResult renderResult) {
        if (pageInfo == null)
            return 1;
        int curChapter = renderResult.mCurChapterNo;
        int curpageNum = renderResult.mCurPageNo;
        if (curChapter <= 0 || curpageNum <= 0) {
            return 1;
        }
        int pageNum;
        if (curChapter == 1) {
            pageNum = curpageNum;
        } else {
            int preChapterTotalpages = pageInfo.get(curChapter - 2);
            pageNum = preChapterTotalpages + curpageNum;
        }
        return pageNum;
    }

    /**
     * 计算目标页码所在的章节和章内页码
     */
    public void getGotoDest(int pageNum, EPUBRenderResult destResult) {
        // Reverses getCurpageNum. With pageInfo [10, 25, 40], page 18 fails 18 <= 10 at i = 0,
        // then passes 10 < 18 <= 25, so the result is chapter 2, page 8. If no range matches,
        // destResult is left unchanged.
        for (int i = 0; i < pageInfo.size(); ++i) {
            int chapterNo = i + 1;
            int tempCount = pageInfo.get(i);
            if (pageNum <= tempCount) {
                destResult.mCurChapterNo = chapterNo;
                destResult.mCurPageNo = pageNum;
                break;
            }
            if (pageNum > tempCount && pageNum <= pageInfo.get(i + 1)) {
                destResult.mCurChapterNo = chapterNo + 1;
                destResult.mCurPageNo = pageNum - tempCount;
                break;
            }
        }
    }

    /**
     * 判断分页记录文件是否存在
     */
    private boolean historyRecordExisted() {
        File rdFile = new File(getDrdFilePath());
        return rdFile.exists();
    }

    private String getDrdRoot() {
        switch (this.fileType) {
            case FileTypeRecognizer.TYPE_TXT:
                return ReaderDataEntry.getInstance().getApabiReaderTXTDRDRoot();
            case FileTypeRecognizer.TYPE_EPUB:
                return ReaderDataEntry.getInstance().getApabiReaderEPUBDRDRoot();
            default:
                break;
        }
        return "";
    }

    /**
     * Taller-than-wide pages use ".vrd" and others use ".hrd", so portrait and landscape keep
     * separate records; for example, 720x1280 gives ".vrd".
     */
    private String getDrdFilePath() {
        String path = getDrdRoot() + FileUtil.getFileNameByPath(bookPath);
        if (this.pageHeight > this.pageWidth) {
            path += ".vrd";
        } else {
            path += ".hrd";
        }
        return path;
    }

    public static void onDestory() {
        if (preparePageInfoHandler != null) {
            preparePageInfoHandler.destory();
        }
        DividePageRecord.closeRaf();
    }

    /**
     * Setting fileType to -1 makes getDrdRoot return an empty root for any later path lookups on
     * this object.
     */
    public void destory() {
        preparePageInfoHandler = null;

        if (dividePageTask != null) {
            dividePageTask.stop();
            dividePageTask = null;
        }
        pageInfo = null;
        updater = null;

        this.fileType = -1;
    }

    /**
     * Unlike destory, this keeps the task reference and the stored page data.
     */
    public void stop() {
        if (dividePageTask != null) {
            dividePageTask.stop();
        }
    }

    @Override
    public void updatePageInfo(List<Integer> pageInfo) {
        this.pageInfo = pageInfo;
    }
}
