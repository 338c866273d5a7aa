/*
 * Paginates an EPUB book in the background, one chapter at a time, and saves the running page
 * totals to a record file. The constructor captures the page size, scale, dpi and storage paths.
 * `initDirs` must run before the task starts, because `init()` passes those directories to the
 * library; `setPwd` is optional and must also run first. `doInBackground` picks the record file
 * for the current orientation, sets up the library, opens the document, applies layout, paragraph
 * and font settings, and parses every chapter into the inherited `pageInfo` and `totoalCount`.
 * `onPostExecute` hands the results to the updaters unless the task was stopped, then closes the
 * document that `dividePage` left open.
 */
package com.galvovex.apabikit.view.epub;

import android.util.Log;

import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabikit.domain.DividePageRecord;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabi.reader.view.DividePageTask;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EbFontCharsets;
import com.galvovex.epubkit.EbLayoutParam;
import com.galvovex.epubkit.EbParagraphStyle;

import java.io.File;
import java.util.ArrayList;

public class EPUBDividePageTask extends DividePageTask
{
    /**
     * Created in `init()`, so it stays null until `doInBackground` runs; `openEpubDoc` and font
     * registration depend on it.
     */
    private EPUBAPIWrapper mInitializer = null;
    /**
     * Stays open for the whole parse and is closed and cleared only in `onPostExecute`, including
     * when parsing stopped part way.
     */
    private EPUBDocWrapper doc = null;

    private int dpi = 0;
    private String resDir = "";
    private String workDir = "";
    private String bookDir = "";

    /**
     * When null, the book is opened without a password.
     */
    private String pwd = null;
    private String drdPath = "";
    private float scale;

    private String drmWorkingDir;
    private float indentType;
    private float paraSpacing;
    private float lineSpacing;
    private int align;

    /**
     * Both sizes are in pixels without the toolbar; `setLayoutParam` later converts them to
     * millimetres using `dpi`.
     */
    public EPUBDividePageTask(int screenWidthWithoutToolbar, int screenHeightWithoutToolbar, float scale, int dpi,
            String drdPath, String drmWorkingDir)
    {
        
        pageHeight = screenHeightWithoutToolbar;
        pageWidth = screenWidthWithoutToolbar;
        this.scale = scale;
        this.dpi = dpi;
        // 初始化EPUB设置项
        indentType = SettingsInfo.getInstance().getEPUBSettings().getIndent();
        paraSpacing = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
        lineSpacing = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
        align = SettingsInfo.getInstance().getEPUBSettings().getAlign();
        this.drdPath = drdPath;
        this.drmWorkingDir = drmWorkingDir;
    }

    /**
     * 初始化解析库中的目录
     * 
     * @param resDir
     *            ：资源文件目录
     * @param workDir
     *            ：工作空间目录
     * @param bookDir
     *            ：书籍文件目录
     */
    @Override
    public void initDirs(String resDir, String workDir, String bookDir)
    {
        this.resDir = resDir;
        this.workDir = workDir;
        this.bookDir = bookDir;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Integer doInBackground(Void... params)
    {
        createDrdDir();
        // The path is a plain concatenation, so `drdPath` needs a trailing separator for the
        // record to land inside the directory `createDrdDir` makes.
        String tempath = drdPath + FileUtil.getFileNameByPath(bookDir);
        String rdPath;
        String delPath;
        // Taller than wide counts as portrait and uses `.vrd`; a square page counts as landscape.
        // For example, 1080x1920 writes `.vrd`, and `.hrd` is the one deleted on re-divide.
        if (pageHeight > pageWidth)
        {
            rdPath = tempath + ".vrd";
            delPath = tempath + ".hrd";
        }
        else
        {
            rdPath = tempath + ".hrd";
            delPath = tempath + ".vrd";
        }

         // Re-dividing removes the records for both orientations, so totals from an earlier layout
         // are not reused. Without this only the current one would be overwritten at the end.
         if(reDivide)
         {
         File rdFile = new File(rdPath);
         File delFile = new File(delPath);
         if(delFile.exists())
         {
         delFile.delete();
         }
         if(rdFile.exists())
         {
         rdFile.delete();
         }
         }

        // On failure to set up, open or parse, or on a stop, the task returns -1 and no record is
        // written.
        if (!init())
        {
            return -1;
        }

        if (isStoped()) { return -1; }
        if (!dividePage()) { return -1; }

        // Reached only after every chapter has been handled, so the file always holds a complete
        // list.
        DividePageRecord.writeBinaryStream(pageInfo, rdPath);
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        // A stopped task skips the updaters, but the document is still closed below.
        if (!isStoped())
        {
            pageInfoUpdater.updatePageInfo(pageInfo);
            updater.updatePageNums(totoalCount);
        }
        if (doc != null)
        {
            mInitializer.CloseDoc(doc);
            doc = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
     */
    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        // The values come from `publishProgress(i, chapterCount)` in `dividePage`.
        if (isStoped()) { return; }
        // values[0]:已解析章节数 values[1]:章节总数
        updater.updateProgress(values[0], values[1]);
    }

    private void createDrdDir()
    {
        File drd = new File(drdPath);
        if (!drd.exists())
        {
            drd.mkdirs();
        }
    }

    private boolean init()
    {
        mInitializer = new EPUBAPIWrapper();
        // The `Init` result decides whether `doInBackground` continues.
        return mInitializer.Init(resDir, workDir, drmWorkingDir);
    }

    /**
     * Callable only after `init()`, since it uses `mInitializer`. With a password, it also opens a
     * plain copy, closes that copy, and returns the password-opened document, which may be null.
     */
    public EPUBDocWrapper openEpubDoc(String bookPath)
    {
        if (pwd != null)
        {
            EPUBDocWrapper plainDoc = mInitializer.OpenDoc(bookPath);
            EPUBDocWrapper pwdDoc = mInitializer.OpenDoc(bookPath, pwd);
            if (plainDoc != null)
            {
                mInitializer.CloseDoc(plainDoc);
            }
            return pwdDoc;
        }
        return mInitializer.OpenDoc(bookPath);
    }

    private boolean dividePage()
    {

        long curTime = System.currentTimeMillis();
        // Entry k-1 holds the total pages through chapter k, which gives the page where each
        // chapter ends.
        pageInfo = new ArrayList<Integer>();
        // 打开文档
        doc = openEpubDoc(bookDir);
        if(doc == null)
        {
            return false;
        }
        // 解析并分页
        int chapterCount = doc.GetChapterCount();
        // Layout, paragraph style and fonts are set before any chapter is parsed, so every chapter
        // is paginated with them.
        setLayoutParam(doc);
        setLineGapOrParaGap();
        setDefaultFont();

        Log.e("dividePage", "chapterCount = " + chapterCount);
        // Chapters are numbered from 1. A null chapter adds no pages: it repeats the previous
        // total, or 0 for chapter 1. For example, page counts 5, null, 3 give [5, 5, 8]; `get(i -
        // 2)` is chapter i-1's entry.
        for (int i = 1; i <= chapterCount; i++)
        {
            EPUBChapterWrapper chapter = doc.GetChapter(i);
            if (chapter == null)
            {// 异常章节
                if (i == 1)
                {
                    pageInfo.add(0);
                }
                else
                {
                    // 沿用上一章节的累计页数
                    pageInfo.add(pageInfo.get(i - 2));
                }

            }
            else
            {
                // A stop is checked before each parse. Returning false here leaves `doc` for
                // `onPostExecute` to close.
                if (isStoped()) { return false; }
                int pageCount = chapter.parseAndPaginate();
                totoalCount += pageCount;
                pageInfo.add(totoalCount);
                
                if (!isStoped())
                {
                    publishProgress(i, chapterCount);
                }
                // 关闭当前章节，释放相关的缓冲区，提高性能
                chapter.Clear(false);
            }
        }

        long elapsed = System.currentTimeMillis() - curTime;
        
        return true;
    }

    /**
     * Builds a charset only when both the English and Chinese font paths and their file names are
     * non-empty; otherwise it returns null and the library's own fonts stay. Each font is
     * registered under its file name. Both `setLayoutParam` and `setDefaultFont` call this, so the
     * fonts are registered twice per run.
     */
    private EbFontCharsets registFontStyle()
    {
        String fontPathEn = SettingsInfo.getInstance().getEPUBSettings().getEnCurFontFullPath();
        String fontPathCn = SettingsInfo.getInstance().getEPUBSettings().getCnCurFontFullPath();
        if (fontPathEn != null && fontPathEn.length() != 0 && fontPathCn != null && fontPathCn.length() != 0)
        {
            String fontNameEn = FileUtil.getFileNameByPath(fontPathEn);
            String fontNameCn = FileUtil.getFileNameByPath(fontPathCn);
            if (fontNameEn != null && fontNameEn.length() != 0 && fontNameCn != null && fontNameCn.length() != 0)
            {
                registerFontIntoKit(fontNameEn, fontPathEn);
                registerFontIntoKit(fontNameCn, fontPathCn);
                EbFontCharsets charset = new EbFontCharsets();
                charset.SetChineseFont(fontNameCn);
                charset.SetEnglishFont(fontNameEn);
                return charset;

            }
            else
            {
                return null;
            }

        }
        return null;
    }

    /**
     * 向解析库注册字体
     * 
     * @param registerName
     *            要注册的字体名称
     * @param fontFilePath
     *            字体的全路径
     * @return boolean 注册是否成功
     */
    private boolean registerFontIntoKit(String registerName, String fontFilePath)
    {
        // Fonts can only be registered after `init()` has created the library.
        if (mInitializer == null) { return false; }
        if (fontFilePath == null || fontFilePath.length() == 0 || registerName == null || registerName.length() == 0) { return false; }

        return !mInitializer.RegisterFontName(registerName, fontFilePath);
    }

    private void setLayoutParam(EPUBDocWrapper doc)
    {

        EbLayoutParam layout = new EbLayoutParam();

        layout.dpi = dpi;
        layout.fontCharsets = registFontStyle();

        // The vertical box covers the whole page in millimetres, starting at the origin.
        float boxRight = LengthConverter.dotsToMilliMeters(pageWidth, dpi);
        float boxBottom = LengthConverter.dotsToMilliMeters(pageHeight, dpi);
        layout.boxVertical = new CommonBox(0, 0, boxRight, boxBottom);
        layout.fontSize = 10;
        layout.maxFontSize = 0;
        layout.marginOption = 1;
        layout.screenDirection = 0;
        // Only the vertical box and margins get real values; the horizontal ones are zeroed.
        layout.boxHorizontal = new CommonBox(0, 0, 0, 0);

        // The left/right margin depends on the page width, and top/bottom is a fixed 44 dp
        // converted to pixels. The user's page margins are added in pixels before the conversion
        // to millimetres.
        int leftRightMargin = AndroidUtil.getMarginLeft((int) pageWidth);
        int topBottomMargin = AndroidUtil.dip2px( ReaderDataEntry.getInstance()
                 .getReaderShelfContext(),  44 );

        float marginLeft = LengthConverter.dotsToMilliMeters(leftRightMargin
                + SettingsInfo.getInstance().getPageMarginSettings().getLeft(), dpi);
        float marginRight = LengthConverter.dotsToMilliMeters(leftRightMargin
                + SettingsInfo.getInstance().getPageMarginSettings().getRight(), dpi);
        float marginTop = LengthConverter.dotsToMilliMeters(topBottomMargin
                + SettingsInfo.getInstance().getPageMarginSettings().getTop(), dpi);
        float marginBottom = LengthConverter.dotsToMilliMeters(topBottomMargin
                + SettingsInfo.getInstance().getPageMarginSettings().getBottom(), dpi);

        // `CommonMargin` takes top, bottom, left, right in that order.
        layout.marginVertical = new CommonMargin(marginTop, marginBottom, marginLeft, marginRight);
        layout.marginHorizontal = new CommonMargin(0, 0, 0, 0);
        layout.zoom = scale;
        layout.language = SettingsInfo.getInstance().getCommonSettings().getHyphen().getLanguage();
        doc.SetDefaultLayoutParam(layout);

    }

    /**
     * Re-reads the settings instead of using the fields captured in the constructor.
     * `customOption` collects flags: 2 for paragraph gap, 1 for line gap, 4 for indent, 8 for
     * align, each added only for a positive value. For example, starting from 0, a paragraph gap
     * of 1.5, line gap 0, indent 2 and align 0 give 2 + 4 = 6.
     */
    private void setLineGapOrParaGap()
    {
        float paraGap = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
        EbParagraphStyle paraStyle = new EbParagraphStyle();
        // A gap of zero or less resets the option to 0 before the other flags are added.
        if (paraGap <=  0)
        {
            paraStyle.customOption = 0;
        }
        else
        {
            paraStyle.customOption = paraStyle.customOption + 2;
        }
        float lineGap = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
        if (lineGap >  0)
        {
            ++ paraStyle.customOption;
        }
        float indent = SettingsInfo.getInstance().getEPUBSettings().getIndent();
        if (indent >  0)
        {
            paraStyle.customOption = paraStyle.customOption + 4;
        }
        int align = SettingsInfo.getInstance().getEPUBSettings().getAlign();
        if (align >  0)
        {
            paraStyle.customOption = paraStyle.customOption + 8;
        }

        paraStyle.lineGap = lineGap;
        paraStyle.paragraphGap = paraGap;
        paraStyle.align = align;
        paraStyle.indent = indent;
        // Applied to the whole document before any chapter is parsed.
        doc.UseCustompParagraphStyle(paraStyle);
    }

    private void setDefaultFont()
    {
        // When both fonts are not configured, the document keeps its fonts.
        EbFontCharsets charset = registFontStyle();
        if (charset == null)
        {
            return;
        }
        doc.UseCustomFonts(charset);
    }

    @Override
    public void setPwd(String pwd)
    {
        // Must be set before the task runs to affect `openEpubDoc`.
        this.pwd = pwd;
    }
}
