/*
 * Builds and at once shows a full-screen AlertDialog where the user picks a directory, or a file
 * when an extension list is given, and reports the choice to an OnFilePathBrowserListener. Every
 * constructor goes through init, which stores the settings, turns the extension list into an
 * extension-to-icon map and then calls onSelStorePath to inflate the layout, wire up a
 * FilePathBrowser and show the dialog. Browser clicks and the path text box both write
 * mFileStorePath. The OK button and the Enter key both pass through onOk, which re-reads the text
 * box and checks that the path exists before the listener is told. The button count decides the
 * flow: zero or less means no buttons, so a file tap confirms at once; one adds OK; two or more
 * add OK and Cancel.
 */
package com.galvovex.apabi.reader.file;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FilePathBrowserDlg
{
    /**
     * Receives onOkListener and onCancelListener calls. It may stay null, and every call site
     * checks for that first.
     */
    private OnFilePathBrowserListener mOnFilePathBrowserDlgListener = null;
    private EditText mPathEditText;
    /**
     * Latest chosen path. It is seeded from mCurDirectory when the dialog is built, then
     * overwritten by browser clicks and by onOk from the text box.
     */
    private String   mFileStorePath = "";                               ///< 文件路径
    private Context    mContext    = null;
    private AlertDialog mFileStoreDlg  = null;
    private String mStrTitle        = "";
    /**
     * Zero or less gives no buttons and file taps confirm directly; 1 gives OK only; 2 or more
     * give OK and Cancel.
     */
    private int    mBtnCount            = 2;                                  ///< 按钮数量
    private String mCurDirectory = "";
    /**
     * True only when a non-empty extension list was passed, so the directory-only constructors
     * never list or select files.
     */
    private boolean mIsEnableFile         = false;                        ///< 是否扫描具体文件
    /**
     * Maps each extension to its icon resource id. It is null when no extensions were given, which
     * containsExtension and getIconForExtension treat as nothing matching.
     */
    private HashMap<String, Integer> mFileExtention = null;
    
    public FilePathBrowserDlg( Context context, String strTitle, int nBtnCount, String curDirectory ) {
        init( context, strTitle, nBtnCount, null, curDirectory, null );
    }
    
    public FilePathBrowserDlg( Context context, String strTitle, int nBtnCount, String curDirectory,
            OnFilePathBrowserListener listener ) {
        init( context, strTitle, nBtnCount, null, curDirectory, listener );
    }

    /**
     * Wraps the single extension in a one-element list so it takes the same route as the list
     * constructors.
     */
    public FilePathBrowserDlg( Context context, String strTitle, int nBtnCount, String scanfExtention, String curDirectory, OnFilePathBrowserListener listener ) {
        ArrayList<ExtensionShowingPair> extensionIconPair = new ArrayList<ExtensionShowingPair>( );
        extensionIconPair.add( new ExtensionShowingPair( scanfExtention ) );
        init( context, strTitle, nBtnCount, extensionIconPair, curDirectory, listener);
    }
    
    public FilePathBrowserDlg(Context context, String strTitle, int nBtnCount, ArrayList<ExtensionShowingPair> extenstions, String curDirectory) {
        init(context, strTitle, nBtnCount, extenstions, curDirectory, null);
    }

    public FilePathBrowserDlg( Context context, String strTitle, int nBtnCount, ArrayList<ExtensionShowingPair> scanfExtentions , String curDirectory, OnFilePathBrowserListener listener ) {
        init( context, strTitle, nBtnCount, scanfExtentions, curDirectory, listener );
    }

    /**
     * Construction has a side effect: the dialog is created and shown before the constructor
     * returns, so a listener set later through setOnFilePathBrowserListener only sees actions
     * taken after that call.
     */
    private void init(Context context, String strTitle, int nBtnCount, ArrayList<ExtensionShowingPair> scanfExtentions , String curDirectory, OnFilePathBrowserListener listener) {
        mContext = context;
        if ( mStrTitle != null )
        {
            mStrTitle = strTitle;
        }
        mBtnCount       = nBtnCount;
        // Only a non-empty list turns on file selection; an empty list behaves like null.
        mIsEnableFile   = (scanfExtentions != null && !scanfExtentions.isEmpty());
        mCurDirectory = curDirectory;

        mFileExtention = convertToMap(scanfExtentions);
        mOnFilePathBrowserDlgListener = listener;  ///< 注册Listener接口
        // Must follow the assignments above, because onSelStorePath reads the title, button count,
        // directory, extension map and listener.
        onSelStorePath();
    }
    
    /**
     * @brief    选择存储路径
     */
    public void onSelStorePath()
    {
        RelativeLayout FileStorePathLayout;

        // A new dialog is built on every call, replacing the reference previously held in
        // mFileStoreDlg.
        mFileStoreDlg = new AlertDialog.Builder(mContext)
                .create();
        
        
        
        // A null or empty title leaves the dialog without title text.
        if ( mStrTitle != null && mStrTitle.length() != 0 ) mFileStoreDlg.setTitle(mStrTitle);
        
        LayoutInflater factory = mFileStoreDlg.getLayoutInflater();
        FileStorePathLayout = (RelativeLayout) factory.inflate(
                R.layout.reader_settings_store_path, null);
        mFileStoreDlg.setView(FileStorePathLayout);
        // FLAG_FULLSCREEN hides the status bar while the dialog's window is showing.
        mFileStoreDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mPathEditText = (EditText)FileStorePathLayout.findViewById(R.id.reader_setting_file_store_path);
        // Lets the Enter key in the text box confirm the typed path; see mOnKeyListener.
        mPathEditText.setOnKeyListener( mOnKeyListener );
        mPathEditText.setText(mCurDirectory);
        // Seeds the result with the starting directory, so pressing OK without any click returns
        // it.
        mFileStorePath = mCurDirectory;
        FilePathBrowser fileBrowserLayout = (FilePathBrowser)FileStorePathLayout.findViewById( R.id.reader_settings_browse_file_path );
        fileBrowserLayout.setVerticalScrollBarEnabled(false);
        // The listener below is how the browser reports taps and asks which files to list and with
        // which icon. The last argument is true when at least one button is configured.
        fileBrowserLayout.initialize(mCurDirectory,
                new FileBrowserListener() {
                    @Override
                    public void onDirItemClick( String curDir )
                    {
                        mPathEditText.setText( curDir );
                        mFileStorePath = curDir;
                    }

                    @Override
                    public void onFileItemClick( String path )
                    {
                        // When file scanning is off, file taps are ignored entirely.
                        if ( FilePathBrowserDlg.this.mIsEnableFile )
                        {
                            mPathEditText.setText( path );
                            mFileStorePath = path;

                            // With no buttons there is no OK to press, so a file tap confirms at
                            // once. For example, with mBtnCount 0 a tap on a listed file puts its
                            // path in the text box, calls onOkListener with that path and closes
                            // the dialog. This branch does not go through onOk, so no existence
                            // check runs.
                            if ( mBtnCount < 1 )
                            {
                                if ( mOnFilePathBrowserDlgListener != null )
                                {
                                    mOnFilePathBrowserDlgListener.onOkListener( mFileStorePath );
                                }
                                dismissDlg();
                            }
                        }
                    }

                    @Override
                    public boolean showFile( String absolutePath )
                    {
                        // A file is listed only when file scanning is on and its extension, as
                        // FileUtil.getFileExt returns it, is a key in the extension map.
                        boolean result = FilePathBrowserDlg.this.mIsEnableFile && absolutePath != null
                                && containsExtension(FileUtil.getFileExt(absolutePath));
                        return result;
                    }

                    @Override
                    public int getIconResIdForFile( String path )
                    {
                        // Yields -1 for an extension that is not in the map.
                        return getIconForExtension( FileUtil.getFileExt( path ) );
                    }
                }, mBtnCount > 0 );

        // Buttons are attached before show() below; a count of 1 gets OK only.
        if ( mBtnCount == 1 )
        {
            setButton1();
        }

        if ( mBtnCount > 1 )
        {
            setButton1();
            setButton2();
        }
        
        mFileStoreDlg.show();
    }
    
    /**
     * @brief   设置回调接口的侦听器
     * @param listener   OnFilePathBrowserListener 接口
     */
    public void setOnFilePathBrowserListener(OnFilePathBrowserListener listener)
    {
        mOnFilePathBrowserDlgListener = listener;
    }
    
    /**
     * @brief   获取当前file路径
     * @return   返回String 类型的路径
     */
    public String getCurFilePath()
    {
        // Never returns null; a null path is reported as an empty string.
        if ( mFileStorePath != null ){
            return mFileStorePath;
        }
        
        return "";
    }
    
    /**
     * @brief   路径输入框按键侦听类
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() 
    {
        // Acts on Enter key-down only, so the matching key-up is not handled a second time.
        // Returning true consumes the event. When onOk succeeds but no listener is registered,
        // control falls through and returns false. On success the dialog is not dismissed here.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            
            if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                if ( onOk() == false )
                {
                    return true;
                }

                if ( mOnFilePathBrowserDlgListener != null )
                {
                    mOnFilePathBrowserDlgListener.onOkListener( mFileStorePath );
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * @brief   关闭对话框
     */
    public void dismissDlg()
    {
        // Closes the dialog most recently built by onSelStorePath.
        mFileStoreDlg.dismiss();
    }
    /**
     * convert extension show list to map (ext to icon id)
     * @param scanfExtention list to be converted. can be null.
     */
    private HashMap<String, Integer> convertToMap( ArrayList<ExtensionShowingPair> scanfExtention ){
        HashMap<String, Integer> ret = null;

        // do nothing if list is null
        if( scanfExtention == null || scanfExtention.isEmpty() ){
            return null;
        }

        // Later pairs with the same extension overwrite earlier ones, so the last icon id wins.
        ret = new HashMap<String, Integer>();
        for( ExtensionShowingPair e : scanfExtention ){
            ret.put( e.extension, e.iconResId );
        }

        return ret;
    }
    /**
     * check system's availability of file with extension "extension".
     * in this context, a extension is showable (we want to show the file to user) means it is available.
     * @param extension check extension.
     * @return work result.
     */
    private boolean containsExtension( String extension ){
        // do nothing if map not ready
        if( mFileExtention == null ){
            return false;
        }

        // Matching is an exact, case-sensitive string lookup on the key.
        return mFileExtention.containsKey( extension );
    }
    /**
     * icon for extension file when extension is available in this context.
     *
     * @return resource id of icon<br/>
     *         -1 is return if extension not found.
     */
    private int getIconForExtension( String extension ){
        // -1 is the not-found value, returned both when no map exists and when the extension has
        // no entry.
        int ret = -1;

        if( mFileExtention == null ){
            return ret;
        }

        Integer icon = mFileExtention.get( extension );
        if( icon != null ){
            ret = icon;
        }

        return ret;
    }

    private void setButton1(){

        // Repeats the caller's check, so calling this with no buttons configured does nothing.
        if ( mBtnCount < 1 ) return;

        // setButton with a text and a click listener sets the dialog's positive button.
        mFileStoreDlg.setButton(mContext.getText(R.string.btn_gotopage_Ok),
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // On failure onOk has already closed the dialog and shown a toast, so the
                    // listener is not told.
                    if ( onOk() == false ) return;

                    if ( mBtnCount >= 1 && mOnFilePathBrowserDlgListener != null){
                        mOnFilePathBrowserDlgListener.onOkListener(mFileStorePath);
                    }
                    dialog.dismiss();
                }

        });
    }

    private void setButton2()
    {
        // Cancel exists only when two or more buttons are configured.
        if ( mBtnCount <= 1 ) return;

        // setButton2 sets the negative button. Cancel reports the current mFileStorePath, which
        // may be a place the user browsed to.
        mFileStoreDlg.setButton2(mContext.getText(R.string.btn_gotopage_Cancle),
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if ( mOnFilePathBrowserDlgListener != null){
                        mOnFilePathBrowserDlgListener.onCancelListener(mFileStorePath);
                    }
                    dialog.dismiss();
                }

        });

    }

    private boolean onOk() {

        // The text box takes precedence over the last clicked item, so a hand-edited path is what
        // gets validated and returned.
        if ( mPathEditText != null && mPathEditText.getText() != null )
        {
            mFileStorePath = mPathEditText.getText().toString();
        }

        // Failure closes the whole dialog instead of letting the user retry; the caller sees false
        // and must not report success.
        if ( mFileStorePath == null || mFileStorePath.length() == 0 )
        {
            mFileStoreDlg.dismiss();
            // 提示错误信息
            Toast.makeText( mContext, R.string.error_null_reader_settings_store_path, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Only existence is checked, so a file path passes as well as a directory.
        File storePath = new File(mFileStorePath);

        // 不存在该路径
        if ( storePath.exists() == false )
        {
            mFileStoreDlg.dismiss();
            Toast.makeText( mContext, R.string.error_no_exist_store_path, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
