package com.galvovex.apabi.reader.view.txt;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.galvovex.apabi.domain.SystemConfiguration;
import com.galvovex.apabi.domain.doc.txt.TxtCatalog;
import com.galvovex.apabi.domain.doc.txt.TxtCatalogElement;
import com.galvovex.apabi.domain.doc.txt.catalogcore.LocationBinFinder;
import com.galvovex.apabi.domain.doc.txt.catalogcore.LocationFinder;
import com.galvovex.apabi.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * A class to control the txt catalog, including load/generate/browse procedure, etc.
 */
public final class TxtCatalogMgr implements ReceiverOfLoadedTxtCatalog, ReceiverOfGeneratedTxtCatalog, Serializable{
	
	private static final long serialVersionUID = 7862408500400921603L;

	//////////////// fields of class ////////////////////////
	
	/** the tag of this class */
	private static final transient String TAG = "TxtCatalogMgr"; //$NON-NLS-1$ 
	
	/** default memory size for buffering when storing the catalog to file system */
	private static final transient int DEFAULT_BUFF_MEM_SIZE = 8192;
	
	//////////////// fields of instance /////////////////////
	
	/** an object to render catalog to user */
	private transient TxtCatalogDisplayer mTxtCatalogDisplayer = null;
	
	/** the catalog; it includes the file path, char size and catalog elements */
	private TxtCatalog mCatalog = null;
	
	/** whether we've tried to load catalog for the currently showing book */
	private boolean mLoadTried = false;
	
	/** result flag of the last loading of the catalog */
	private int mLoadFlag;
	
	/** the path of currently showing book */
	private String mFilePathShowing = null; 
	
	/** current memory size for buffering when storing the catalog to file system */
	private int mBuffMemorySize = DEFAULT_BUFF_MEM_SIZE;
	
	/** the root tag of catalog xml file for saving/loading as file */
	private final transient String mCatalogRootTag = "CatalogRecords";
	
	/** the basic directory name of apabi for store catalog underneath */
	private String mCachedDirectory = null;
	
	/** whether we've ever tried to generate catalog since this catalog mgr is initialized */
	private boolean mGenerationTried = false;
	
	/** whether we've cleared loaded or generated catalog */
	private boolean mClearedByUser = false;
	
	/** result flag of the last generation of the catalog */
	private int mGeneratedFlag;
	
	/** have we deleted a catalog element */
	private boolean mDeletedByUser = false;
	
	//////////////// constructor methods ///////////////////////////////
	
	/**
	 * constructor!
	 */
	public TxtCatalogMgr(){
		
	}
	
	//////////////// initialization methods //////////////////////////
	
	/**
	 * initialize this catalog manager for one file
	 * @param displayer an object that can render catalog to readers
	 * @param path the full absolute path of currently showing book
	 * @param cachedDir the basic directory name of apabi for store catalog underneath
	 * @return true if initialized ok
	 */
	public boolean initialize(TxtCatalogDisplayer displayer, String path, String cachedDir){
		// Resets the per-book flags. Every read of mLoadFlag is guarded by mLoadTried and every
		// read of mGeneratedFlag by mGenerationTried, so clearing the tried flags is enough to
		// hide the previous book's results.
		mTxtCatalogDisplayer = displayer;
		mFilePathShowing = path;
		mCachedDirectory = cachedDir;
		mClearedByUser = false;
		mGenerationTried = false;
		mLoadTried = false;
		mDeletedByUser = false;
		return true;
	}
	
	/**
	 * initialize this catalog manager for one file
	 * @param displayer an object that can render catalog to readers
	 * @param path the full absolute path of currently showing book
	 * @param cachedDir the basic directory name of apabi for store catalog underneath
	 * @param buffMemForStorage buffer memory size (by Char) when storing catalog to file system
	 * @return true if initialized ok
	 */
	public boolean initialize(TxtCatalogDisplayer displayer, String path, String cachedDir, int buffMemForStorage){
		// The three-argument form runs first, so the flags are reset even when the buffer size is
		// rejected and false is returned.
		initialize(displayer, path, cachedDir);
		// Only negative sizes fall back to 8192; zero is accepted as given.
		if(buffMemForStorage < 0){
			Log.w(TAG, "buff size must be positive! set to default size");
			mBuffMemorySize = DEFAULT_BUFF_MEM_SIZE;
			return false;
		}
		mBuffMemorySize = buffMemForStorage;
		return true;
	}
	
	/////////////////////////////// catalog status processing methods /////////////////////////////////////////////
	
	/**
	 * get whether catalog file exists in file system
	 * @return true if catalog file already created for current book showing
	 */
	public boolean isCatalogFileExists(){
		// This checks the stored file only, not whether a catalog is held in memory.
		File file = new File(getPathForLoading());
		return file.exists();
	}
	
	/**
	 * check whether catalog has been generated, cleared, had elements deleted, or been loaded successfully
	 * @return true if catalog may differ from the stored one
	 */
	public boolean isCatalogChanged(){
		// A successful load also counts as changed, so an untouched loaded catalog is reported
		// here as well.
		return mGenerationTried || mClearedByUser || mDeletedByUser
			|| isCatalogLoadedOK();
	}
	
	/**
	 * is catalog successfully loaded?
	 * @return true if catalog is loaded successfully and is not empty
	 */
	public boolean isCatalogLoadedOK(){
		// Load flag 0 means success; an empty element list still counts as not loaded.
		return mLoadTried && mLoadFlag == ReceiverOfLoadedTxtCatalog.ErrorCode_OK
			&& getCatalogList() != null && !getCatalogList().isEmpty();
	}
	
	/**
	 * whether catalog is ready for locating/browsing by chapter;
	 * @return true catalog is OK for locating/browsing by chapter
	 */
	public boolean isCatalogReady(){
		// This does not depend on the load or generation flags, so a catalog from either source
		// qualifies.
		return getCatalogList() != null && getCatalogList().size() != 0;
	}
		
	/**
	 * find the catalog element for the given offset
	 * @param offset current position in the book
	 * @return the catalog element found, or null if the catalog could not be searched
	 */
	public TxtCatalogElement getCatalogElementByOffset(long offset){
		// A new finder is built from the current catalog on each call, so lookups reflect any
		// later generation, load or deletion.
		LocationFinder finder = new LocationBinFinder();
		if(!finder.initialize(getCatalog())){
			return null;
		}
		return finder.findElement(offset);
	}
	
	//////////////////////////// getter/setter methods ////////////////////////////
	
	/**
	 * get catalog element list of catalog 
	 * @return the list which are all the catalog element for current book showing
	 */
	public List<TxtCatalogElement> getCatalogList(){
		if(mCatalog == null){
			return null;
		}
		return mCatalog.getElements();
	}
	
	/**
	 * get catalog of current book showing
	 * @return catalog
	 */
	public TxtCatalog getCatalog(){
		return mCatalog;
	}
	
	/////////////////////// generation methods /////////////////////////////////
	
	/**
	 * decide indeed to generate catalog for txt file of path "txtFilePath"
	 * @param context context
	 * @param txtFilePath path of txt file to generate catalog
	 */
	public void generateCatalog(Context context, String txtFilePath) {
		// This is set before the task starts, so isGenerationTried and isCatalogChanged report
		// true even if the task fails to initialize.
		mGenerationTried = true;
		File file=new File(txtFilePath);
		// This is only logged; the task is still started with this path.
		if(!file.isFile())
			Log.e(TAG,"file path not right!");
			
		TxtCatalogGenerationTask task=new TxtCatalogGenerationTask();
		if(!task.init(context, this)){
			Log.e(TAG, "failed to initialize catalog generation task.");
			return;
		}
		// The result arrives later through postTxtCatalogGeneration.
		task.execute(txtFilePath);
	}
	
	/**
	 * clear loaded catalog or old txt catalog file
	 */
	public void clearOldData(){
		// Keeping the cleared flag set keeps isCatalogChanged true after the tried flags are
		// reset, while the stored file is removed below.
		mClearedByUser = true;
		mLoadTried = false;
		mGenerationTried = false;
		mLoadFlag = ReceiverOfLoadedTxtCatalog.ErrorCode_OtherErrors;
		mCatalog = null;
		
		String pathForLoading = getPathForLoading();
		File file = new File(pathForLoading);
		if(file.isFile()){
			// Only a regular file is deleted, and the result of delete is ignored.
			file.delete();
		}
	}
	
	/////////////////// loading procedures //////////////////////////////////
	
	/** load catalog from txt catalog file */
	public void loadCatalog(Context context){
		mLoadTried = true;
		if(mFilePathShowing == null){
			Log.e(TAG, "null pointer ! file path showing");
			mLoadFlag = ReceiverOfLoadedTxtCatalog.ErrorCode_OtherErrors;
			return;
		}
		
		// Stays -1 until the task reports through postLoading; it also stays -1 if the task fails
		// to initialize, so isCatalogLoadedOK stays false.
		mLoadFlag = ReceiverOfLoadedTxtCatalog.ErrorCode_OtherErrors;
		String filePathForLoading = getStorageFilePath(mFilePathShowing);
		File file = new File(filePathForLoading);
		if(!file.exists()){
			// no catalog file stored for this book
			mLoadFlag = ReceiverOfLoadedTxtCatalog.ErrorCode_FileNotExist;
			// Unlike postLoading, there is no null check here, so initialize must have supplied a
			// displayer.
			mTxtCatalogDisplayer.showAfterLoading(mLoadFlag, null);
			return;
		}
		
		LoadingTxtCatalogTask task = new LoadingTxtCatalogTask();
		if(!task.init(this, context)){
			Log.e(TAG, "catalog loading task not initialized well.");
			return;
		}
		
		// The book path is passed, and the outcome arrives through postLoading.
		task.execute(mFilePathShowing);
	}
	
	///////////////////////// saving procedures //////////////////////////////////////////
	
	/**
	 * set the buff memory size when saving catalog
	 * @param size the memory size (by Char)
	 */
	public void setBuffMemorySizeForSave(int size){
		// Negative sizes are ignored and zero is accepted, as in initialize.
		if(size < 0) return;
		mBuffMemorySize = size;
	}
	
	/**
	 * whether the data currently in memory could be saved without asking user (just save it)
	 * @return whether current catalog data could be saved without asking user
	 */
	public boolean shouldCatalogBeSavedWithoutAskingUser(){
		// Load flag 2 (no stored catalog) or generation flag 0 means the in-memory data is saved
		// directly.
		if(mLoadTried && mLoadFlag == ReceiverOfLoadedTxtCatalog.ErrorCode_FileNotExist)
			return true;
		if(mGenerationTried && mGeneratedFlag == ReceiverOfGeneratedTxtCatalog.ErrorCode_OK)
			return true;
		return false;
	}
	
	/**
	 * whether user should select "YES" or "NO" or "Cancel" when the data, currently in memory, could be saved if user select "YES"
	 * @return whether user need to be asked when doing catalog save operation
	 */
	public boolean shouldAskWhetherToSaveCatalog(){
		// The user is asked only after both a load and a generation were tried, the generation
		// reported 6, and the catalog has elements.
		return mLoadTried && mGenerationTried && mGeneratedFlag == ReceiverOfGeneratedTxtCatalog.ErrorCode_Canceled 
			&& mCatalog != null && mCatalog.getElements() != null
			&& mCatalog.getElements().size() > 0;
	}
	
	/** save current catalog data to file system as xml text file */
	public void saveCatalog(){
		// An empty element list is still written; only a null catalog or list is refused.
		if(mCatalog == null || mCatalog.getElements() == null){
			Log.w(TAG, "nothing to save!");
			return;
		}
		
		// A missing path or a non-positive size is only logged, and saving continues.
		if(mCatalog.getFilePath() == null)
			Log.w(TAG, "file path is empty.");
		
		if(mCatalog.getCharactersSize() <= 0)
			Log.w(TAG, "file char size is 0.");
		
		// catalog file path
		if(mFilePathShowing == null){
			Log.e(TAG, "current file path is null! do not save.");
			return;
		}
		// The same book path names the storage file and is written into the FilePath element.
		String filePathForSaving = mFilePathShowing;
		// file to save catalog
		String storageFilePath = createStorageFilePath(filePathForSaving);
		if(storageFilePath == null){
			Log.e(TAG, "catalog storage path is null! do not save.");
			return;
		}
		File file = new File(storageFilePath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileWriter without append truncates the file, so an earlier catalog for this book is
			// replaced.
			writeContentToFile(file, mBuffMemorySize, filePathForSaving);
		} catch (FileNotFoundException e) {
			Log.e("I/O",e.toString());
		} catch (IOException e) {
			Log.e("I/O",e.toString());
		}
	}
	
	/**
	 * delete the specified element in catalog
	 * @param index index of the TxtCatalogElement object in the catalog 
	 * @return true if the element is deleted
	 */
	public boolean deleteCatalogElement(int index)
	{
		// mCatalog must be non-null here; a refused deletion leaves mDeletedByUser unchanged.
		if(!mCatalog.deleteElement(index))
			return false;
		mDeletedByUser = true;
		return true;
	}
	
	/**
	 * whether there's any catalog element in current catalog 
	 * @return true if there is no catalog or it is empty
	 */
	public boolean isEmptyCatalog()
	{
		// A missing catalog counts as empty.
		if(mCatalog == null) return true;
		return mCatalog.isEmpty();
	}
	
	/////////////////////////// util methods ////////////////////////////////////////////////////
	
	/**
	 * write the catalog to file as xml
	 * @param file the file need written to
	 * @param buffCharCount buff size (char size) before write to file
	 * @param filePathName absolute path of the book
	 * @throws IOException
	 */
	private void writeContentToFile(File file, int buffCharCount, String filePathName) throws IOException{
		// Layout: a CatalogRecords root with Version 1, then FilePath, CharSize, and one
		// CatalogNode per element holding Title and PosInChar. Loading must use the same tag
		// names.
		XmlSerializer serializer = Xml.newSerializer();  
        FileWriter fileWriter = new FileWriter(file);  
        BufferedWriter bw = new BufferedWriter(fileWriter, buffCharCount > 0 ? buffCharCount : DEFAULT_BUFF_MEM_SIZE);
        try {
        serializer.setOutput(bw);
        serializer.startDocument("UTF-8", true); 
        serializer.startTag("", mCatalogRootTag);
        serializer.attribute("", "Version", "1");
        
        // File Path
        serializer.startTag("", "FilePath");
        serializer.text(filePathName);
        serializer.endTag("", "FilePath"); 
        
        // Char Size
        serializer.startTag("", "CharSize");
        // The size is written as decimal text, e.g. 1048576.
        serializer.text(Long.toString(mCatalog.getCharactersSize()));
        serializer.endTag("", "CharSize"); 
        
        // catalog nodes
        List<TxtCatalogElement> elements = mCatalog.getElements();
        int size = elements.size();
        
        for(int i=0; i<size; i++){
        	TxtCatalogElement elem = elements.get(i);
        	
        	// Catalog Node 
        	serializer.startTag("", "CatalogNode");
        	
        	// Title 
            serializer.startTag("", "Title");
            serializer.text(elem.title);
            serializer.endTag("", "Title"); 
            
            // Position 
            serializer.startTag("", "PosInChar");
            serializer.text(String.valueOf(elem.pos));
            serializer.endTag("", "PosInChar"); 
            
            // end Catalog Node 
            serializer.endTag("", "CatalogNode");
        }
        
        // end root tag
        serializer.endTag("", mCatalogRootTag); 
        // endDocument finishes the open tags and flushes the serializer output.
        serializer.endDocument();
        } finally {
        	bw.close();
        }
	}
	
	/**
	 * create the catalog directory underneath if it does not exist
	 * @return true if everything goes ok as expected
	 */
	private boolean createCatalogDirectoryIfNotExist(){
		String catalogDir = getCatalogDirectory();
		File sddir = new File(catalogDir);
		if(!sddir.exists()){
			sddir.mkdirs();
		}
		// This returns the real existence check rather than the result of mkdirs, so a directory
		// made by someone else also counts.
		return sddir.exists();
	}
	
	/**
	 * file path in file system to store catalog
	 * @return string the path of the catalog directory 
	 */
	private String getCatalogDirectory(){
		// The catalog directory is the cache directory plus the configured catalog folder name;
		// nothing is created here.
		return mCachedDirectory + File.separator + SystemConfiguration.getInstance().getTxtCatalogFolderName();
	}
	
	/**
	 * get catalog folder name and create it if not exist
	 * @return string the path of the catalog directory 
	 */
	private String createTxtCatalogFolderIfNotExist(){
		if(createCatalogDirectoryIfNotExist()){
			return getCatalogDirectory();
		} else {
			return null;
		}
	}
	
	/**
	 * get full path of catalog storage file, creating the folder if it does not exist
	 * @param txtFilePath path of the txt file
	 * @return full path of catalog file
	 */
	private String createStorageFilePath(String txtFilePath){
		String catalogFolder = createTxtCatalogFolderIfNotExist();
		if(catalogFolder == null) return null;
		// An empty unique name yields a null path; otherwise the result is <catalog
		// dir>/<name>.xml.
		String name = FileUtil.getUniqueFileName(txtFilePath);
		if(name.length() == 0) return null;
		return catalogFolder + File.separator + name + ".xml";
	}
	
	/**
	 * get full path of catalog storage file, without checking whether the folder exists
	 * @param txtFilePath path of the txt file
	 * @return full path of catalog file
	 */
	private String getStorageFilePath(String txtFilePath){
		// Same layout as createStorageFilePath, but the folder is not created, so loading and
		// existence checks never make directories.
		String catalogFolder = getCatalogDirectory();
		if(catalogFolder == null) return null;
		String name = FileUtil.getUniqueFileName(txtFilePath);
		if(name.length() == 0) return null;
		return catalogFolder + File.separator + name + ".xml";
	}
	
	////////////////////// ReceiverOfLoadedTxtCatalog methods ///////////////////////////////
	
	@Override
	public String getPathForLoading() {
		return getStorageFilePath(mFilePathShowing);
	}
	@Override
	public void postLoading(int resultFlag, TxtCatalog catalog) {
		// The in-memory catalog is replaced by whatever the task delivered, whatever the flag.
		mLoadTried = true;
		mLoadFlag = resultFlag;
		mCatalog = catalog;
		// The displayer is transient, so it is null after deserialization until initialize runs
		// again.
		if(mTxtCatalogDisplayer == null) return;
		mTxtCatalogDisplayer.showAfterLoading(resultFlag, catalog);
	}
	
	///////////////////// ReceiverOfGeneratedTxtCatalog methods /////////////////////////
	
	@Override
	public void postTxtCatalogGeneration(int error_flag, TxtCatalog catalog) {
		mGenerationTried = true;
		mGeneratedFlag = error_flag;
		mCatalog = catalog;
		if(mTxtCatalogDisplayer == null) return;
		mTxtCatalogDisplayer.showAfterGeneration(error_flag, mCatalog);
	}

	/////////////////////// helper methods for outside invocation //////////////////////////
	
	/**
	 * Have we just cancelled catalog generation, in the last time?
	 * @return true if the last loading was cancelled
	 */
	public boolean isCancelledinLastGeneration()
	{
		// This reads the load flag: true only when the last load reported 1.
		return mLoadTried && mLoadFlag == ReceiverOfLoadedTxtCatalog.ErrorCode_Canceled;
	}
	
	/**
	 * is generation of catalog for current file opened tried already?
	 * @return true if generation was tried
	 */
	public boolean isGenerationTried()
	{
		return mGenerationTried;
	}
	
	/** 
	 * is loading of catalog of current file opened tried already?
	 * @return true if loading was tried
	 */
	public boolean isLoadingTried()
	{
		return mLoadTried;
	}
}
