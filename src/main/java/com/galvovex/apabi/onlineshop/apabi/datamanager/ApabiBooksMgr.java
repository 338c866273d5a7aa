/*
 * Fetches paged book lists and a category list from a remote shop service as XML over HTTP and
 * keeps them per content type for the shop screens. Each book content type owns a
 * BooksManageAssistant that stores its records and a ViewPosInfo with page, position and count
 * values. The category list has no assistant and is held in mCategoryItems instead. setContentType
 * picks the active assistant, createRequesURL builds a request from mBaseUrl and that type's
 * paging state, and parseBooksRecord or parseCategoryItems fetches, parses and stores the reply,
 * leaving a message in mError on failure. Static helpers obtain a login token and download borrow
 * data from explicit arguments.
 */
package com.galvovex.apabi.onlineshop.apabi.datamanager;

import android.content.Context;

import com.galvovex.apabi.onlineshop.apabi.ApabiBookRecord;
import com.galvovex.apabi.onlineshop.apabi.ApabiCategoryItem;
import com.galvovex.apabi.onlineshop.apabi.ApabiShopActivity;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.Base64;
import com.galvovex.apabi.util.DownloadUtil;
import com.galvovex.apabi.util.ReaderLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All paging getters and setters act on the active assistant only, so calling setContentType first
 * decides which list they read and write.
 */
public class ApabiBooksMgr
{
    /**
     * Log tag for the inconsistent-state messages written by verifyState, setItemCount and
     * createRequesURL.
     */
    private static final String tag = "ApabiBooksMgr";
    
    private static final boolean DEBUG = true;
    
    //
    // For search content type
    //
    public static final int APABI_SEARCH_ALL = 0;

    /**
     * Search type values are sent unchanged as the type parameter of the metadatasearch request
     * built in createRequesURL.
     */
    public static final int APABI_SEARCH_BOOKTITLE = 1;

    public static final int APABI_SEARCH_AUTHOE = 2;

    public static final int APABI_SEARCH_PUBLISH = 3;

    public static final int APABI_SEARCH_ABSTRACT = 4;

    //
    // For Content Type
    //
    public static final int APABI_RECOMMENDED_BOOK_LIST = 0;
    
    /**
     * Content type constants double as indexes into mAssistants, so they must stay within 0 to 4
     * and match the slots filled in the constructor.
     */
    public static final int APABI_NEW_BOOK_LIST = 1;

    public static final int APABI_RECOMMENDED_CATEGORY_LIST = 2;

    public static final int APABI_CATEGORY_SEARCH_LIST = 3;

    public static final int APABI_CATEGORY_BOOK_LIST = 4;

    //
    // For Store
    //
    public static final int APABI_DEFAULT_STORE = 11;

    public static final int LOCAL_STORE = 12;

    /**** Attributes ****/
    protected Context mContext;

    protected int mShopType = APABI_DEFAULT_STORE;
    
    /**
     * Mirrors the type last accepted by setContentType; verifyState checks it against
     * mActiveBookMgAssistant.
     */
    protected int mContentType = APABI_RECOMMENDED_BOOK_LIST; //default type

    /**
     * Category items from the last successful parseCategoryItems; emptied by clearBooksInfo and
     * clearCommondBooksInfo.
     */
    protected List<ApabiCategoryItem> mCategoryItems;

    /**
     * Server root prepended to every request path; stays null until setBaseUrl or getBaseUrl
     * stores one, and createRequesURL reads this field directly, so a derived default applies only
     * after getBaseUrl has run.
     */
    protected String mBaseUrl = null;

    /**
     * Sent as the code parameter of the categorysearch request.
     */
    protected String mCategoryCode = "";
    
    /**
     * Success flag for the category list, set through setGetBookOk while the category content type
     * is active; parseCategoryItems skips the network when it is true and items exist.
     */
    protected boolean mCategoryItemOK = false;
    
    protected String mOrganization = "";

    protected String mUser = "";

    protected String mPwd = "";
    
    /**
     * Appended to borrow requests by the instance getTriggerInfo; isLogOK requires it to be
     * non-empty.
     */
    protected String mToken = "";

    /**
     * Must be set before a search request is built; an empty key makes createRequesURL return an
     * empty URL.
     */
    protected String mSearchKey;

    protected int mSearchType = APABI_SEARCH_BOOKTITLE;

    /**
     * Kept after a successful fetch, so its text is meaningful only right after a method has
     * returned false or null.
     */
    protected String mError = "";
    
    protected String mTitle = "";

    /**
     * Page numbers are 1-based; setStartPos and isHasDownload compute positions as (page - 1) *
     * APABI_PAGESIZE.
     */
    public static final int FIRST_PAGE = 1;
    /**
     * Prefix that getBaseUrl joins with the organization when no base URL is stored.
     */
    public static final String APABI_DEFAULT_BASE_URL = "https://www.ebookshop.example/";
    /**
     * Records per page, sent as the pagesize parameter and used for all position math, e.g. page 3
     * starts at position 20.
     */
    public static final int APABI_PAGESIZE = 10;
    
    
    // assistant for the current content type; null for the category list
    private BooksManageAssistant mActiveBookMgAssistant = null;
    
    /**
     * Indexed by content type; the category list slot stays null so that list has no assistant.
     */
    private BooksManageAssistant mAssistants[] = new BooksManageAssistant[5];
    
    /**
     * No bounds check: an id outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    private BooksManageAssistant getAssistant(int id) 
    {
        return mAssistants[id];
    }
    
    /**
     * Fills every assistant slot before calling setContentType, so the recommended list starts
     * with a live assistant and verifyState finds a consistent state.
     */
    public ApabiBooksMgr(Context context)
    {
        mContext = context;
        
        
        mAssistants[APABI_RECOMMENDED_BOOK_LIST] = new RecommendedBooksManageAssistant();
        mAssistants[APABI_NEW_BOOK_LIST] = new NewBooksManageAssistant();
        mAssistants[APABI_RECOMMENDED_CATEGORY_LIST] = null;
        mAssistants[APABI_CATEGORY_SEARCH_LIST] = new SearchBooksManageAssistant();
        mAssistants[APABI_CATEGORY_BOOK_LIST] = new CategoryBooksManageAssistant();
        
        
        setContentType(APABI_RECOMMENDED_BOOK_LIST);

        // clearBooksInfo, clearCommondBooksInfo and the category getters all dereference this
        // list, so it must exist before any of them runs.
        mCategoryItems = new ArrayList<ApabiCategoryItem>();
    }
    
    /**
     * Drops every cached list and returns to the recommended list; the stored user data and base
     * URL are kept.
     */
    public void onDestroy()
    {
        clearBooksInfo();
    }

    public Context getContext()
    {
        return mContext;
    }
    

    /**
     * @param organization
     * @param user
     */
    public void changeUserInfo(String organization, String user)
    {
        // Password and token are cleared so isLogOK reports false until both are stored again, and
        // the cached lists are dropped below.
        mOrganization = organization;
        mUser = user;
        mPwd = "";
        mToken = "";
        
        clearBooksInfo();
    }
    
    public void clearBooksInfo()
    {
        // Empties each assistant through its clear method, then forgets the category code and
        // items and makes the recommended list active again.
        clearCommondBooksInfo();
        clearNewBooksInfo();
        clearSearchBooksInfo();
        clearCategoryBooksInfo();
        
        mCategoryCode = "";
        
        mCategoryItems.clear();
        setContentType(APABI_RECOMMENDED_BOOK_LIST);
    }

    public void clearCommondBooksInfo()
    {
        // Also empties mCategoryItems, unlike the other per-list clear methods.
        BooksManageAssistant assistant=getAssistant(APABI_RECOMMENDED_BOOK_LIST);
        if(assistant!=null)
        assistant.clear();
        mCategoryItems.clear();
    }

    public void clearNewBooksInfo()
    {
        BooksManageAssistant assistant=getAssistant(APABI_NEW_BOOK_LIST);
        if(assistant!=null)
        assistant.clear();
    }

    public void clearSearchBooksInfo()
    {
        BooksManageAssistant assistant=getAssistant(APABI_CATEGORY_SEARCH_LIST);
        if(assistant!=null)
        assistant.clear();
    }

    public void clearCategoryBooksInfo()
    {
        BooksManageAssistant assistant=getAssistant(APABI_CATEGORY_BOOK_LIST);
        if(assistant!=null)
        assistant.clear();
    }

    public void setUserInfo(String baseUrl, String orgnization, String name, String pwd,
            String token)
    {
        
    }

    public boolean relogOn()
    {
        // Repeats logOn with the stored base URL, organization, user and password, passing true
        // for autoSaveInfo.
        return logOn(mBaseUrl, mOrganization, mUser, mPwd, true);
    }

    /**
     * Signs in and returns the token text, or an empty string when any argument is null or empty,
     * the status is not 200, the reply has no root, its Code attribute is not 0 or not a number,
     * or it lacks exactly one token element with text.
     */
    public static String getTokenByLogon(String baseUrl, String orgnization, String name, String pwd)
    {
        if ((baseUrl == null) || (baseUrl.length() == 0) || (orgnization == null)
                || (orgnization.length() == 0) || (name == null) || (name.length() == 0)
                || (pwd == null) || (pwd.length() == 0))
        {
            return "";
        }

        // The password travels base64-encoded and then URL-encoded in the pwd parameter.
        String base64Pwd = Base64.encodeBytes(pwd.getBytes());
        HttpURLConnection conn = null;
        try
        {
            String requestUrl = baseUrl + "/mobile.mvc?api=signin" + "&uid="
                    + URLEncoder.encode(name) + "&pwd=" + URLEncoder.encode(base64Pwd);

            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", AndroidUtil
                    .getUserAgentName(ReaderDataEntry.getInstance().getReaderShelfContext()));
            int nErrorCode = conn.getResponseCode();
            if (nErrorCode != HttpURLConnection.HTTP_OK)
            {
                return "";
            }

            Document doc;
            doc = DownloadUtil.getXMLDocument(conn);

            if (doc == null)
            {
                return "";
            }

            // result params
            Element root = doc.getDocumentElement();
            if (root == null)
            {
                return "";
            }

            // A missing Code attribute reads as an empty string, so parseInt throws and the catch
            // returns an empty string.
            int code = Integer.parseInt(root.getAttribute("Code"));
            if (code != 0)
            {
                // The server message goes to the shared manager held by ApabiShopActivity, if one
                // exists, because this static method has no instance of its own.
                if (ApabiShopActivity.mApabiBooksMgr != null)
                {
                    ApabiShopActivity.mApabiBooksMgr.setError(root.getAttribute("Message"));
                }
                return "";
            }

            // token
            NodeList temp = root.getElementsByTagName("token");
            // Zero or several token elements both count as failure.
            if (temp.getLength() != 1)
            {
                return "";
            }

            if (temp.item(0).getFirstChild() != null)
            {
                return temp.item(0).getFirstChild().getNodeValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
        finally
        {
            // The connection is released on every path, including the early returns inside the
            // try.
            if (conn != null)
                conn.disconnect();
        }

        return "";
    }

    public boolean logOn(String baseUrl, String orgnization, String name, String pwd,
            boolean autoSaveInfo)
    {
        return false;
    }


    /**
     * Loads one page of the active book list and appends its records to the active assistant.
     * Returns true when the page is already cached or was fetched and parsed; otherwise false,
     * with mError set except when createRequesURL gives an empty URL. Call setContentType, and for
     * searches setSearchKey, beforehand.
     */
    public boolean parseBooksRecord(int pageNumber)
    {
        verifyState();
           
        // A cache hit updates curPage, startPos and itemCount inside isHasDownload and skips the
        // network entirely.
        if (isHasDownload(pageNumber))
        {
            return true;
        }

        // Cleared before the fetch so every failure path below leaves the active list marked not
        // OK; only the final step sets it back to true.
        setGetBookOk(false);

        try
        {
            // make URL
            String requestUrl = createRequesURL(pageNumber);
            // An empty URL means the page is past totalPage, the search key is empty or no
            // assistant is active.
            if ((requestUrl == null) || (requestUrl.length() == 0))
                return false;

            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", AndroidUtil.getUserAgentName(mContext));

            // get reply
            int nErrorCode = conn.getResponseCode();
            if (nErrorCode != HttpURLConnection.HTTP_OK)
            {
                // e.g. a 404 reply stores "Error Code : 404".
                mError = "Error Code : " + nErrorCode;
                return false;
            }

            Document doc;

            doc = DownloadUtil.getXMLDocument(conn);

            if (doc == null)
            {
                // Searches report the find-failed prompt and every other list the book-list error;
                // the same choice repeats at each parse failure below.
                if (mContentType == APABI_CATEGORY_SEARCH_LIST)
                {
                    mError = mContext.getString(R.string.prompt_onlinefind_failed);
                }
                else
                {
                    mError = mContext.getString(R.string.error_get_books_list);
                }

                return false;
            }

            // result params
            Element root = doc.getDocumentElement();
            if (root == null)
            {
                if (mContentType == APABI_CATEGORY_SEARCH_LIST)
                {
                    mError = mContext.getString(R.string.prompt_onlinefind_failed);
                }
                else
                {
                    mError = mContext.getString(R.string.error_get_books_list);
                }

                return false;
            }

            // Any non-zero Code is a server-side error whose Message attribute becomes mError; a
            // missing Code throws in parseInt and lands in the catch.
            int code = Integer.parseInt(root.getAttribute("Code"));
            if (code != 0)
            {
                setError(root.getAttribute("Message"));
                return false;
            }

            // total count
            NodeList temp = root.getElementsByTagName("TotalCount");
            // Exactly one TotalCount element is required; an empty one leaves the previous total
            // in place.
            if (temp.getLength() != 1)
            {
                if (mContentType == APABI_CATEGORY_SEARCH_LIST)
                {
                    mError = mContext.getString(R.string.prompt_onlinefind_failed);
                }
                else
                {
                    mError = mContext.getString(R.string.error_get_books_list);
                }

                return false;
            }

            Element totalcount = (Element) temp.item(0);
            if (totalcount.getFirstChild() != null)
            {
                // setTotalCount also derives totalPage, which createRequesURL and isHasDownload
                // use for later pages.
                setTotalCount(Integer.parseInt(totalcount.getFirstChild().getNodeValue()));
            }

            // book records
            NodeList nodeRecords = root.getElementsByTagName("Records");
            if (nodeRecords.getLength() != 1)
            {
                if (mContentType == APABI_CATEGORY_SEARCH_LIST)
                {
                    mError = mContext.getString(R.string.prompt_onlinefind_failed);
                }
                else
                {
                    mError = mContext.getString(R.string.error_get_books_list);
                }
                return false;
            }

            Element records = (Element) nodeRecords.item(0);
            // getElementsByTagName searches all descendants, so every Record anywhere under
            // Records is counted.
            temp = records.getElementsByTagName("Record");
            int nItemCount = temp.getLength();
            // Holds the number of records on this page only, e.g. 3 on the last page of a 23-book
            // list.
            setItemCount(nItemCount);
            
            for (int i = 0; i < nItemCount; i++)
            {
                Element elem = (Element) temp.item(i);
                ApabiBookRecord record = new ApabiBookRecord();

                // Each field is copied only when exactly one element of that name exists under the
                // record and it has a child node; otherwise the record keeps its default for that
                // field.
                NodeList fieldNodes = elem.getElementsByTagName("Identifier");
                if (fieldNodes.getLength() == 1)
                {
                    if (fieldNodes.item(0).getFirstChild() != null)
                    {
                        record.fileUID = fieldNodes.item(0).getFirstChild().getNodeValue();
                    }
                }

                fieldNodes = elem.getElementsByTagName("CoverUrl");
                if (fieldNodes.getLength() == 1)
                {
                    if (fieldNodes.item(0).getFirstChild() != null)
                    {
                        record.coverUrl = fieldNodes.item(0).getFirstChild().getNodeValue();
                    }
                }

                fieldNodes = elem.getElementsByTagName("Title");
                if (fieldNodes.getLength() == 1)
                {
                    if (fieldNodes.item(0).getFirstChild() != null)
                    {
                        record.title = fieldNodes.item(0).getFirstChild().getNodeValue();
                    }
                }

                fieldNodes = elem.getElementsByTagName("Creator");
                if (fieldNodes.getLength() == 1)
                {
                    if (fieldNodes.item(0).getFirstChild() != null)
                    {
                        record.creator = fieldNodes.item(0).getFirstChild().getNodeValue();
                    }
                }

                fieldNodes = elem.getElementsByTagName("Publisher");
                if (fieldNodes.getLength() == 1)
                {
                    if (fieldNodes.item(0).getFirstChild() != null)
                    {
                        record.publisher = fieldNodes.item(0).getFirstChild().getNodeValue();
                    }
                }

                fieldNodes = elem.getElementsByTagName("Abstract");
                if (fieldNodes.getLength() == 1)
                {
                    if (fieldNodes.item(0).getFirstChild() != null)
                    {
                        record.abstractInfo = fieldNodes.item(0).getFirstChild().getNodeValue();
                    }
                }

                fieldNodes = elem.getElementsByTagName("PublishDate");
                if (fieldNodes.getLength() == 1)
                {
                    if (fieldNodes.item(0).getFirstChild() != null)
                    {
                        record.publishDate = fieldNodes.item(0).getFirstChild().getNodeValue();
                    }
                }

                // Appends rather than replaces, so the assistant's count grows page by page;
                // isHasDownload compares that count with pagenumber * APABI_PAGESIZE.
                addBookRecord(record);
            }
            // Page state changes only after every record is added; an exception midway leaves the
            // earlier records added but the page values and status unchanged.
            setCurPage(pageNumber);
            setStartPos(pageNumber);
        }
        catch (Exception e)
        {
            // Covers malformed URLs, I/O failures and non-numeric Code or TotalCount values.
            if (mContentType == APABI_CATEGORY_SEARCH_LIST)
            {
                mError = mContext.getString(R.string.prompt_onlinefind_failed);
            }
            else
            {
                mError = mContext.getString(R.string.error_get_books_list);
            }

            return false;
        }

        setGetBookOk(true);
        return true;
    }

    /**
     * Fetches the category tree into mCategoryItems. The active content type must be the category
     * list: only then does setGetBookOk update mCategoryItemOK and createRequesURL build the
     * getcategory request.
     */
    public boolean parseCategoryItems()
    {
        // Cached items are reused only when the last fetch succeeded and produced at least one
        // item.
        if(mCategoryItemOK&&mCategoryItems.size()>0) return true;           
        
        setGetBookOk(false);
        // Preset so paths that return false without their own message (empty URL, no document, no
        // root) still report the category error.
        setError(mContext.getString(R.string.error_get_categorys_list));

        String requestUrl;

        try
        {
            // make URL
            requestUrl = createRequesURL(0);
        }
        catch (Exception e)
        {
            setError(e.toString());
            return false;
        }

        try
        {
            if ((requestUrl == null) || (requestUrl.length() == 0))
                return false;

            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", AndroidUtil.getUserAgentName(mContext));

            // get reply
            int nErrorCode = conn.getResponseCode();
            if (nErrorCode != HttpURLConnection.HTTP_OK)
            {
                mError = "Error Code : " + nErrorCode;
                return false;
            }

            Document doc;

            doc = DownloadUtil.getXMLDocument(conn);

            if (doc == null)
            {
                return false;
            }

            // result params
            Element root = doc.getDocumentElement();
            if (root == null)
            {
                return false;
            }

            int code = Integer.parseInt(root.getAttribute("Code"));
            if (code != 0)
            {
                setError(root.getAttribute("Message"));
                return false;
            }

            // categorys
            NodeList nodeRecords = root.getElementsByTagName("Category");
            if (nodeRecords.getLength() != 1)
            {
                setError(mContext.getString(R.string.error_get_books_list));
                return false;
            }

            Element records = (Element) nodeRecords.item(0);
            NodeList temp = records.getElementsByTagName("CatItem");
            // Old items are dropped only after the reply has passed every check, so a reply
            // rejected earlier keeps the previous list.
            mCategoryItems.clear();
            for (int i = 0; i < temp.getLength(); i++)
            {
                Element elem = (Element) temp.item(i);

                ApabiCategoryItem catIem = new ApabiCategoryItem();
                // Missing attributes become empty strings; e.g. Name History and ResourceNumber 42
                // give "History(42)".
                catIem.name = String.format("%s(%s)", elem.getAttribute("Name"), elem.getAttribute("ResourceNumber") );
                catIem.code = elem.getAttribute("Code");
                catIem.parentCode = elem.getAttribute("ParentCode");

                mCategoryItems.add(catIem);
            }
        }
        catch (Exception e)
        {
            setError(e.toString());
            return false;
        }

        setGetBookOk(true);
        return true;
    }

    /**** Operations ****/
    public ApabiBookRecord getBookRecord(int pos)
    {
        // Returns null while the category list is active; position handling is left to the
        // assistant.
        verifyState();
        if (mActiveBookMgAssistant == null)
            return null;
        
        return mActiveBookMgAssistant.getBookRecord(pos);
    }

    public ApabiCategoryItem getCategoryItem(int pos)
    { 
        verifyState();
        // Returns null for any other content type or for a position outside 0 to size - 1.
        if (mContentType == APABI_RECOMMENDED_CATEGORY_LIST)
        {
            if (pos >= 0 && pos < mCategoryItems.size())
            {
                return mCategoryItems.get(pos);
            }
        }

        return null;
    }

    /**
     * Silently drops the record when no assistant is active, that is while the category list is
     * selected.
     */
    public void addBookRecord(ApabiBookRecord record)
    {
        verifyState();
        if (mActiveBookMgAssistant == null)
            return;
        
        mActiveBookMgAssistant.addBookRecord(record);
    }

    /**
     * Same effect as clearSearchBooksInfo.
     */
    public void clearSearchBooks()
    {
        BooksManageAssistant assistant=getAssistant(APABI_CATEGORY_SEARCH_LIST);
        if(assistant==null) return ;
        
        assistant.clear();
    }

    public void clearCategoryBooks()
    {
        BooksManageAssistant assistant=getAssistant(APABI_CATEGORY_BOOK_LIST);
        if(assistant==null) return ;
        
        assistant.clear();
    }

    /**
     * Unlike changeUserInfo, keeps every cached list.
     */
    public void clearUserInfo()
    {
        mUser = "";
        mPwd = "";
        mOrganization = "";
        mToken = "";
    }
    
    public String getPwd()
    {
        return mPwd;
    }

    public String getError()
    {
        return mError;
    }

    /**
     * All four values must be non-empty; changeUserInfo and clearUserInfo both make this false.
     */
    public boolean isLogOK()
    {    
        if (mToken.length() > 0 && mOrganization.length() > 0 && mUser.length() > 0 && mPwd.length() > 0)
        {
            return true;
        }

        return false;
    }
    
    /**
     * Routes the flag by content type: the category list keeps it in mCategoryItemOK, each book
     * list in its own assistant, so the flags of other lists stay untouched.
     */
    public void setGetBookOk(boolean status)
    {
        verifyState();
        if (mContentType == APABI_RECOMMENDED_CATEGORY_LIST)
        {   
            mCategoryItemOK = status;
        }
        else
        {
            if (mActiveBookMgAssistant != null)
            {
                mActiveBookMgAssistant.setStatus(status);
            }
        }
    }
    
    public boolean isGetBookOk()
    {      
        verifyState();
        // A null assistant means the category list is active, so its flag is returned instead.
        return mActiveBookMgAssistant != null ? mActiveBookMgAssistant.isOK() : mCategoryItemOK;
    }
    
    /**
     * @param token
     */
    public void setToken(String token)
    {
        mToken = token;
    }

    /**
     * @return the mToken
     */
    public String getToken()
    {
        return mToken;
    }

    /**
     * @return the mOrganization
     */
    public String getOrganization()
    {
        return mOrganization;
    }

    public String getUser()
    {
        return mUser;
    }

    /**
     * Index of the first record of the current page within the accumulated list; 0 with no active
     * assistant.
     */
    public int getStartPos()
    {
        verifyState();
        if (mActiveBookMgAssistant == null)
            return 0;
        
        ViewPosInfo viewPosInfo = mActiveBookMgAssistant.getViewPosInfo();
        return viewPosInfo.startPos;
    }

    public void setStartPos(int startpage)
    {
        verifyState();
        
        if (mActiveBookMgAssistant == null)
            return;
        
        ViewPosInfo viewPosInfo = mActiveBookMgAssistant.getViewPosInfo();
        // e.g. page 3 gives (3 - 1) * 10 = 20 and page 1 gives 0.
        viewPosInfo.startPos = (startpage - 1) * ApabiBooksMgr.APABI_PAGESIZE;
    }

    public int getItemCount()
    {
        verifyState();
        // The category list reports its full size because it is not paged.
        if (mContentType == APABI_RECOMMENDED_CATEGORY_LIST)
        {
            return mCategoryItems.size();
        }
            
        if (mActiveBookMgAssistant == null)    
            return 0;
     
        ViewPosInfo viewPosInfo = mActiveBookMgAssistant.getViewPosInfo();
        return viewPosInfo.itemCount;
    }

    public void setItemCount(int count)
    {
        // With no assistant this returns at once; the category-type check below fires only when
        // the assistant and content type are already out of step.
        verifyState();
          
        if (mActiveBookMgAssistant == null)
            return;
      
        if (mContentType == APABI_RECOMMENDED_CATEGORY_LIST)
        {
            ReaderLog.e(tag, "Inconsistent state.");
            return;
        }
        
        ViewPosInfo viewPosInfo = mActiveBookMgAssistant.getViewPosInfo();
        viewPosInfo.itemCount = count;
    }

    public void setCurPage(int curpage)
    {
        verifyState();
        
        if (mActiveBookMgAssistant == null)
            return ;
        
        ViewPosInfo viewPosInfo = mActiveBookMgAssistant.getViewPosInfo();     
        viewPosInfo.curPage = curpage;
    }

    // the category list is the only content type without an assistant
    private void verifyState()
    {
        // Exactly one condition must hold: an assistant without the category type, or the category
        // type without an assistant. A mismatch is only logged, and callers carry on.
        boolean ret = (mActiveBookMgAssistant!=null)^(mContentType == APABI_RECOMMENDED_CATEGORY_LIST);
        if (!ret)
        {
            if (mActiveBookMgAssistant != null)
            {
                ReaderLog.e(tag, "Inconsistent state, have assistent.");
            }       
            else
            {
                ReaderLog.e(tag, "Inconsistent state, have NO assistent.");
            }
        }
    }
    
    /**
     * Returns 1 rather than 0 without an assistant and, unlike its neighbours, skips verifyState.
     */
    public int getCurPage()
    {
        if (mActiveBookMgAssistant == null)
            return 1;
            
        ViewPosInfo viewPosInfo = mActiveBookMgAssistant.getViewPosInfo();
        return viewPosInfo.curPage;
    }

    public void setTotalCount(int nTotalCount)
    {    
        if (mActiveBookMgAssistant == null)
            return;
      
        ViewPosInfo viewPosInfo = mActiveBookMgAssistant.getViewPosInfo();
        
        viewPosInfo.totalCount = nTotalCount;
        // Rounds up: 23 records give (23 + 9) / 10 = 3 pages, 20 give 2 and 0 give 0.
        viewPosInfo.totalPage = (viewPosInfo.totalCount + APABI_PAGESIZE - 1) / APABI_PAGESIZE;     
    }

    public int getTotalPage()
    {
        verifyState();
       
        if (mActiveBookMgAssistant == null)         
            return 0;
        
        ViewPosInfo viewPosInfo = mActiveBookMgAssistant.getViewPosInfo();
        return viewPosInfo.totalPage;
    }

    /**
     * Requests borrow data for one book and returns the whole reply body as bytes, or null when
     * any argument is null, the status is not 200 or any exception occurs; no error text is
     * recorded.
     */
    public static byte[] getTriggerInfo(String fileId, String baseurl, String token)
    {
        if (fileId == null || baseurl == null || token == null)
            return null;

        // fileId goes through encode so spaces appear as %20; the token is appended as given.
        String mUrl = baseurl + "/mobile.mvc?api=borrow" + "&metaid=" + encode(fileId) + "&did="
                + ReaderDataEntry.getInstance().getDeviceId() + "&dtype=Android&dpid=Android"
                + "&token=" + token;

        if (mUrl == null)
            return null;

        byte[] retarr = null;
        try
        {
            URL url = new URL(mUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", AndroidUtil
                    .getUserAgentName(ReaderDataEntry.getInstance().getReaderShelfContext()));
            conn.setDoInput(true);

            // get reply
            int nErrorCode = conn.getResponseCode();
            if (nErrorCode != HttpURLConnection.HTTP_OK)
            {
                return null;
            }

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readLen;
            // read returns -1 only at end of stream, so the loop copies every chunk of up to 1024
            // bytes until then.
            while ((readLen = is.read(buffer)) >= 0)
            {
                bos.write(buffer, 0, readLen);
            }
            retarr = bos.toByteArray();

            if (is != null)
            {
                is.close();
                is = null;
            }

            conn.disconnect();
        }
        catch (IOException e)
        {
            return null;
        }
        catch (Exception e)
        {
            return null;
        }

        return retarr;
    }

    /**
     * Same request as the static overload but built from mBaseUrl and mToken, with failures
     * written to mError.
     */
    public byte[] getTriggerInfo(String fileId)
    {
        // mToken is not checked here; an empty token still sends the request.
        if (fileId == null || mBaseUrl == null)
            return null;

        String metaid = encode(fileId);

        String mUrl = mBaseUrl + "/mobile.mvc?api=borrow" + "&metaid=" + metaid + "&did="
                + ReaderDataEntry.getInstance().getDeviceId() + "&dtype=Android&dpid=Android"
                + "&token=" + mToken;

        if (mUrl == null)
            return null;

        byte[] retarr = null;
        try
        {
            URL url = new URL(mUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", AndroidUtil.getUserAgentName(mContext));
            conn.setDoInput(true);

            // get reply
            int nErrorCode = conn.getResponseCode();
            if (nErrorCode != HttpURLConnection.HTTP_OK)
            {
                mError = "Error Code : " + nErrorCode;
                return null;
            }

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int i = is.read(buffer); i >= 0; i = is.read(buffer))
            {
                bos.write(buffer, 0, i);
            }
            retarr = bos.toByteArray();
            if (is != null)
            {
                is.close();
                is = null;
            }

            conn.disconnect();
        }
        catch (IOException e)
        {
            setError(e.toString());
            return null;
        }
        catch (Exception e)
        {
            setError(e.toString());
            return null;
        }

        return retarr;
    }
    
    public void setError(String error)
    {
        mError = error;
    }

    /**
     * Builds the request for the active content type, or returns an empty string when the
     * requested page is out of range or no URL can be made.
     */
    public String createRequesURL(int pageNumber)
    {
        verifyState();
        
        if (mContentType == ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST)
        { 
            // The category list is fetched in one request, so pageNumber plays no part.
            return mBaseUrl + "/mobile.mvc?api=getcategory&type=CAT_ZTF&parent=";
        }

        String requestUrl = "";
        if (mActiveBookMgAssistant == null)
        {
            ReaderLog.e(tag, "Invalid state");
            return requestUrl;
        }
        
        ViewPosInfo viewPosInfo = mActiveBookMgAssistant.getViewPosInfo(); 
        
        if (mContentType == ApabiBooksMgr.APABI_RECOMMENDED_BOOK_LIST)
        {
            // A page beyond totalPage yields an empty URL, e.g. page 4 when totalPage is 3; a
            // totalPage of -1 disables the check.
            if (pageNumber > viewPosInfo.totalPage && viewPosInfo.totalPage != -1)
            {
                return requestUrl;
            }
            requestUrl = mBaseUrl + "/mobile.mvc?api=commendlist" + "&page=" + pageNumber
                    + "&pagesize=" + APABI_PAGESIZE;
        }
        else if (mContentType == ApabiBooksMgr.APABI_NEW_BOOK_LIST)
        {
            if (pageNumber > viewPosInfo.totalPage && viewPosInfo.totalPage != -1)
            {
                return requestUrl;
            }

            requestUrl = mBaseUrl + "/mobile.mvc?api=newlist" 
                    + "&page=" + pageNumber + "&pagesize=" + APABI_PAGESIZE;
        }
        else if (mContentType == ApabiBooksMgr.APABI_CATEGORY_SEARCH_LIST)
        { // search_list

            if (pageNumber > viewPosInfo.totalPage && viewPosInfo.totalPage != -1)
            {
                return requestUrl;
            }

            // The key is URL-encoded as UTF-8 and results are requested with fixed order and
            // ordertype values; an encoding failure leaves the URL empty.
            if (mSearchKey.length() > 0)
            {
                String tempStr = null;
                try
                {
                    tempStr = URLEncoder.encode(mSearchKey, "UTF-8");
                    requestUrl = mBaseUrl + "/mobile.mvc?api=metadatasearch" + "&type="
                            + mSearchType + "&key=" + tempStr + "&order=2" + "&ordertype=1"
                            + "&page=" + pageNumber + "&pagesize=" + APABI_PAGESIZE;
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if (mContentType == ApabiBooksMgr.APABI_CATEGORY_BOOK_LIST)
        {
            // No totalPage bound is applied to this list.
            requestUrl = mBaseUrl + "/mobile.mvc?api=categorysearch" + "&type=CAT_ZTF" + "&code="
                    + getCategoryCode() + "&page=" + pageNumber + "&pagesize="
                    + APABI_PAGESIZE;
        }

        return requestUrl;
    }
    
    /**
     * Reports whether the page is already held by the assistant and, if so, sets the page state as
     * a fetch would. With totalCount 0 it always reports false. With 23 books and 20 stored, page
     * 2 hits (20 >= 20) but page 3 misses (20 < 30 and 20 != 23).
     */
    private boolean isHasDownload(int pagenumber)
    {
        if (mActiveBookMgAssistant == null)
            return false;
        
        ViewPosInfo viewPosInfo = mActiveBookMgAssistant.getViewPosInfo();
      
        if (viewPosInfo.totalCount > 0)
        {
            int count = mActiveBookMgAssistant.getCountOfBooks();

            if (count == viewPosInfo.totalCount || count >= pagenumber * APABI_PAGESIZE)
            {
                viewPosInfo.curPage = pagenumber;

                viewPosInfo.startPos = (pagenumber - 1) * APABI_PAGESIZE;

                // The last page holds the remainder, e.g. 23 - 20 = 3 items on page 3; earlier
                // pages hold a full 10.
                if (pagenumber == viewPosInfo.totalPage)
                {
                    viewPosInfo.itemCount = viewPosInfo.totalCount - (pagenumber - 1)
                            * APABI_PAGESIZE;
                }
                else
                {
                    viewPosInfo.itemCount = APABI_PAGESIZE;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Rejects values outside the five content types, returning false and keeping the current
     * state; otherwise picks the matching assistant, which is null for the category list. Cached
     * lists are kept, so switching back reuses them.
     */
    public boolean setContentType(int contentType)
    {
        switch (contentType)
        {
            case APABI_RECOMMENDED_BOOK_LIST:
            case APABI_NEW_BOOK_LIST:
            case APABI_RECOMMENDED_CATEGORY_LIST:
            case APABI_CATEGORY_SEARCH_LIST:
            case APABI_CATEGORY_BOOK_LIST:
            {
                break;                                    
            }
            default:
                return false;  
        }

        mActiveBookMgAssistant = mAssistants[contentType];
        mContentType = contentType;
        
        return true;
    }
    
    public int getContentType()
    {
        return mContentType;
    }
    
    public void setSearchKey(String SearchKey)
    {
        // Not URL-encoded here; createRequesURL encodes it when building a search.
        mSearchKey = SearchKey;
    }

    public String getSearchKey()
    {
        return mSearchKey;
    }

    public void setSearchType(int type)
    {
        // Expected to be one of the APABI_SEARCH_ constants; the value is sent as given.
        mSearchType = type;
    }

    public int getSearchType()
    {
        return mSearchType;
    }

    /**
     * @param code
     */
    public void setCategoryCode(String code)
    {
        // Read by createRequesURL for the category book list; clearBooksInfo resets it to empty.
        mCategoryCode = code;
    }

    public String getCategoryCode()
    {
        return mCategoryCode;
    }

    /**
     * URL-encodes as UTF-8, then turns the '+' produced for spaces into %20, e.g. "a b" becomes
     * "a%20b". A literal plus is already %2B before the replacement, so it is unaffected. Null or
     * empty input is returned as is, and an encoding failure returns null.
     */
    public static String encode(String fileId)
    {
        String tmp = null;
        if ((fileId == null) || (fileId.length() == 0))
            return fileId;

        try
        {
            tmp = URLEncoder.encode(fileId, "UTF-8");

            tmp = tmp.replaceAll("\\u002B", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return tmp;

    }

    /**
     * Ignores null or empty values, so an existing base URL cannot be cleared here.
     */
    public void setBaseUrl(String baseUrl)
    {
        if (baseUrl == null || baseUrl.length() == 0)
        {
            return;
        }
        
        mBaseUrl = baseUrl;
    }

    /**
     * Derives and stores a default from APABI_DEFAULT_BASE_URL plus the organization only when no
     * base URL is set and an organization is known; with neither it returns null.
     */
    public String getBaseUrl()
    {
        if ((mBaseUrl == null || mBaseUrl.length() == 0) 
                && (mOrganization != null && mOrganization.length() != 0))
        {
            mBaseUrl = ApabiBooksMgr.APABI_DEFAULT_BASE_URL + mOrganization;
        }
        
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
}
