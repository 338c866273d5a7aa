/*
 * Shows a shelf's books as a grid. It takes the data from the data operator and pushes it into
 * mReaderShelf, which owns the grid view and its adapter. Data changes follow one order: the
 * operator's data is changed or reloaded first, then updateAdapterData hands the current dataset
 * to the shelf, then the grid is redrawn. Reading-progress updates do nothing here. The path list
 * for the current view puts the recent-file records ahead of the dataset, because they sit at the
 * head of the grid.
 */
package com.galvovex.apabi.reader.grouping;

import android.util.Log;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.readershelf.ReaderShelfImageAdapter;
import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;
import java.util.List;

public class GridStyleView extends ShelfBodyView {
    private final static String tag = "GridWayView";
    @Override
    void checkInstance() {
    }

    @Override
    public List<String> getSelectedFiles() {
        return mDataOperator.getSelectedFiles();
    }

    @Override
    public boolean updateReadingProgress(int openFilePosition, int progress) {
        // do nothing
        return false;
    }

    @Override
    public void updateViewOnDataReady() {
        updateAdapterData();
        // set title
        updateViewTitle();
    }

    /**
     * An empty or null dataset is only logged; it is still handed to the shelf, so the grid shows
     * no books.
     */
    private void updateAdapterData(){
        List<String> dataset = getDataOperator().getCurDataset();
        if( dataset == null || dataset.isEmpty() ){
            Log.w(tag, "no files to show");
        }
        mReaderShelf.setGridViewAdapter( dataset );
    }

    @Override
    public String getPathOfIndex(int pos) {
        return getDataOperator().getBookByPos(pos);
    }

    @Override
    public String getFilePath(AdapterView.AdapterContextMenuInfo info) {
        // The parent's result is replaced by the data operator's lookup at the menu item's
        // position.
        String filePath = super.getFilePath(info);
        filePath = getDataOperator().getBookByPos(info.position);
        return filePath;
    }

    @Override
    public void updateAfterFileDeleted(int position, String path) {
        // The parent runs first. If no dataset is loaded, the database and the data are left
        // untouched.
        super.updateAfterFileDeleted( position, path );
        if( getDataOperator().getCurDataset() == null ){
            return;
        }

        // update database
        ReaderDataEntry.getInstance().updateForPhysicalFileDeleted(path);
        // Reloads after the database change so the dataset no longer lists the deleted path.
        getDataOperator().updateData();
    }

    @Override
    public void deleteSelectedFiles() {
        // UI delete
        getDataOperator().deleteSelectedFiles();
        updateAdapterData();
        mReaderShelf.refreshGridView();
    }

    @Override
    public void openFile(int position) {
        // get file to open
        String filePath = getPathOfIndex(position);
        mReaderShelf.callReaderViewActivity(filePath);
    }

    @Override
    public void setViewMode(ViewStateDef.ViewMode mode) {
        // Only stores the mode; nothing is redrawn here.
        mViewMode = mode;
    }

    @Override
    protected BaseAdapter getAdapter() {
        return mReaderShelf.getGridViewAdapter();
    }

    @Override
    protected void onFileClickedOnEditMode(String path) {
        // Passes the tapped path to the shelf, then redraws so the change in the selection mark
        // appears.
        mReaderShelf.onReverseSelectedFile(path);
        mReaderShelf.refreshGridView();
    }

    @Override
    public void clearSelected() {
        getDataOperator().clearAllSelected();
        refreshView();
    }

    @Override
    protected void refreshView() {
        if( mReaderShelf == null ){
            return;
        }
        mReaderShelf.refreshGridView();
    }

    @Override
    public void refreshViewOnFileInfoReady(String path) {
        // update recent ribbon firstly
        mReaderShelf.refreshRecentViewOnFileInfoReady( path );

        if (getAdapter() == null || getDataOperator() == null) {
            // for debug
            ReaderLog.e(tag, path + " cover extracted but view not updated");
            return;
        }

        List<String> currentShowingList = getDataOperator().getCurDataset();
        if( currentShowingList == null ){
            return;
        }

        // Only paths in the current grid trigger an adapter notification, so covers for other
        // files cause no rebinding.
        if( !currentShowingList.contains( path ) ){
            return;
        }

        // should invoke at UI thread
        // notify reader shelf to update
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void updateViewTitle() {
        //get data display title set
        if( mDataOperator == null ){
            Log.e(tag, "not ready to set title for data operator not created.");
            return;
        }

        String title = mDataOperator.getTitle();
        // only logged, title is still set
        if( title == null || title.length() == 0 ){
            Log.e(tag, "title null or emtpy");
        }

        // A null or empty title is still passed on to the shelf.
        mReaderShelf.setGridViewTitle( title );
    }

    @Override
    List<String> getFilePathsOfCurrentView() {
        if( getDataOperator() == null ){
            Log.e(tag, "IllegalState : mDataOperator is null in getFilePathsOfCurrentView.");
            return null;
        }

        List<String> dataset = getDataOperator().getCurDataset();
        // Works on a copy, so prepending the recents below never changes the operator's dataset.
        List<String> ret = cloneList( dataset );
        // insert recent, because it is positioned on head of grids.
        List<String> recents = createPathList( DataBase.getInstance().getRecentFileRecord() );
        if( recents != null  ){
            recents.addAll(ret);
            ret = recents;
        }
        return ret;
    }

    private List<String> createPathList( List<FileInfo> infoList ){

        // do nothing if param is null
        if( infoList == null ){
            return null;
        }

        List<String> ret = new ArrayList<>();
        for( FileInfo e : infoList ){
            ret.add(e.getFilePath());
        }
        return ret;
    }
    private List<String> cloneList( List<String> list ){
        // Never returns null; a null list yields an empty copy.
        List<String> ret = new ArrayList<>();
        if( list != null ){
            ret.addAll( list );
        }
        return ret;
    }

    @Override
    public void refreshViewTimeLeftChanged(int pos, int timeLeft) {
        // Negative positions are ignored.
        if( pos < 0 ){
            return;
        }
        BaseAdapter adapter = getAdapter();
        if( adapter == null ){
            return;
        }

        ((ReaderShelfImageAdapter)getAdapter()).setTimeLeft( pos, timeLeft );
    }

    @Override
    public boolean updateReadingProgress(int openFilePosition) {
        Log.e(tag, "do nothing here");
        return false;
    }

    @Override
    public void transferSelectedFiles(long destGroupId) {
        // transfer first
        getDataOperator().transferSelectedFiles(destGroupId);
        // clear selected
        getDataOperator().clearAllSelected();
        // Reloads after transferring and clearing so the moved books leave this grid, then rebinds
        // and redraws.
        getDataOperator().updateData();
        // update view
        updateAdapterData();
        refreshView();
    }
}
