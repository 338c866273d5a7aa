/*
 * Keeps one book's bookmarks in an in-memory list and mirrors them to an XML file in the cache
 * directory's bookmark folder. The constructor loads that file at once. Add, delete and clear
 * change only the list, and nothing reaches disk until saveBookMarkRecord runs. The file name is
 * FileUtil.getUniqueFileName of the book path, and a load replaces that path with the one stored
 * in the file. Each loaded MarkNode becomes a clone of the constructor's prototype, so the
 * subclass decides which position data is kept.
 */
package com.galvovex.apabi.domain;

import android.util.Xml;

import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

// save all book-marks of a file.
public class BookmarkMgr {
    /**
     * If any argument is null, the error is logged and every field stays null, the list included.
     */
    public BookmarkMgr(String file, String cacheDirectory, BookmarkRecord bookmarkProtoType) {
        if ((file == null) || (cacheDirectory == null) || (bookmarkProtoType == null)) {
            ReaderLog.e(TAG, "input error, in BookmarkMgr.BookmarkMgr");
            return;
        }

        mFilePath = file;
        mCachedDirectory = cacheDirectory;
        mBookMarkList = new ArrayList<BookmarkRecord>();
        mBookmarkPrototype = bookmarkProtoType;

        loadBookmarksRecord();
    }

    /**
     * The prefix is static, so this affects every manager. Null is stored as the empty string, and
     * every title starts with that, so each record added afterwards is retitled with a bare
     * number.
     */
    public static void setPrefixForNonamedBookmark(String prefix) {
        if (prefix == null) {
            mPrefixForNonamed = "";
        }
        else {
            mPrefixForNonamed = prefix;
        }
    }

    /**
     * Returns the live list, not a copy, so edits made through it are written by the next save.
     */
    public ArrayList<BookmarkRecord> getBookmarkList() {
        return mBookMarkList;
    }

    /**
     * A record with an empty title, or with a title that already starts with the prefix, is
     * renamed to the prefix plus the next free number. Example: with prefix "Mark" and existing
     * titles "Mark1", "Mark4" and "Note", it becomes "Mark5", even if it was "Mark9", because only
     * records already in the list are counted.
     */
    public void addBookMarkRecord(BookmarkRecord record) {
        if (record == null) {
            return;
        }

        // make up the name
        if (record.isEmptyTitle() || (mPrefixForNonamed != null && record.getTitle().startsWith(mPrefixForNonamed))) {
            record.setTitle(mPrefixForNonamed + Integer.toString(getMaxIndex()));
        }

        mBookMarkList.add(record);
    }

    /**
     * Removes the first element equal to the record by equals, and reports whether one was found.
     */
    public boolean delBookMarkRecord(BookmarkRecord record) {
        return mBookMarkList.remove(record);
    }

    /**
     * Later records shift down one index. An index outside 0 to size-1 is logged and gives false.
     */
    public boolean delBookMarkRecord(int index) {
        try {
            // There will be an exception if the index out of range !
            mBookMarkList.remove(index);
            return true;
        } catch (Exception e) {
            ReaderLog.e(TAG, e.toString());
            return false;
        }
    }

    public void clearBookMarkRecord() {
        mBookMarkList.clear();
    }

    /**
     * Returns true when the file parses, or when no file exists yet, which leaves the list as it
     * was. Building the path also creates the bookmark folder.
     */
    protected boolean loadBookmarksRecord() {
        String storagePath = getStorageFilePath();
        if (storagePath == null) {
            return false;
        }
        File file = new File(storagePath);
        if (!file.exists()) {
            return true;
        }

        mBookMarkList.clear();

        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // bookmark files carry no DTD; not every parser supports this feature
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature unsupported, parse with the defaults
            }
            DocumentBuilder docBuilder = null;

            docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = null;
            doc = docBuilder.parse(file);
            Element root = doc.getDocumentElement();

            NodeList filePathNode = root.getElementsByTagName("Path");
            // The first Path element's text becomes the book path, which later saves use to name
            // the file. If it is missing or empty, a NullPointerException is thrown and handled
            // below.
            mFilePath = filePathNode.item(0).getFirstChild().getNodeValue();

            NodeList nodeList = root.getElementsByTagName("MarkNode");
            int itemCount = nodeList.getLength();
            for (int i = 0; i < itemCount; i++) {
                Element itemNode = (Element)nodeList.item(i);
                // Each node gets its own clone of the prototype, which then reads its fields from
                // the element.
                BookmarkRecord record = mBookmarkPrototype.clone();
                record.doLoad(itemNode);
                mBookMarkList.add(record);
            }

            return true;
        } catch (NumberFormatException e) {
            ReaderLog.e(TAG, e.toString());
        } catch (java.io.IOException e) {
            ReaderLog.e(TAG, e.toString());
        } catch (SAXException e) {
            ReaderLog.e(TAG, e.toString());
        } catch (ParserConfigurationException e) {
            ReaderLog.e(TAG, e.toString());
        } catch (Exception e) {
            ReaderLog.e(TAG, e.toString());
        }

        // After any failure the file is deleted, so the next construction starts empty. Records
        // added before the failure stay in the list.
        if (!file.delete()) {
            ReaderLog.e(TAG, file.getAbsolutePath());
        }

        return false;
    }

    /**
     * Returns false if the folder, the path or the XML cannot be made. Otherwise the whole file is
     * replaced by the current list.
     */
    public boolean saveBookMarkRecord() {
        if (!prepareStorage()) {
            return false;
        }

        String storagePath = getStorageFilePath();
        if (storagePath == null) {
            return false;
        }
        File file = new File(storagePath);

        String content = getBookMarkContent();
        if (content == null) {
            return false;
        }

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream output = new FileOutputStream(file);
            try {
                OutputStreamWriter osw = new OutputStreamWriter(output);
                osw.write(content);
                // Closing the writer flushes its buffered characters into the stream. The finally
                // still closes the stream if write throws.
                osw.close();
            } finally {
                output.close();
            }

            return true;
        } catch (FileNotFoundException e) {
            ReaderLog.e(TAG, e.toString());
        } catch (java.io.IOException e) {
            ReaderLog.e(TAG, e.toString());
        }

        return false;
    }


    // ///////////////////////////////////////////////////////////////////////////////////
    // The private operation supports.
    // ///////////////////////////////////////////////////////////////////////////////////
    private String getCacheDir() {
        return mCachedDirectory;
    }

    /**
     * True whenever the folder exists afterwards, whether it was created now or before. mkdirs
     * also creates missing parent directories.
     */
    private boolean prepareStorage() {
        File sddir = null;
        String bookmarkFolder = getCacheDir() + File.separator + SystemConfiguration.getInstance().getBookmarkFolderName();
        sddir = new File(bookmarkFolder);

        if (!sddir.exists()) {
            sddir.mkdirs();
        }

        return sddir.exists();
    }

    private String getBookmarksFolder() {
        if (prepareStorage()) {
            return getCacheDir() + File.separator + SystemConfiguration.getInstance().getBookmarkFolderName();
        }

        return null;
    }

    /**
     * Example: cache directory "/c" gives "/c/Bookmark/" plus the unique name plus ".xml". A null
     * folder or an empty unique name gives null, and then both load and save return false.
     */
    private String getStorageFilePath() {
        String bookmarkFolder = getBookmarksFolder();

        if (bookmarkFolder == null) {
            return null;
        }

        String uniqueStr = FileUtil.getUniqueFileName(mFilePath);
        if (uniqueStr.length() == 0) {
            return null;
        }

        return  (bookmarkFolder + File.separator + uniqueStr + ".xml");
    }

    /**
     * Builds a BookMarkRecords root with Version 1, one Path child and one MarkNode per record in
     * list order. These tag names must match the ones loadBookmarksRecord looks up. A serializer
     * error yields null, which stops the save.
     */
    private String getBookMarkContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "BookMarkRecords");
            // version
            serializer.attribute("", "Version", "1");

            serializer.startTag("", "Path");
            serializer.text(mFilePath);
            serializer.endTag("", "Path");

            for (int i = 0; i < mBookMarkList.size(); i++) {
                serializer.startTag("", "MarkNode");
                mBookMarkList.get(i).doSave(serializer);
                serializer.endTag("", "MarkNode");
            }

            serializer.endTag("", "BookMarkRecords");
            serializer.endDocument();
        } catch (Exception e) {
            ReaderLog.e(TAG, e.toString());
            return null;
        }

        return writer.toString();
    }

    // ///////////////////////////////////////////////////////////////////////////////////
    // Fetch the next index for unnamed bookmarks.
    // ///////////////////////////////////////////////////////////////////////////////////

    private int getMaxIndex() {
        // With no prefix this returns 1. Otherwise it returns one above the largest number that
        // follows the prefix, skipping titles without the prefix and logging suffixes that do not
        // parse. Example: prefix "P" with titles "P2", "Pa" and "P7" gives 8.
        if (mPrefixForNonamed == null) {
            ReaderLog.p(TAG, "prefix not set for book-mark.");
            return 1;
        }

        int ret = 1;
        int n = mBookMarkList.size();
        for (int i = 0; i < n; i++) {
            String title = mBookMarkList.get(i).mBookmarkTitle;
            if ((title == null) || !title.startsWith(mPrefixForNonamed)) {
                continue;
            }

            String id = title.substring(mPrefixForNonamed.length());
            try {
                int tmpIndex = Integer.parseInt(id);
                // A negative suffix such as "-3" parses but never raises ret.
                if (tmpIndex >= ret) {
                    ret = tmpIndex + 1;
                }
            } catch (NumberFormatException e) {
                ReaderLog.e(TAG, e.toString());
                continue;
            } catch (Exception e) {
                ReaderLog.e(TAG, e.toString());
                continue;
            }
        }

        return ret;
    }


    // ///////////////////////////////////////////////////////////////////////////////////
    // public query.
    // ///////////////////////////////////////////////////////////////////////////////////

    public BookmarkRecord getBookmark(int index) {
        if (index < 0 || index >= mBookMarkList.size()) {
            return null;
        }
        else {
            return mBookMarkList.get(index);
        }
    }

    /**
     * After a successful load this is the path stored in the file, not necessarily the one passed
     * to the constructor.
     */
    public String getFilePath() {
        return mFilePath;
    }

    // a representation without UI
    protected ArrayList<BookmarkRecord> mBookMarkList;

    private String mFilePath = null;
    private String mCachedDirectory = null;
    /**
     * Cloned once per loaded MarkNode; the prototype itself is never added to the list.
     */
    private BookmarkRecord mBookmarkPrototype = null;
    private static String mPrefixForNonamed = null;

    private static final String TAG = "BookmarkMgr";
}
