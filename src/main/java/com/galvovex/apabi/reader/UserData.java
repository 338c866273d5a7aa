/*
 * Keeps one piece of per-user reader state, the last directory used to open a file, and stores it
 * as UserData.xml inside the folder passed to initialize. Call initialize first, because load and
 * save both build the file path from that folder and return false without it. load parses the file
 * once with DOM and caches success, so later calls return true without rereading. save rewrites
 * the whole file with an XmlSerializer. setDirectoryForOpenFile changes only the in-memory value,
 * which reaches disk on the next save.
 */
package com.galvovex.apabi.reader;

import android.util.Xml;

import com.galvovex.apabi.util.PathConnector;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.XmlDomUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class UserData {
    /**
     * Names shared by load and save: the root tag, its version attribute and the child element;
     * renaming one stops files already written from being read back.
     */
    class Const {
        static final String TAG = "UserData";
        static final String TAG_VERSION = "Version";
        static final String TAG_OPENFILE_DIR = "DirectoryForOpenFile";
        static final String TAG_ROOT = "UserData";
    };
    
    
    private String mXmlFolder = null;
    
    /**
     * Set only after a parse that reaches the end; once true, load returns at once and never
     * rereads the file.
     */
    private boolean mIsLoadedSuccessfully = false;
    
    /**
     * Null until load or setDirectoryForOpenFile sets it; when still null, writeContentToFile
     * saves it as empty text.
     */
    private String mDirForOpenFile = null;
    
    
    public boolean initialize(String xmlFolder) {
        mXmlFolder = xmlFolder;
        
        return isInitialized();
    }
    
    public boolean isInitialized() {
        return (mXmlFolder != null);
    }
    
    public boolean isDataLoadedOK() {
        return mIsLoadedSuccessfully;
    }
    
    public String getDirectoryForOpenFile() {
        return mDirForOpenFile;
    }
    
    /**
     * Stores dir when it is an existing directory, or its parent when it is an existing file, e.g.
     * "/sdcard/books/a.epub" stores "/sdcard/books". Returns the stored value, or null when dir is
     * null, missing, or a file with no parent, and in those cases the old value stays.
     */
    public String setDirectoryForOpenFile(String dir) {
        if (dir == null)
            return dir;
        
        File pDir = new File(dir);
        if (!pDir.exists())
            return null;
        
        if (pDir.isDirectory()) {
            mDirForOpenFile = dir;
            return dir;
        }
        else {
            String parentDir = pDir.getParent();
            if (parentDir == null)
                return null;
            else {
                mDirForOpenFile = parentDir;
                return mDirForOpenFile;
            }
        }
    }
    
    /**
     * valueForFileNotExisted is returned when the folder is set but UserData.xml is absent, so a
     * first run can count as success; that path leaves the loaded flag clear, so a later call
     * tries again.
     */
    public boolean load(boolean valueForFileNotExisted) {
        if (mIsLoadedSuccessfully)
            return true;
        
        if (!isInitialized())
            return false;
        
        String fullPath = getAccessPath(mXmlFolder);
        if (fullPath == null)
            return false;
        
        File pFile = new File(fullPath);
        if(!pFile.exists())
            return valueForFileNotExisted;
        
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Entity references are not expanded
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder newDocBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = newDocBuilder.parse(pFile);
            Element rootElement = doc.getDocumentElement();
            
            String szVersion = rootElement.getAttribute(Const.TAG_VERSION);
            if (szVersion == null) {
                ReaderLog.e(Const.TAG, "xml access error!");
            }
            else {
                ReaderLog.p(Const.TAG_VERSION, szVersion);
            }
            
            // Reads the child element written by writeContentToFile, replacing any value set
            // before load ran.
            mDirForOpenFile = XmlDomUtil.getNodeValue(rootElement, Const.TAG_OPENFILE_DIR);
            
            mIsLoadedSuccessfully = true;
            
            return true;
        }
        catch (NumberFormatException e) {
            ReaderLog.e(Const.TAG, e.toString());
        }
        catch (IOException e) {
            ReaderLog.e(Const.TAG, e.toString());
        }
        catch (SAXException e) {
            ReaderLog.e(Const.TAG, e.toString());
        }
        catch (ParserConfigurationException e) {
            ReaderLog.e(Const.TAG, e.toString());
        }
        catch (Exception e) {
            ReaderLog.e(Const.TAG, e.toString());
        }
        
        return false;
    }
    
    /**
     * Writes even if load never ran or failed, so the file then holds only the current in-memory
     * directory.
     */
    public boolean save() {
        String fullPath = getAccessPath(mXmlFolder);
        if (fullPath == null)
            return false;
        
        File pFile = new File(fullPath);
        try {
            if (!pFile.exists())
                pFile.createNewFile();
            
            writeContentToFile(pFile);
            return true;
        }
        catch (FileNotFoundException e) {
            ReaderLog.e(Const.TAG, e.toString());
        }
        catch (IOException e) {
            ReaderLog.e(Const.TAG, e.toString());
        }
        
        return false;
    }
    
    /**
     * FileWriter truncates any existing content. The finally block closes the BufferedWriter,
     * which flushes it and the FileWriter under it, even when serializing throws.
     */
    private void writeContentToFile(File pFile) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        FileWriter fileWriter = new FileWriter(pFile);
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
        serializer.setOutput(bufferedWriter);
        try {
        
        // Empty string is the no-namespace value for the serializer, and it is also the text
        // written when no directory is set.
        final String nullParam = "";
        String curTag = null;
        String curValue = null;
        
        serializer.startDocument("UTF-8", true);
        
        serializer.startTag(nullParam, Const.TAG_ROOT);
        {
            curTag = Const.TAG_VERSION;
            curValue = "1";
            serializer.attribute(nullParam, curTag, curValue);
            
            // Directory for open file
            curTag = Const.TAG_OPENFILE_DIR;
            curValue = (mDirForOpenFile == null) ? nullParam : mDirForOpenFile;
            serializer.startTag(nullParam, curTag);
            serializer.text(curValue);
            serializer.endTag(nullParam, curTag);
        }
        serializer.endTag(nullParam, Const.TAG_ROOT);
        
        serializer.endDocument();
        } finally {
            bufferedWriter.close();
        }
    }
    
    /**
     * Returns null for a null folder; otherwise chains PathConnector calls to join the folder with
     * the fixed name UserData.xml.
     */
    private String getAccessPath(String xmlFolder) {
        String fullPath = null;
        
        if (xmlFolder == null)
            return null;
        
        PathConnector pt = new PathConnector();
        fullPath = pt.addPath(xmlFolder).ensureEndWithFileSep().addPath("UserData.xml").getResult();
        
        return fullPath;
    }
}
