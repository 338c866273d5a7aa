package com.galvovex.apabi.reader.file;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @brief   目录浏览列表：首行".."回到上级目录，其后是子目录，再后是监听器同意列出的文件，各按名称排序。
 *          点击目录即打开该目录，点击文件则交给监听器。
 */
public class FilePathBrowser extends ListView
{
    private static final String PARENT_DIR = "..";

    private File mCurDir = null;
    private FileBrowserListener mListener = null;
    private boolean mIsDirSelectable = true;
    private final ArrayList<File> mItems = new ArrayList<File>( );
    private final BrowserAdapter mAdapter = new BrowserAdapter( );

    public FilePathBrowser( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    /**
     * @param curDir          起始目录，不存在时为根目录
     * @param listener        回调接口
     * @param isDirSelectable 为 true 时（对话框有确定按钮，可选目录）打开的目录通过 onDirItemClick 报告
     */
    public void initialize( String curDir, FileBrowserListener listener, boolean isDirSelectable )
    {
        mListener = listener;
        mIsDirSelectable = isDirSelectable;
        setAdapter( mAdapter );
        setOnItemClickListener( new AdapterView.OnItemClickListener( ) {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                File item = mItems.get( position );
                if ( item.isDirectory( ) )
                {
                    openDir( item );
                    if ( mIsDirSelectable )
                    {
                        mListener.onDirItemClick( mCurDir.getAbsolutePath( ) );
                    }
                }
                else
                {
                    mListener.onFileItemClick( item.getAbsolutePath( ) );
                }
            }
        } );
        File dir = curDir == null ? null : new File( curDir );
        openDir( dir != null && dir.isDirectory( ) ? dir : new File( File.separator ) );
    }

    private void openDir( File dir )
    {
        mCurDir = dir;
        mItems.clear( );
        File parent = dir.getParentFile( );
        if ( parent != null )
        {
            mItems.add( parent );
        }
        File[] children = dir.listFiles( );
        if ( children != null )
        {
            Arrays.sort( children );
            for ( File f : children )
            {
                if ( f.isDirectory( ) && !f.isHidden( ) )
                {
                    mItems.add( f );
                }
            }
            for ( File f : children )
            {
                if ( f.isFile( ) && mListener.showFile( f.getAbsolutePath( ) ) )
                {
                    mItems.add( f );
                }
            }
        }
        mAdapter.notifyDataSetChanged( );
        setSelection( 0 );
    }

    private class BrowserAdapter extends BaseAdapter
    {
        @Override
        public int getCount( )
        {
            return mItems.size( );
        }

        @Override
        public Object getItem( int position )
        {
            return mItems.get( position );
        }

        @Override
        public long getItemId( int position )
        {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            TextView row = (TextView) convertView;
            if ( row == null )
            {
                row = new TextView( getContext( ) );
                int pad = (int) ( 8 * getResources( ).getDisplayMetrics( ).density );
                row.setPadding( pad, pad, pad, pad );
                row.setCompoundDrawablePadding( pad );
                row.setTextSize( 18 );
            }
            File item = mItems.get( position );
            boolean isParent = position == 0 && item.equals( mCurDir.getParentFile( ) );
            int icon = item.isDirectory( ) ? R.drawable.file_browser_catalog
                    : mListener.getIconResIdForFile( item.getAbsolutePath( ) );
            row.setText( isParent ? PARENT_DIR : item.getName( ) );
            row.setCompoundDrawablesWithIntrinsicBounds( icon > 0 ? icon : 0, 0, 0, 0 );
            return row;
        }
    }
}
