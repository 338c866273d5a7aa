package com.galvovex.apabi.onlineshop.managed;

import android.content.Context;

import com.galvovex.apabi.onlineshop.apabi.datamanager.ViewPosInfo;
import com.galvovex.apabi.onlineshop.managed.api.FanshuBookRecord;
import com.galvovex.apabi.onlineshop.managed.api.FanshuCategoryItem;
import com.galvovex.apabi.onlineshop.managed.api.PageBooksInfo;
import com.galvovex.apabi.onlineshop.managed.api.UserInfo;
import com.galvovex.apabi.onlineshop.managed.api.impl.LoggerImpl;
import com.galvovex.apabi.onlineshop.managed.api.impl.ResourcesApiImpl;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.IOSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * State and calls of the managed shop: the logged-on user, and for each content type (0
 * recommended, 1 new, 2 category list, 3 search, 4 books of a category) the pages fetched so far.
 */
public class BooksMgr
{
    /**
     * Server ID of the shop that is open; downloads are filed under it.
     */
    public static String onlineShopName = "";

    public static final int PAGESIZE = 10;

    private Context mContext;

    private int mContentType = 0;

    private String mBaseUrl = "";

    private String mTitle = "";

    private String mUser = "";

    private String mPwd = "";

    private String mToken = "";

    private String mError = "";

    private List<FanshuCategoryItem> mCategoryItems = new ArrayList<FanshuCategoryItem>();

    private boolean mCategoryItemOK = false;

    private String mCategoryClassID = "";

    // one per content type; the category list (2) has none
    private BooksManageAssistant mAssistants[] = new BooksManageAssistant[5];

    public BooksMgr(Context context)
    {
        mContext = context;

        // Both "recommended" and "new" list the newest books first.
        mAssistants[0] = new RecommendedBooksManageAssistant();
        mAssistants[1] = new RecommendedBooksManageAssistant();
        mAssistants[3] = new SearchBooksManageAssistant();
        mAssistants[4] = new BooksManageAssistant() {
            @Override
            public PageBooksInfo getBooks(int pageNumber, int pageSize, String token) throws Exception
            {
                return new ResourcesApiImpl().getColData(mCategoryClassID, pageNumber, pageSize, token);
            }
        };

        // The user saved by the settings screen or by an earlier logon.
        UserInfo saved = IOSettings.loadFanshuUserInfo();
        if (saved != null)
        {
            mUser = saved.getUserName();
            mPwd = saved.getPassword();
        }
    }

    /**
     * Signs in and keeps the token. The password is saved with the user only when savePwd is set.
     */
    public boolean logOn(String user, String pwd, boolean savePwd)
    {
        mError = "";
        try
        {
            String token = new LoggerImpl().signin(mContext, user, pwd);
            if (token == null || token.length() == 0)
                return false;
            setUserInfo(user, pwd, token);
            IOSettings.saveFanshuUserInfo(user, savePwd ? pwd : "");
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isLogOK()
    {
        return mToken.length() > 0 && mUser.length() > 0 && mPwd.length() > 0;
    }

    public void setUserInfo(String user, String pwd, String token)
    {
        mUser = user;
        mPwd = pwd;
        mToken = token;
    }

    /**
     * Another user: the token is dropped and every list fetched for the old one is cleared.
     */
    public void changeUserInfo(UserInfo userInfo)
    {
        mUser = userInfo.getUserName();
        mPwd = userInfo.getPassword();
        mToken = "";

        clearBooksInfo();
    }

    public String getUser()
    {
        return mUser;
    }

    public String getPwd()
    {
        return mPwd;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getError()
    {
        return mError;
    }

    public void setBaseUrl(String baseUrl)
    {
        mBaseUrl = baseUrl;
    }

    public String getBaseUrl()
    {
        return mBaseUrl;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public boolean setContentType(int contentType)
    {
        if (contentType < 0 || contentType >= mAssistants.length)
            return false;
        mContentType = contentType;
        return true;
    }

    public int getContentType()
    {
        return mContentType;
    }

    private BooksManageAssistant getActiveAssistant()
    {
        return mAssistants[mContentType];
    }

    /**
     * Fetches one page for the current content type, unless the pages fetched so far hold it.
     */
    public boolean parseBooksRecord(int pageNumber)
    {
        BooksManageAssistant assistant = getActiveAssistant();
        if (assistant == null)
            return false;
        if (isHasDownload(assistant, pageNumber))
            return true;

        assistant.setStatus(false);
        try
        {
            PageBooksInfo pageBooksInfo = assistant.getBooks(pageNumber, PAGESIZE, mToken);
            ViewPosInfo viewPosInfo = assistant.getViewPosInfo();
            viewPosInfo.totalCount = pageBooksInfo.getTotalCount();
            viewPosInfo.totalPage = (viewPosInfo.totalCount + PAGESIZE - 1) / PAGESIZE;
            List<FanshuBookRecord> records = pageBooksInfo.getBookItems();
            viewPosInfo.itemCount = records == null ? 0 : records.size();
            if (records != null)
            {
                for (FanshuBookRecord record : records)
                    assistant.addBookRecord(record);
            }
            viewPosInfo.curPage = pageNumber;
            viewPosInfo.startPos = (pageNumber - 1) * PAGESIZE;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mError = mContext.getString(mContentType == 3 ? R.string.prompt_onlinefind_failed
                    : R.string.error_get_books_list);
            return false;
        }
        assistant.setStatus(true);
        return true;
    }

    private boolean isHasDownload(BooksManageAssistant assistant, int pageNumber)
    {
        ViewPosInfo viewPosInfo = assistant.getViewPosInfo();
        if (viewPosInfo.totalCount <= 0)
            return false;
        int count = assistant.getRecordList().size();
        if (count != viewPosInfo.totalCount && count < pageNumber * PAGESIZE)
            return false;
        viewPosInfo.curPage = pageNumber;
        viewPosInfo.startPos = (pageNumber - 1) * PAGESIZE;
        viewPosInfo.itemCount = pageNumber == viewPosInfo.totalPage
                ? viewPosInfo.totalCount - (pageNumber - 1) * PAGESIZE : PAGESIZE;
        return true;
    }

    /**
     * Fetches the top-level categories into the category list.
     */
    public boolean parseCategoryItems()
    {
        mCategoryItemOK = false;
        try
        {
            List<FanshuCategoryItem> items = new ResourcesApiImpl().getCategory("", null);
            mCategoryItems.clear();
            if (items != null)
                mCategoryItems.addAll(items);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mError = mContext.getString(R.string.error_get_categorys_list);
            return false;
        }
        mCategoryItemOK = true;
        return true;
    }

    public boolean isGetBookOk()
    {
        BooksManageAssistant assistant = getActiveAssistant();
        return assistant != null ? assistant.isIsOK() : mCategoryItemOK;
    }

    public FanshuBookRecord getBookRecord(int pos)
    {
        BooksManageAssistant assistant = getActiveAssistant();
        if (assistant == null)
            return null;
        return assistant.getBookRecord(pos);
    }

    public FanshuCategoryItem getCategoryItem(int pos)
    {
        if (pos >= 0 && pos < mCategoryItems.size())
            return mCategoryItems.get(pos);
        return null;
    }

    /**
     * The category list counts its categories; the book lists count the rows of the current page.
     */
    public int getItemCount()
    {
        BooksManageAssistant assistant = getActiveAssistant();
        if (assistant == null)
            return mCategoryItems.size();
        return assistant.getViewPosInfo().itemCount;
    }

    public int getCurPage()
    {
        BooksManageAssistant assistant = getActiveAssistant();
        if (assistant == null)
            return 1;
        return assistant.getViewPosInfo().curPage;
    }

    public int getTotalPage()
    {
        BooksManageAssistant assistant = getActiveAssistant();
        if (assistant == null)
            return 0;
        return assistant.getViewPosInfo().totalPage;
    }

    public void setCategoryClassID(String classID)
    {
        mCategoryClassID = classID;
    }

    public String getCategoryClassID()
    {
        return mCategoryClassID;
    }

    public void setSearchKey(String searchKey)
    {
        ((SearchBooksManageAssistant) mAssistants[3]).setSearchKey(searchKey);
    }

    public String getSearchKey()
    {
        return ((SearchBooksManageAssistant) mAssistants[3]).getSearchKey();
    }

    /**
     * 1: all, 2: title, 3: author, 4: publisher, 5: abstract.
     */
    public void setSearchType(int searchType)
    {
        ((SearchBooksManageAssistant) mAssistants[3]).setSearchType(searchType);
    }

    public void clearBooksInfo()
    {
        clearCommondBooksInfo();
        clearNewBooksInfo();
        clearSearchBooksInfo();
        clearCategoryBooksInfo();

        mCategoryClassID = "";
        mCategoryItems.clear();
        mContentType = 0;
    }

    public void clearCommondBooksInfo()
    {
        mAssistants[0].clear();
    }

    public void clearNewBooksInfo()
    {
        mAssistants[1].clear();
    }

    public void clearSearchBooksInfo()
    {
        mAssistants[3].clear();
    }

    public void clearSearchBooks()
    {
        clearSearchBooksInfo();
    }

    public void clearCategoryBooksInfo()
    {
        mAssistants[4].clear();
    }
}
