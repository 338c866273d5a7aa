/*
 * Records one book file in the file-info table, either asynchronously through doUpdate() or on the
 * calling thread through doScanUpdate(). The caller first calls initialize(), then may set a
 * receiver, a progress message and the group or source IDs before starting. Both paths run
 * addBook(). addBook() ensures the tables exist, checks the reading engine, and has
 * parseBookInfo() fill the shared bookInfo field with a CEBX or TXT parser. It then skips or
 * writes the record and stamps the source and group IDs on it first. For doUpdate() the result
 * code reaches the receiver through onPostExecute(); 0 means success or nothing to do.
 */
package com.galvovex.apabi.reader.view;

import android.content.Context;

import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.doc.cebx.CEBXDocInfoParser;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.doc.txt.TXTDocInfoParser;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.FileInfoTableManager;
import com.galvovex.apabi.reader.database.ReaderDbOpHelper;
import com.galvovex.apabi.reader.view.reusable.BackgroundTask;
import com.galvovex.apabi.reader.view.reusable.OnBackGroundTask;

/**
 * 数据库更新器。
 * 初始化bookInfo数据库
 */
public class DatabaseUpdater implements OnBackGroundTask {

    /**
     * 数据库错误
     */
    public static final int ERROR_DATABASE = -1;

    /**
     * 解析CEBX文档信息错误
     */
    public static final int ERROR_PARSECEBX = -2;

    /**
     * 打开CEBX文档错误
     */
    public static final int ERROR_OPENCEBX = -3;

    /**
     * 输入信息无效
     */
    public static final int ERROR_INPUTINVALID = -4;

    /**
     * 阅读引擎未初始化成功
     */
    public static final int ERROR_READERUNINITED = -5;

    /**
     * 文件格式不支持
     */
    public static final int ERROR_FORMATUNSUPPORTED = -6;

    /**
     * 其它错误
     */
    public static final int ERROR_OTHER = -100;



    /**
     * Set only by initialize(); while it is null, both update methods stop with
     * ERROR_INPUTINVALID.
     */
    private Context context = null;

    private String filePath = null;
    /**
     * Handed to the CEBX parser's open(); only the four-argument initialize() sets it, and it may
     * stay null.
     */
    private String voucherPath = null;

    /**
     * Written by parseBookInfo() and read by addBook(), so the two must run in that order within
     * one update.
     */
    private FileInfo bookInfo = null;

    /**
     * When false, a file already present in the table is left untouched and addBook() still
     * returns 0.
     */
    private boolean updateRecordIfExisted = false;

    /**
     * The -1 default is passed to isValidGroupId() in fillFileSourceIdAndGroupId(), which decides
     * whether the current group ID replaces it.
     */
    private long groupID = -1;
    private int fileSrcID = -1;

    /**
     * Optional; every notification path checks it for null first.
     */
    private DbUpdateReceiver receiver = null;

    private String msgShowing = null;


    /**
     * 初始化
     * @param context -- non-null
     * @param filePath -- non-null. existance of file not guaranteed here.
     * @param updateIfExistedInDb
     * @return 输入无效时返回false
     */
    public boolean initialize(Context context, String filePath, boolean updateIfExistedInDb)
    {
        // Rejects the call before storing anything, so a failed call leaves earlier context and
        // path in place.
        if (null == context || null == filePath)
            return false;

        this.context = context;
        this.filePath = filePath;
        updateRecordIfExisted = updateIfExistedInDb;

        return true;
    }

    /**
     * 初始化
     * @param context -- non-null
     * @param filePath -- non-null. existance of file not guaranteed here.
     * @param voucherPath
     * @param updateIfExistedInDb
     * @return 输入无效时返回false
     */
    public boolean initialize(Context context, String filePath,
            String voucherPath, boolean updateIfExistedInDb)
    {
        // Stored before delegating, so it is kept even when the delegated call returns false.
        this.voucherPath = voucherPath;

        return initialize(context, filePath, updateIfExistedInDb);
    }



    /**
     * 设置数据库更新接收器。可不设置或设置为null。
     * @param receiver 大部分doUpdate()是后台执行，receiver在onPostExecute()被调用。
     */
    public void setReceiver(DbUpdateReceiver receiver)
    {
        this.receiver = receiver;
    }

    /**
     * 设置进度显示的消息内容。
     * @param msg 如设置为null则进度不显示。
     */
    public void setMessageOnUpdate(String msg)
    {
        this.msgShowing = msg;
    }



    /**
     * 是否设置为本地记录（LOCALREADING）？未设置状态下，更新器会采用缺省的group ID参数，
     * 这是随机的，缺省的文件来源也是未定义的。仅调用doScanUpdate()时不必设置本项。
     */
    public void setAsLocalRecord()
    {
    groupID = ConstantHolder.getInstance().getLocalGroupId();
    // Source ID 0 goes with the local group; setAsNetworkRecord() pairs 99 with the download
    // group.
    fileSrcID = 0;
    }

    /**
     * 是否设置为网络下载记录（NETWORKDOWNLOAD）？未设置状态下，更新器会采用缺省的group ID参数，
     * 这是随机的，缺省的文件来源也是未定义的。仅调用doScanUpdate()时不必设置本项。
     */
    public void setAsNetworkRecord()
    {
    groupID = ConstantHolder.getInstance().getDownloadGroupId();
    fileSrcID = 99;
    }

    /**
     * 设置所属于的group ID. 仅调用doUpdate()时不必设置本项。
     * @param groupID
     */
    public void setGroupID(long groupID)
    {
    this.groupID = groupID;
    }

    /**
     * 设置文件来源的ID。仅调用doUpdate()时不必设置本项。
     * @param fileSrcID
     */
    public void setFileSourceID(int fileSrcID)
    {
    this.fileSrcID = fileSrcID;
    }

    /**
     * 执行更新，采用异步方法，受context和filePath这两个输入影响。
     * @return 如输入信息无效领返回false
     */
    public boolean doUpdate()
    {
        // This error is reported synchronously on the caller's thread, not through
        // onPostExecute().
        if ((null == context) || (null == filePath)) {
            // 输入无效
            if (null != receiver)
                receiver.onResultOfDbUpdate(ERROR_INPUTINVALID);

            return false;
        }

        BackgroundTask bgTask = new BackgroundTask();
        // Without a message the task is started through the context-free init, so no progress is
        // shown.
        if (null == msgShowing)
            bgTask.init(this);
        else
            bgTask.init(context, msgShowing, this);

        // Returns at once; addBook() runs in onBackgroundRunning() and its code arrives in
        // onPostExecute().
        bgTask.execute();

        return true;
    }

    /**
     * 执行更新，采用同步方法，受context和filePath这两个输入影响。
     * @return 置入数据库成功或不需要置入时返回true
     */
    public boolean doScanUpdate()
    {
        if ((null == context) || (null == filePath)) {
            // 输入无效
            if (null != receiver)
                receiver.onResultOfDbUpdate(ERROR_INPUTINVALID);

            return false;
        }

        // Runs on the calling thread; codes other than ERROR_INPUTINVALID are not passed to the
        // receiver, only folded into the boolean.
        int retCode = addBook();
        return (retCode == 0);
    }



    // 实现OnBackGroundTask接口
    public Integer onBackgroundRunning()
    {
        return addBook();
    }

    public void onPostExecute(Integer result)
    {
        if (null == receiver)
            return;

        // A null boxed result is reported as ERROR_OTHER (-100).
        int resultCode = (null != result) ? result : ERROR_OTHER;

        receiver.onResultOfDbUpdate(resultCode);
    }


    /**
     * 更新bookinfo
     * @return 错误码，成功时为0，数据库出错时为ERROR_DATABASE，其它错误参考类定义的常量
     */
    private int addBook()
    {
        // 确保数据库已存在
        ReaderDbOpHelper dbHelper = new ReaderDbOpHelper();
        // Tables are created first, so the later isTableExisted() check normally passes after a
        // successful create.
        boolean bRet = dbHelper.createTables(context);
        if (!bRet)
            return ERROR_DATABASE;

        // 检查阅读引擎是否初始化成功
        if (!ReaderDataEntry.getInstance().isBaseResInitialized())
            return ERROR_READERUNINITED;

        // 得到文档的bookInfo
        int retCode = parseBookInfo();
        // Parser codes such as ERROR_FORMATUNSUPPORTED (-6) are returned unchanged.
        if (retCode != 0)
            return retCode;

        // 检查数据库
        FileInfoTableManager dbManager = DataBase.getInstance().getFileInfoTableManager();
        if (!dbManager.isTableExisted())
            return ERROR_DATABASE;

        // 已在数据库中
        if (dbManager.isFileExistedInTable(filePath)
             && !updateRecordIfExisted) {
            // The file is parsed even when this early exit is taken, because parsing happens
            // before the existence check.
            return 0;
        }

        // 不应发生
        if (null == bookInfo)
            return ERROR_OTHER;

        // 填充参数
        fillFileSourceIdAndGroupId();

        // 置入，或更新
        bRet = dbManager.addFile(bookInfo);
        // addFile() serves both insert and update; any false becomes ERROR_DATABASE.
        if (!bRet)
            return ERROR_DATABASE;

        return 0;
    }

    /**
     * 填充fileSourceId和groupId
     */
    private void fillFileSourceIdAndGroupId()
    {
        // fileSrcID is written as is, including the -1 default when no setter was called.
        this.bookInfo.setFileSourceId(fileSrcID);

        // 注意：这里的顺序不可颠倒
        if (!ConstantHolder.getInstance().isValidGroupId(groupID))
            this.groupID = ReaderDbOpHelper.getCurGroupId();
        // The field itself may have just been replaced, so a later update on this instance reuses
        // the fetched group ID instead of checking again.
        this.bookInfo.setGroupId(this.groupID);
    }


    /**
     * 解析bookInfo
     * @return 错误码，成功时为0，得到的文档信息存于bookInfo。
     */
    private int parseBookInfo()
    {
        // 判断文档类型
        FileTypeRecognizer typeRecognizer = new FileTypeRecognizer();
        int fileType = typeRecognizer.getFileType(filePath);
        // Unsupported types stop here before any parser is created.
        if (fileType == FileTypeRecognizer.TYPE_UNSUPPORTED)
            return ERROR_FORMATUNSUPPORTED;

        // 对cebx、cfx文件类型
        if (fileType == FileTypeRecognizer.TYPE_CEBX) {
            // 打开cebx文档
            CEBXDocInfoParser parser = new CEBXDocInfoParser();
            // voucherPath may be null when the three-argument initialize() was used.
            boolean bRet = parser.open(filePath, voucherPath);
            if (!bRet) {
                // Each CEBX failure path closes the parser before returning its own code.
                parser.close();
                return ERROR_OPENCEBX;
            }

            // 得到文档信息bookinfo
            bRet = parser.extractInfo();
            if (!bRet) {
                parser.close();
                return ERROR_PARSECEBX;
            }

            // A successful extractInfo() can still yield no info, which is also treated as a parse
            // error.
            bookInfo = parser.getBookInfo();
            if (null == bookInfo) {
                parser.close();
                return ERROR_PARSECEBX;
            }

            parser.close();
        }

        // 对txt文件类型
        else {
            // 获得一般文本文档信息
            TXTDocInfoParser parser = new TXTDocInfoParser();
            // Every supported type other than CEBX takes this TXT branch; a failed open is
            // reported as ERROR_INPUTINVALID.
            boolean bRet = parser.open(filePath);
            if (!bRet) {
                return ERROR_INPUTINVALID;
            }

            bookInfo = parser.getBookInfo();
            if (null == bookInfo)
                return ERROR_OTHER;
        }

        // On success bookInfo holds the fresh info for addBook().
        return 0;
    }
}
