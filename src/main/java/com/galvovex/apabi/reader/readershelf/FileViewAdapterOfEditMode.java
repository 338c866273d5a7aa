/*
 * List adapter for the shelf's edit mode. Tapping a book flips its selected state in the shared
 * book-info manager and redraws the list, and each row's check icon mirrors that state.
 */
package com.galvovex.apabi.reader.readershelf;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;

import java.util.ArrayList;
import java.util.List;

public class FileViewAdapterOfEditMode extends ShowListViewAdapter {
	private static final String tag = "FileViewAdapterOfEditMode";
	
	public FileViewAdapterOfEditMode(Context context, List<String> bookPaths, BookInfoMgr bookInfoMgr, List<Integer> timeLeftList, ArrayList<Boolean> isIDs) {
		super(context, bookPaths, bookInfoMgr, timeLeftList, isIDs);
		isEditeMode = true;
	}

	@Override
	public List<String> getSelected() {
		Log.e(tag, "not implemented");
		return null;
	}
	
	@Override
	public void onFileClicked(String file) 
	{
		// The selection is stored on the FileInfo held by ReaderDataEntry's manager, not in the
		// adapter.
		getBookInfo(file).reverseSelectedState();
		this.notifyDataSetChanged();
	}	
	
	@Override
	public void clearSelected() {
		Log.e(tag, "not implemented");
	}

	private boolean isSelected(int position)
	{
		String file = (String) getItem(position);
		FileInfo bookInfo = getBookInfo(file);
		return bookInfo.isSelected();
	}
	
	private FileInfo getBookInfo(String file)
	{
		// Looked up with group id -1L. A null result is only logged, so the book info must exist
		// before getView runs.
		FileInfo ret = ReaderDataEntry.getInstance().getBookInfoMgr().getBookInfo(file, -1L);
		if (ret == null)
		{
			Log.e(tag, file 
					+ "book info not found , must ensure book info existed before getView called.");
		}
		return ret;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The base row view is built first, then checkIcon sets the icon from this position's
		// selected state.
		View ret = super.getView(position, convertView, parent);
		super.checkIcon(isSelected(position));
		return ret;
	}
}
