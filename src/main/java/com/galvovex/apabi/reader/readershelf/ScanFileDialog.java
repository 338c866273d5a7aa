/*
 * A dialog for finding book files on the device. It lets the user browse folders one level at a
 * time from a scan root, or recursively scan a folder for files whose extensions are ticked.
 * Chosen files are then copied into the reader's document folder and registered in the book
 * database. Background AsyncTasks walk the file system and post each accepted node through
 * scanHandler to the thread that built the dialog, which appends it to fileList, the list the
 * ScanFilesAdapter displays. Only the task held in scanTask counts as current, and each new
 * listing first calls stopTask() and clears the list. init() must be called after construction,
 * and tapping a .cfx file either opens its downloaded content file or starts a download.
 */
package com.galvovex.apabi.reader.readershelf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.download.CfxGetter;
import com.galvovex.apabi.download.DownloadReceiver;
import com.galvovex.apabi.download.DownloadResult;
import com.galvovex.apabi.download.DownloadTask;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.FileInfoTableManager;
import com.galvovex.apabi.reader.database.ReaderDbOpHelper;
import com.galvovex.apabi.reader.protocol.calledbyapp.ResultCodeForReadingCall;
import com.galvovex.apabi.reader.view.DatabaseUpdater;
import com.galvovex.apabi.reader.view.DbUpdateReceiver;
import com.galvovex.apabi.reader.view.FileDownloader;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.DebugLog;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * dialog of manual search locate files
 */
public class ScanFileDialog extends Dialog implements DbUpdateReceiver,
		ScanFilesAdapter.StateUpdater {
	
	/**
	 * Shelf that is asked to rescan folders after a batch add and that owns the cfx download task;
	 * the constructor's context is also cast to ReaderShelf wherever the shelf activity is needed.
	 */
	private ReaderShelf mReaderShelf;
	
	/**
	 * Only inflates and sizes the layout; views are looked up and listeners attached later in
	 * init(), so init() must run before the dialog is used.
	 */
	ScanFileDialog(ReaderShelf readerShelf, Context context, int theme) {
		super(context, theme);
		mReaderShelf = readerShelf;
		this.context = context;
		View scanFileLayout = View.inflate(context, R.layout.
				apabi_search_books_dlg, null);
		this.setContentView(scanFileLayout, getScannDlgParams());
	}
	
	/**
	 * Wires every view and listener, then starts a one-level listing of the scan root; the dialog
	 * opens in folder-browse mode with row checkboxes hidden.
	 */
	public void init(  ) {
		setCurDir( new File(getScanRootDir()), true );

		doScanBtn = (Button) findViewById(R.id.search);
		prompt = (TextView) findViewById(R.id.prompt);
		fileListView = (ListView) findViewById(R.id.book_list);
		closeBtn = (Button)findViewById(R.id.close);
		upDirBtn = (Button)findViewById(R.id.up_dir_btn);
		curDirBtn = (Button)findViewById(R.id.cur_dir_btn);
		toScanViewBtn = (Button)findViewById(R.id.to_scan_btn);
		scanAddToShelfBtn = (Button)findViewById(R.id.scan_add_toshelf);
		cancleBtn = (Button)findViewById(R.id.cancle);
		backBtn = (Button)findViewById(R.id.back);
		scanSelectAll = (Button)findViewById(R.id.scan_select_all);
		scanAllDir = (Button)findViewById(R.id.all_search);
		scanStop = (Button)findViewById(R.id.scan_stop);
		scanBtnContainer = findViewById(R.id.scan_btn_container);
		selectDirBtnContainer = findViewById(R.id.select_dir_btn_container);
		scanDirBtnContainer = findViewById(R.id.scan_dir_btn_container);
		dirPromtContainer = findViewById(R.id.dir_prompt_container);
		title = (TextView)findViewById(R.id.dialog_title);
		
		// Must run before updateExts() below, which iterates checkBoxs and would hit null entries
		// if the array were still empty.
		this.initCheckBox();
		
		// The adapter gets the same fileList reference, so every later add, clear or sort on
		// fileList only needs a notifyDataSetChanged() to show up.
		adapter = new ScanFilesAdapter(this.getLayoutInflater());		
		adapter.setUpdater(this);
		adapter.setFiles( fileList );
		adapter.showCheckBox( false ); 
		fileListView.setAdapter( adapter );
		
		doScanBtn.setOnClickListener( new  View.OnClickListener(){
			public void onClick(View v) {
				doScan( getCurDir() );
				title.setText(context.getText(R.string.scan_title));
			} 
		} );
		
		upDirBtn.setOnClickListener(scanFileDialogListener);
		curDirBtn.setOnClickListener(scanFileDialogListener);
		closeBtn.setOnClickListener(closeListener);
		scanStop.setOnClickListener(scanStopListener);
		fileListView.setOnItemClickListener(onItemClickListener);
		toScanViewBtn.setOnClickListener(toScanListener);
		scanAddToShelfBtn.setOnClickListener(scanAddToShelfListener);
		cancleBtn.setOnClickListener(cancleListener);
		backBtn.setOnClickListener(backListener);
		scanSelectAll.setOnClickListener(scanSelectAllListener);
		scanAllDir.setOnClickListener(scanAllDirListener);
		// Fills fileExts from the checkboxes' default state so the first listing can already
		// filter files by extension.
		updateExts();
		updateCurDirPrompt(  );
		// The first listing of the current folder; scanTask holds it so that a later navigation
		// can stop it.
		scanTask = new ScanDirAndFileTask(getCurDir());
		scanTask.execute();
	}

	private String getScanRootDir() {
		return ReaderDataEntry.getInstance().getScanRootDir();
	}
	/* initialize CheckBox*/
	private void initCheckBox() {
		// Index order is cebx, epub, txt, pdf; updateExts() takes each box's label text as the
		// extension string it matches.
		checkBoxs[0] = (CheckBox)findViewById(R.id.checkBox_cebx);
		checkBoxs[1] = (CheckBox)findViewById(R.id.checkBox_epub);
		checkBoxs[2] = (CheckBox)findViewById(R.id.checkBox_txt);
		checkBoxs[3] = (CheckBox)findViewById(R.id.checkBox_pdf);
	}
	
	/**
	 * get the layout params of the scan file dialog
	 */
	private ViewGroup.LayoutParams getScannDlgParams() {
		// Width leaves 12 dp of margin and height subtracts the status bar and a further 60 px;
		// for example 1080x1920 px at density 3 with a 72 px bar gives 1080-36 = 1044 by
		// 1920-72-60 = 1788.
		DisplayMetrics dm = new DisplayMetrics();
		dm = getContext().getResources().getDisplayMetrics();
 		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				dm.widthPixels - (int) (12 * dm.density),
				dm.heightPixels - getBarHeight(getContext()) - 60);
		return params;
	}  
	 
	/**  
	 * get the height of statusbar  
	 *  
	 * @param context  
	 */  
	protected int getBarHeight(Context context) {  
	  // Reads status_bar_height from the platform's internal R$dimen class by reflection; if any
	  // step throws, the trace is printed and 0 is returned, so the dialog just gets taller.
	  int statusHeight = 0;  
	  try {  
	   Class<?> c = Class.forName("com.android.internal.R$dimen");  
	   Object o = c.newInstance();  
	   Field field = c.getField("status_bar_height");  
	   int statusBarHeightId = Integer.parseInt(field.get(o).toString());  
	    statusHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
	  } catch (Exception e) {  
	   e.printStackTrace();  
	  }
	  return statusHeight;  
	}

	/**
	 * Copies a single file into the document folder off the UI thread, then asks the shelf to open
	 * the copy at its new path.
	 */
	private class OpenBookTask extends AsyncTask<Void, Void, Integer> {
		
		private ProgressDialog dialog = null;
		private ScanFileNode node = null; 
		
		OpenBookTask(ScanFileNode node) {
			super();
			this.node = node; 
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setIcon(android.R.drawable.ic_popup_sync);
			dialog.setMessage(getStrinRes(R.string.scan_adding));
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			addToShelf(node);
			return 0;
		}
		
		/**
		 * The reader is opened on getNewPath(), the copy in the document folder, not on the file's
		 * original location.
		 */
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			((ReaderShelf)context).callReaderViewActivity(getNewPath(node.getFileName()));
			dialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Copies every checked row onto the shelf behind a non-cancelable progress dialog, then resets
	 * the selection state.
	 */
	private class AddToShelfTask extends AsyncTask<Void, Void, Integer> {
		
		private ProgressDialog dialog = null;
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setIcon(android.R.drawable.ic_popup_sync);
			dialog.setMessage(getStrinRes(R.string.scan_adding));
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// getSelectedItems() yields positions into fileList, so the list must not be cleared
			// or re-sorted while this loop runs.
			for(int i : adapter.getSelectedItems()) {
				ScanFileNode node = fileList.get(i);
				addToShelf(node);
			}
			
			return 0;
		}
		
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			((ReaderShelf)context).refreshWithUpdatedGroup();
			dialog.dismiss();
			isSelectAll = false;
			scanSelectAll.setText( getStrinRes(R.string.scan_btn_select_all));
			adapter.clearSelectedItem();
			adapter.notifyDataSetChanged();
			// Asks the shelf to rescan its folders so the newly copied books appear; the three
			// flags are passed as they stand.
			if (mReaderShelf != null) {
				mReaderShelf.startScanningFolderTask(false, true, true);
			}
			// addToShelf() marks each copied node as existing, so once every listed file has been
			// copied there is nothing left to select and the button is disabled.
			if (isAllAdded()) {
				scanSelectAll.setEnabled(false);
				scanSelectAll.setTextColor(context.getResources().getColor(
						R.color.scan_btn_disable_text_color));
			} else {
				scanSelectAll.setEnabled(true);
				scanSelectAll.setTextColor(context.getResources().getColor(
						R.color.button_text_color));
			}
			Toast.makeText(context, 
					getStrinRes(R.string.scan_add_scucess), 
					Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * True when every node in fileList is marked existing, and also true for an empty list.
		 */
		private boolean isAllAdded() {
			for (ScanFileNode node : fileList) {
				if (!node.getIsExist()) {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Copies one file again after the user confirms in reAddBookToShelf(); the node is passed as
	 * the task's single parameter.
	 */
	private class ReAddToShelfTask extends AsyncTask<ScanFileNode, Void, Integer> {
		private ProgressDialog dialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setIcon(android.R.drawable.ic_popup_sync);
			dialog.setMessage(getStrinRes(R.string.scan_adding));
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected Integer doInBackground(ScanFileNode... params) {
			ScanFileNode node = params[0];
			addToShelf(node);
			return 0;
		}
		
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			dialog.dismiss();
			
			Toast.makeText(context, 
					getStrinRes(R.string.scan_add_scucess), 
					Toast.LENGTH_SHORT).show();			
		}
	}
	
	/**
	 * Recursive scan used by doScan(): it walks the whole tree under a folder and posts each
	 * matching file, never a directory, to scanHandler.
	 */
	private class ScanFileAsynTask extends AsyncTask<File, Void, Integer> {
		/**
		 * Cooperative stop flag; scanNode() checks it at each call, so a stop takes effect on the
		 * next file or folder visited rather than at once.
		 */
		protected boolean isStoped = false;
		private int bookNum = 0;
		private boolean isAllAdded = true;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			scanSelectAll.setTextColor(context.getResources().getColor(
					R.color.button_text_color));
		}
		
		@Override
		protected Integer doInBackground(File... params) {
			File scanDir;
			// A null parameter means scan the folder currently shown.
			if( params[0] == null ) { 
				scanDir = getCurDir(); 
			} else { 
				scanDir = params[0];
			} 
			scanNode( scanDir );
			return 0;
		} 
		
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Shows the final number of new books found; bookNum only counts files that passed the
			// extension and database checks.
			if (!onlyScanDir) {
				prompt.setText(StringUtil.replace(getStrinRes(R.
						string.scan_select_books), '%', 
						Integer.toString(bookNum)));
			}
			
			// A task stopped for a newer one leaves the newer task's reference and buttons alone.
			if (scanTask != this) return;
			scanTask = null;
			if (isAllAdded) {
				scanSelectAll.setEnabled(false);
				scanSelectAll.setTextColor(context.getResources().getColor(
						R.color.scan_btn_disable_text_color));
			} else {
				scanSelectAll.setEnabled(true);
				scanSelectAll.setTextColor(context.getResources().getColor(
						R.color.button_text_color));
			}
			scanSelectAll.setVisibility(View.VISIBLE);
			scanStop.setVisibility(View.GONE);
		} 
		public void stop( ) { isStoped = true; } 
		public boolean isStoped( ){ return isStoped; }
		
		//Iterate
		private void scanNode( File node ) { 
			// Once stopped, the recursion unwinds without visiting any further entries.
			if ( isStoped ) return; 
			if ( node.isDirectory() ) { 
				// Skips the reader's own document folder so copies already made there are not
				// offered again.
				if ( node.getAbsolutePath().contains(ReaderDataEntry.
						getInstance().getApabiReaderDocumentRoot()) ) {
					return;
				}
				
				File[] files = node.listFiles(); 
				// listFiles() returns null for unreadable folders; those are skipped silently.
				if ( files == null ) return; 
				for ( File f : files ) { 
					scanNode( f ); 
				} 
			} else { //is a file 
				ScanFileNode fileNode = new ScanFileNode(node.getName(),
						node.getAbsolutePath(), true); 
				if ( isNeededFile(fileNode) == false ) { return; } 
				
				// Files already recorded in the database at their original path are hidden
				// altogether.
				boolean isExist = bookIsExsited(fileNode.getFullPath());
				if (isExist) return;
					
				++bookNum;
				// The second lookup checks whether a copy already sits in the document folder;
				// such rows stay listed but are marked existing, and tapping them in scan mode
				// offers to re-add.
				isExist = bookIsExsited(getNewPath(fileNode.getFileName()));
				if (!isExist) isAllAdded = false;
				fileNode.setIsExist(isExist);
				Bundle data = new Bundle(); 
				data.putSerializable("node", fileNode);
				data.putInt("bookNum", bookNum);
				Message msg = new Message(); 
				msg.setData(data); 
				// Each node goes to the UI thread in its own Message with the running count, so
				// rows appear while the scan is still walking.
				scanHandler.sendMessage(msg); 
			} 
		} 

		/**
		 * Also sets the row icon as a side effect; the match is exact string equality between the
		 * extension and a ticked checkbox's label.
		 */
		protected boolean isNeededFile( ScanFileNode node ) { 
			String ext = FileUtil.getFileExt( node.getFullPath() );
			setNodeIcon( node, ext);
			return fileExts.contains( ext ); 
		} 
	
	}
	
	/**
	 * One-level listing used for folder browsing: it shows subfolders and, unless onlyScanDir is
	 * set, the matching files directly inside rootDir.
	 */
	private class ScanDirAndFileTask extends ScanFileAsynTask {
		private File rootDir = null;
		/**
		 * Separate from the parent's counter; this task's doInBackground never touches the
		 * parent's count, so the text below replaces the prompt the parent just set.
		 */
		private int bookNum = 0;
		public ScanDirAndFileTask(File rootDir) {
			super();
			this.rootDir = rootDir;
		}
		
		@Override
		protected Integer doInBackground(File... params) {
			doScanDir( rootDir );
			return 0;
		} 
		
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (!onlyScanDir) {
				prompt.setText(StringUtil.replace(getStrinRes(R.string.scan_select_books), 
						'%', Integer.toString(bookNum)));
			}
			// Sorting happens once at the end, so rows show in arrival order while the listing
			// runs.
			Collections.sort(fileList, new NodeComparator());
			adapter.notifyDataSetChanged();
		} 
		
		/**
		 * Not recursive: only the direct children of the given folder are examined.
		 */
		private void doScanDir( File node ) {
			if (isStoped) return;
			
			File[] files = node.listFiles(); 
			if ( files == null ) return; 
			for(File children : files) {
				ScanFileNode cn;
				if(children.isDirectory()) {
					cn = new ScanFileNode(children.getName(), 
							children.getAbsolutePath(), false);
					// Hidden folders whose names start with a dot and the reader's document folder
					// are left out of the listing.
					if (children.getAbsolutePath().contains(ReaderDataEntry.
							getInstance().getApabiReaderDocumentRoot()) 
							|| children.getName().startsWith(".")) {
						continue;
					}
					setNodeIcon( cn, "");
				} else {
					// In the select-folder view only directories are listed, so files are skipped
					// before any extension or database check.
					if (onlyScanDir) continue;
					
					cn = new ScanFileNode(children.getName(), 
							children.getAbsolutePath(), true);
					// .cfx files are listed even when no checkbox matches them, because tapping
					// one can start a download.
					if ( isNeededFile( cn ) == false && isCFXFile(cn) == false) { 
						continue; 
					} 
					
					// Files already in the database at their own path are skipped, so every listed
					// file ends up with isExist false.
					boolean isExist = bookIsExsited(cn.getFullPath());
					if (isExist) continue;
					
					++bookNum;
					cn.setIsExist(isExist);
				}
				
				// Checked again after building the node so a stop issued mid-loop posts no further
				// rows.
				if (isStoped) return;
				
				Bundle data = new Bundle(); 
				data.putSerializable("node", cn);
				data.putInt("bookNum", bookNum);
				Message msg = new Message(); 
				msg.setData(data); 
				scanHandler.sendMessage(msg); 
			}
		}
		
	}
	
	/**
	 * Directories sort before files; within each kind names compare case-insensitively, so folder
	 * b, file A.txt and folder c come out as b, c, A.txt.
	 */
	private class NodeComparator implements Comparator<ScanFileNode> {
		@Override
		public int compare( ScanFileNode lhs, ScanFileNode rhs ) {
			if ( lhs.getIsFile() == rhs.getIsFile() ) {
				return lhs.getFileName().compareToIgnoreCase( rhs.getFileName() );
			}
			if ( lhs.getIsFile() ) { return 1; } 
			return -1;
		}
	}
	
	//**********************************Methods************************************
	
	private void doScan(File scanDir){//Do Scan a file Node in file system
			// With no type ticked a toast is shown and nothing else changes, leaving the current
			// listing as it was.
			if( updateExts()==false ) {
				Toast.makeText( context, getStrinRes(R.string.scan_check_type_box),
						Toast.LENGTH_SHORT ).show();
				return;
			}
			onlyScanDir = false;
			doScan = true;
			adapter.showCheckBox(doScan);
			prompt.setText( getStrinRes(R.string.scan_doing) );
			// The old task is stopped before the list is cleared so its recursion stops adding
			// rows to the new result set.
			stopTask();
			fileList.clear(); 
			adapter.notifyDataSetChanged();
			adapter.clearSelectedItem();
			selectDirBtnContainer.setVisibility(View.GONE);
			scanDirBtnContainer.setVisibility(View.GONE);
			dirPromtContainer.setVisibility(View.GONE);
			
			scanSelectAll.setVisibility(View.GONE);
			scanStop.setVisibility(View.VISIBLE);
			scanBtnContainer.setVisibility(View.VISIBLE);
			// The recursive task is the current one; its completion handler restores the
			// select-all button and hides Stop.
			scanTask = new ScanFileAsynTask();
			scanTask.execute( scanDir );
	}

	/**
	 * Rebuilds fileExts from the checked boxes and returns false when none is checked.
	 */
	private boolean updateExts(){
	 	fileExts.clear();
	 	for(CheckBox box : checkBoxs) {
	 		if(box.isChecked()) {
	 			fileExts.add(box.getText().toString());
	 		}
	 	}
		return fileExts.size() != 0;
	}
	
	/**
	 * Syncs the button label with isSelectAll and pushes the same state to the adapter.
	 */
	private void updateSelectAllBtn() {
		if (isSelectAll) {
			scanSelectAll.setText(getStrinRes(R.string.scan_btn_deselect_all));
		} else {
			scanSelectAll.setText(getStrinRes(R.string.scan_btn_select_all));
		}
		adapter.notifySelectAll(isSelectAll);
	}
	
	/**
	 * Switches to choosing a folder to scan: onlyScanDir makes the listing show folders only, and
	 * the prompt asks the user to pick one.
	 */
	private void showScanView() {
		dirPromtContainer.setVisibility(View.VISIBLE);
		selectDirBtnContainer.setVisibility(View.VISIBLE);
		scanDirBtnContainer.setVisibility(View.GONE);
		scanBtnContainer.setVisibility(View.GONE);
		onlyScanDir = true;
		stopTask();
		fileList.clear(); 
		adapter.notifyDataSetChanged();
		adapter.clearSelectedItem();
		scanTask = new ScanDirAndFileTask(getCurDir());
		scanTask.execute();
		
		toScanViewBtn.setVisibility(View.INVISIBLE);
		title.setText(getStrinRes(R.string.scan_title));
		prompt.setText(getStrinRes(R.string.scan_select_dir));
	}

	/**
	 * Runs on a background thread from the add tasks. It copies the file into the document folder
	 * and records it through a DatabaseUpdater that reports back to onResultOfDbUpdate().
	 */
	private boolean addToShelf(ScanFileNode node) {
		String newPath = getNewPath(node.getFileName());
		// The destination depends only on the file name, so /a/x.pdf and /b/x.pdf both map to the
		// same path in the document folder.
		FileUtil.copyFile(node.getFullPath(), newPath);

		ReaderShelf context = (ReaderShelf)this.context;
		if (context != null && newPath != null) {
			DatabaseUpdater updater = new DatabaseUpdater();
			updater.setReceiver( this );

			// If the updater cannot initialize, false is returned and the node is not marked
			// existing even though the copy was made.
			if ( updater.initialize(context, newPath, false) == false ) { return false; }
			updater.setAsLocalRecord();
			long idOfGroupAffected = context.getCurGroupId();
			// Books are not filed into the download group; if that group is current, the local
			// group is used and made current on the shelf.
			if (idOfGroupAffected == ConstantHolder.getInstance().getDownloadGroupId()) {
				idOfGroupAffected = ConstantHolder.getInstance().getLocalGroupId();
				context.setCurGroupId(idOfGroupAffected);
			}
			updater.setGroupID(idOfGroupAffected);
			// Marked before the database update finishes, so the adapter shows the row as added
			// even if doScanUpdate() then fails.
			node.setIsExist(true);
			
			return updater.doScanUpdate();
		}		
		
		return false;
	}
	
	/**
	 * Destination path for a copy: the document folder root, a slash, and the bare file name.
	 */
	private String getNewPath(String fileName) {
		return getLocalBookRootPath() + "/" + fileName; 
	}

	/**
	 * Creates the document folder on first use so the copy has somewhere to go.
	 */
	private String getLocalBookRootPath() {
		
		String path = ReaderDataEntry.getInstance().getApabiReaderDocumentRoot();
		File document = new File(path);
		if(!document.exists()) {
			document.mkdirs();
		}
		return ReaderDataEntry.getInstance().getApabiReaderDocumentRoot();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopTask();
	}
	
	/**
	 * Only sets the current task's stop flag; the task still runs its completion handler on the UI
	 * thread.
	 */
	private void stopTask(){
		if ( scanTask != null ) scanTask.stop();
	}
	
	/**
	 * Zero is treated as success and ignored; any other code is only logged.
	 */
	public void onResultOfDbUpdate(int resultCode) {
		if (resultCode == 0) {
			return;
		}
		ReaderLog.p("result code of db update", resultCode);
		
	}
	
	public void setCurDir(File curDir, boolean updataHistoryDir) { 
		this.curDir = curDir; 
	}
	
	public File getCurDir() {
		return curDir;
	}
	
	public boolean isCFXFile(ScanFileNode node) {
		String ext = FileUtil.getFileExt( node.getFullPath() );
		setNodeIcon( node, ext);
		
		return "cfx".equalsIgnoreCase(ext);
	}
	
	/**
	 * Case-insensitive; directories are passed an empty extension and so fall through to the
	 * catalog icon, as do unknown types.
	 */
	protected void setNodeIcon(ScanFileNode node, String ext) {
		if ( ext.equalsIgnoreCase( "cebx" ) ) {
			node.setIconResId(R.drawable.cebx);
		} else if ( ext.equalsIgnoreCase("epub")) {
			node.setIconResId(R.drawable.epub);
		} else if ( ext.equalsIgnoreCase("pdf")) {
			node.setIconResId(R.drawable.pdf);
		} else if ( ext.equalsIgnoreCase("txt")) {
			node.setIconResId(R.drawable.txt);
		} else if ( ext.equalsIgnoreCase("cfx")) {
			node.setIconResId(R.drawable.cfx);
		} else {
			node.setIconResId(R.drawable.file_browser_catalog);
		}
	}
	
	/**
	 * Returns false, without querying the file table, if the tables cannot be created, base
	 * resources are not initialized, the table is missing or the file is not on disk.
	 */
	public boolean bookIsExsited(String filePath) {
		ReaderDbOpHelper dbHelper = new ReaderDbOpHelper();
		if ( dbHelper.createTables( context ) == false ) { return false; }
		if ( ReaderDataEntry.getInstance().isBaseResInitialized() == false ) { return false; }

		FileInfoTableManager fileTable = 
			DataBase.getInstance().getFileInfoTableManager();

		if ( fileTable.isTableExisted() && FileUtil.isFileExist( filePath ) ) {
			return fileTable.isFileExistedInTable( filePath );
		} else { return false; }
	}
	//***************************************Fields*******************************************
	private File curDir = new File( "mnt" ); 
	private ProgressDialog dialog;
	/**
	 * Shared with the adapter; it is cleared and filled on the UI thread, and read by position in
	 * the add and click handlers.
	 */
	private List<ScanFileNode> fileList = new ArrayList<ScanFileNode>(); 
	private ScanFilesAdapter adapter = null; 
	private List< String > fileExts = new ArrayList< String >();
	private ListView fileListView = null;
	private Button doScanBtn = null;
	private Button closeBtn = null;
	private Button scanStop = null;
	private Button upDirBtn = null;
	private Button curDirBtn = null;
	private Button toScanViewBtn = null;
	private Button scanAddToShelfBtn = null;
	private Button cancleBtn = null;
	private Button backBtn = null;
	private Button scanSelectAll = null;
	private Button scanAllDir = null;
	private TextView title = null;
	private View scanDirBtnContainer = null;
	private View selectDirBtnContainer = null;
	private View scanBtnContainer = null;
	private View dirPromtContainer = null;
	private TextView prompt = null;
	/**
	 * Four entries, filled by initCheckBox().
	 */
	private CheckBox[] checkBoxs = new CheckBox[4];
	private boolean isSelectAll = false;
	private boolean doScan = false;// current view is scan or not
	private boolean onlyScanDir = false; // need scan only  the Dir
	private Context context = null;
	/**
	 * Current scan or listing task; null once it finishes, and a finished task sets it to null
	 * only if it is still the current one.
	 */
	private ScanFileAsynTask scanTask = null;
	/**
	 * Created on the thread that builds the dialog, so posted nodes are appended on that thread
	 * rather than in the scanning thread.
	 */
	private Handler scanHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ScanFileNode fileNode = (ScanFileNode)msg.getData().get("node");
			int bookNum = (Integer)msg.getData().get("bookNum");
			// In the select-folder view only directory nodes are kept.
			if (onlyScanDir) {
				if (!fileNode.getIsFile()) {
					fileList.add(fileNode);
				}
			} else {
				fileList.add(fileNode);
			}
			
			adapter.notifyDataSetChanged(); 
			if (!onlyScanDir) {
				// Once a scan is stopped the running-count prompt stops updating.
				if ( scanTask != null && scanTask.isStoped() ) return;
				prompt.setText(StringUtil.replace(getStrinRes(R.string.scan_finded_books), '%', 
						Integer.toString(bookNum)) );
			}
		}
	};
	
	View.OnClickListener addToShelfListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (adapter.getSelectedItems().size() == 0) {
				Toast.makeText(context, 
						getStrinRes(R.string.scan_select_book_add), 
						Toast.LENGTH_SHORT).show();
				return;
			}
			new AddToShelfTask().execute(); 
		}
	};
	
	/**
	 * Refuses to start the add task with nothing selected and shows a hint instead.
	 */
	View.OnClickListener scanAddToShelfListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (adapter.getSelectedItems().size() == 0) {
				Toast.makeText(context, 
						getStrinRes(R.string.scan_select_book_add), 
						Toast.LENGTH_SHORT).show();
				return;
			}
			new AddToShelfTask().execute(); 
		}
		
	};
	
	/**
	 * Leaves the scan results and returns to choosing a folder, dropping any selection.
	 */
	View.OnClickListener cancleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doScan = false;
			isSelectAll = false;
			scanSelectAll.setText(getStrinRes(R.string.scan_btn_select_all));
			adapter.clearSelectedItem();
			showScanView();
		}
		
	};
	
	/**
	 * Returns to plain browsing: checkboxes hidden, files listed again, and the current folder
	 * reread from scratch.
	 */
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dirPromtContainer.setVisibility(View.VISIBLE);
			selectDirBtnContainer.setVisibility(View.GONE);
			scanDirBtnContainer.setVisibility(View.VISIBLE);
			scanBtnContainer.setVisibility(View.GONE);
			onlyScanDir = false;
			adapter.showCheckBox(false);
			stopTask();
			fileList.clear(); 
			adapter.notifyDataSetChanged();
			adapter.clearSelectedItem();
			title.setText(getStrinRes(R.string.scan_dir_title));
			scanTask = new ScanDirAndFileTask(getCurDir());
			scanTask.execute();
			toScanViewBtn.setVisibility(View.VISIBLE);
		}
	};
	
	View.OnClickListener closeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	/**
	 * The task's completion handler, not this listener, swaps the Stop button back for select-all.
	 */
	View.OnClickListener scanStopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopTask(); 
		}
	};
	
	
	View.OnClickListener scanSelectAllListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Selecting all goes through updateSelectAllBtn() so the adapter marks every row,
			// while deselecting just clears the adapter's selection.
			isSelectAll = !isSelectAll;
			if (isSelectAll) {
				updateSelectAllBtn();
			} else {
				scanSelectAll.setText(getStrinRes(R.string.scan_btn_select_all));
				adapter.clearSelectedItem();
			}
		}
	};
	
	/**
	 * The old listing is stopped and cleared before the switch, so every branch starts from an
	 * empty list.
	 */
	View.OnClickListener scanFileDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopTask();
			fileList.clear(); 
			adapter.notifyDataSetChanged();
			adapter.clearSelectedItem();
			int id = v.getId();
			switch(id) {
			case R.id.cur_dir_btn:
				scanTask = new ScanDirAndFileTask(getCurDir());
				scanTask.execute();	
				break;
			case R.id.up_dir_btn:
				String parentDir = getCurDir().getParent();
				// A null or empty parent returns without rescanning, leaving the list empty; for
				// example /mnt/sdcard moves up to /mnt.
				if( parentDir != null && parentDir.length() != 0 ) {
					// The filesystem root is never entered: at /mnt the parent is /, a toast is
					// shown and /mnt itself is listed again.
					if(!(parentDir.equals("/")))
						setCurDir( new File(parentDir), true );
						else 
							Toast.makeText( context, getStrinRes(R.string.scan_root_dir) , Toast.LENGTH_SHORT).show();
					scanTask = new ScanDirAndFileTask(getCurDir());//Generate new doScan Task
					scanTask.execute();					

				} else { return; }
				break;
			}
			updateCurDirPrompt(  );
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener =
		new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view,
				int position, long id ) { 
				// position indexes fileList directly, matching the adapter because both share the
				// list.
				ScanFileNode node = fileList.get( position );
				if( node.getIsFile() ) { //isAFile 
					// In scan mode rows already copied offer a re-add; other rows toggle their
					// checkbox through performClick() so the adapter's own listener records the
					// selection.
					if (doScan) {
						if (node.getIsExist()) {
							reAddBookToShelf(node);
						} else {
							CheckBox checBox = (CheckBox)view.findViewById(R.id.apabi_item_checkbox);
							checBox.performClick();
						}
					} else {
						// If a copy is already registered in the document folder it is opened
						// directly and the dialog closes.
						if ( bookIsExsited(getNewPath(node.getFileName())) ) {
							((ReaderShelf)context).callReaderViewActivity( getNewPath(node.getFileName()) );
							dismiss();
							return;
						}
						// For a .cfx file the content file is opened when already downloaded,
						// otherwise a download is started.
						if (isCFXFile(node)) {
							Intent intent = new Intent();
							String cebxFilePath = updateIntentData(intent, node.getFullPath());
							if (cebxFilePath != null && cebxFilePath.length() > 0) {
								((ReaderShelf)context).callReaderViewActivity(cebxFilePath);
								dismiss();
							} else {
								handleCfxIntent(node.getFullPath());
							}
							return;
						}
						
						// The task's progress dialog is built on the shelf context, so it survives
						// this dialog being dismissed on the next line.
						new OpenBookTask(node).execute();
						dismiss();
					}
				} else{ // is a Directory
					
					// Entering a folder makes it current and lists it one level deep.
					setCurDir( new File(node.getFullPath()), true);
					updateCurDirPrompt(  );
					
					stopTask();
					fileList.clear();
					adapter.notifyDataSetChanged();
					adapter.clearSelectedItem();
					scanTask = new ScanDirAndFileTask(new File(node.getFullPath()));
					scanTask.execute();
				} 
			} 
		} ;
	View.OnClickListener toScanListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showScanView();
		}
	};
	
	View.OnClickListener scanAllDirListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Scans recursively from the configured scan root rather than the folder shown.
			File root = new File(ReaderDataEntry.getInstance().getScanRootDir());
			doScan(root);
		}
	};
	
	/**
	 * Callback from the adapter when row selections change; acting only on a real change avoids
	 * notifying the adapter again with the state it just reported.
	 */
	@Override
	public void updateSelectAllState(boolean isSelectedAll) {
		if (isSelectAll != isSelectedAll) {
			isSelectAll = isSelectedAll;
			updateSelectAllBtn();
		}
	}
	
	/**
	 * Asks for confirmation before copying a file that already has a copy; OK runs
	 * ReAddToShelfTask and Cancel only closes the prompt.
	 */
	private void reAddBookToShelf(final ScanFileNode node) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setTitle(getStrinRes(R.string.scan_readd));
		dlg.setCancelable(false);
		dlg.setButton(context.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						new ReAddToShelfTask().execute(node);					
					}
				});
		dlg.setButton2(context.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dlg.dismiss();
					}
				});
		dlg.show();
	}
	
	/**
	 * The cast expects the resource to be a plain string; styled text would make it throw
	 * ClassCastException.
	 */
	private String getStrinRes(int resId) {
		return (String) context.getText( resId );
	}
	
	private void updateCurDirPrompt() {
		curDirBtn.setText(getCurDir().getAbsolutePath());
	}

	/**
	 * The progress dialog is kept in the dialog field so LocalDownloadReceiver can dismiss it when
	 * the download reports back.
	 */
	private void handleCfxIntent(String cfxPath) {
		dialog = new ProgressDialog(context);
		dialog.setIcon(android.R.drawable.ic_popup_sync);
		dialog.setMessage(getString(R.string.qrcode_tomast_waite));
		dialog.show();
		LocalCfxDownloadTask task = new LocalCfxDownloadTask(mReaderShelf);
		LocalCfxGetter cfxGetter = new LocalCfxGetter(cfxPath);
		String metaId = JusCenter.getMetaIdByParseTrigger(cfxGetter.getCfxContent());
		if (metaId != null) metaId = FileUtil.filterInvalidChar(metaId);
		
		// The task is only initialized and run if the download center accepts it.
		if (ReaderDataEntry.getInstance().getDownloadCenter().addDownloadTask(task)) {
			task.init(cfxGetter, new LocalDownloadReceiver(), context, metaId);
			task.execute(new String[]{""});
		}
	}
	
	/**
	 * Supplies a local .cfx file to the download task: its path and raw bytes, with fixed values
	 * for action type, failure reason and shop.
	 */
	public class LocalCfxGetter implements CfxGetter{
		String cfxPath = "";
		public LocalCfxGetter(String cfxPath){
			this.cfxPath = cfxPath;
		}
		@Override
		public int getActionType() {
			return 0;
		}

		@Override
		public byte[] getCfxContent() {
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(cfxPath, "r");
				int len = (int) raf.length();
				// An empty file yields null, like an IOException or a partial read.
				if (len == 0) {
					return null;
				}
				byte[] ret = new byte[len];
				int rc = raf.read(ret);
				if(rc != -1 && rc != len ) {
					ReaderLog.e("FileDownloader", "IO, program error.");
					return null;
				}
				return ret;
			} catch (IOException e) {
				DebugLog.e(e);
				e.printStackTrace();
			} finally {
				try {
					if (raf != null)
						raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public String getCfxFilePath() {
			return cfxPath;
		}

		@Override
		public int getFailedReason() {
			return 0;
		}

		@Override
		public String getShopName() {
			return null;
		}

		@Override
		public boolean isOnlineShop() {
			return false;
		}
		
	}
	
	/**
	 * Reads the .cfx file, derives the expected content file path, and returns it when that file
	 * exists; otherwise it returns an empty string and points the intent at the .cfx file itself.
	 */
	private String updateIntentData(Intent intent, String cfxPath) {
		byte[] cfxContent = null;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(cfxPath, "r");
			int len = (int)raf.length();
			cfxContent = new byte[len];
			raf.read(cfxContent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// A failed open or read leaves cfxContent null and returns an empty string, which the
		// caller treats as not yet downloaded.
		if (cfxContent == null) return "";
		
		String metaId = JusCenter.getMetaIdByParseTrigger(cfxContent);
		if (metaId == null) return "";
		metaId = FileUtil.filterInvalidChar(metaId);
		String shopID = JusCenter.getShopID(cfxPath);
		// A missing shop ID falls back to a fixed name so the content path can still be built.
		if (shopID == null) shopID = "NonamedShop";

		String cebxFilePath = JusCenter.getContentFileName(
				metaId, shopID, 1, 2, false);
		// The derived path is only trusted if a file actually exists there.
		boolean isCebxFilePathExist = isCebxFileExist(cebxFilePath);
		if (isCebxFilePathExist) {
			intent.setData(Uri.fromFile(new File(cebxFilePath)));
			return cebxFilePath;
		} else {
			intent.setDataAndType(Uri.fromFile(new File(cfxPath)), "file");
			return "";
		}
	}
	
	public boolean isCebxFileExist(String cebxPath) {
		return FileUtil.isFileExist(cebxPath);
	}
	
	/**
	 * Receives the outcome of a cfx download started by handleCfxIntent(); the progress callbacks
	 * do nothing.
	 */
	private class LocalDownloadReceiver extends DownloadReceiver {

		@Override
		public void onQRBorrowSuccess() {
			// On success the download group is saved as the last group so the refreshed shelf
			// shows the new book.
			if (dialog != null) {
				dialog.dismiss();
			}
			dismiss();
			DataBase.getInstance().getLastGroupInfoTableManager().saveLastGroupID(
					ConstantHolder.getInstance().getDownloadGroupId());
			((ReaderShelf) context).refreshWithUpdatedGroup();
		}

		@Override
		public void onUpdateProgress(int progress) {
		}

		@Override
		public void onUpdateProgress(String itemId, int progress) {
		}

		@Override
		public void onFinished(int resultCode, DownloadResult data) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Failures prefer the error text from the voucher; if that is empty, the result code
			// is mapped to a message.
			if (resultCode != DownloadTask.DOWNLOAD_ERROR_OK) {
				String errorInfo = data.errorInfoInVoucher;
				if (errorInfo.length() > 0) {
					ReaderToast.getInstance().show(context, errorInfo, true);
				} else {
					ReaderToast.getInstance().show(
							context,
							getDownloadError(resultCode),
							true);
				}
			}
		}
		
	}
	
	/**
	 * Codes not listed map to an empty string.
	 */
	public String getDownloadError(int errorID) {

		// The raw download result code is first translated into the reading-call code set that the
		// cases below use.
		errorID = FileDownloader.translateResultCode(errorID);
		String result = "";
		switch (errorID) {
		case ResultCodeForReadingCall.ERROR_TASK_DOWNLOAD_CANCELLED:
			result = getString(R.string.error_download_canclled);
			break;
		case ResultCodeForReadingCall.ERROR_TRIGGERFILE_ACCESS_FAILED:
			result = getString(R.string.error_access_triggerfile);
			break;
		case ResultCodeForReadingCall.ERROR_TRIGGERFILE_PARSE_FAILED:
			result = getString(R.string.error_parse_triggerfile);
			break;
		case ResultCodeForReadingCall.ERROR_VOUCHERFILE_CREATE_FAILED:
			result = getString(R.string.error_create_voucherfile);
			break;
		case ResultCodeForReadingCall.ERROR_NETWORK_DOWNLOAD_VOUCHERFILE_FAILED:
			result = getString(R.string.error_download_voucherfile);
			break;
		case ResultCodeForReadingCall.ERROR_NETWORK_DOWNLOAD_CONTENTFILE_FAILED:
			result = getString(R.string.error_download_contentfile);
			break;
		case ResultCodeForReadingCall.ERROR_TRIGGERFILE_NOT_EXISTS:
			result = getString(R.string.error_triggerfile_notexists);
			break;
		case ResultCodeForReadingCall.ERROR_UNDEFINED:
			result = getString(R.string.error_download_triggerfile);
			break;
		case ResultCodeForReadingCall.ERROR_NETWORK:
			result = getString(R.string.error_network);
			break;
		case ResultCodeForReadingCall.ERROR_NETWORK_WAIT_OVERTIME:
			result = getString(R.string.error_network_timeout);
			break;
		default:
			break;
		}
		return result;
	}
	
	private String getString(int resID) {
		return context.getString(resID);
	}
	
}
