/*
 * Works like the base shelf adapter, but in edit mode: the constructor raises the base flag, so a
 * tap on a cell flips that book's selection. Each bound cell's selection mark follows the selected
 * state stored in the book info. That state is read from and written to the book info in the
 * global ReaderDataEntry manager, not in the adapter's own manager.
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

/**
 * 编辑模式下的书架Adapter
 */
public class ReaderShelfImageAdapterOfEditMode extends
        ReaderShelfImageAdapter {
	
	private static final String tag = "ReaderShelfImageAdapterOfEditMode";

    public ReaderShelfImageAdapterOfEditMode(Context context, List<String> items,
            BookInfoMgr bookInfoMgr, ArrayList<Integer> timeLeft, ArrayList<Boolean> identifierable) {
        super(context, items, bookInfoMgr, timeLeft, identifierable);
        isEditeMode = true;
    }

    /**
     * check must come after super.getView, because that call sets the holder it marks to this
     * position's cell.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = super.getView(position, convertView, parent);
        check(isSelected(position));
        return ret;
    }

    @Override
    public void reverseSelectedState(String path) {
        // Flips the flag on the shared book info, then redraws every cell so its mark follows.
        getBookInfo(path).reverseSelectedState();
        notifyDataSetChanged();
    }

    private boolean isSelected(int position) {
        String path = getFilePath(position);
        FileInfo info = getBookInfo(path);
        return info.isSelected();
    }

    /**
     * Looks the info up with -1L in the global manager; a missing info is only logged, and callers
     * dereference the result, so it must exist before getView.
     */
    private FileInfo getBookInfo(String path) {
        BookInfoMgr infoMgr = ReaderDataEntry.getInstance().getBookInfoMgr();

        FileInfo info = infoMgr.getBookInfo(path, -1L);
        if (info == null) {
            Log.e(tag, path
                            + "book info not found , must ensure book info existed before getView called.");
        }

        return info;
    }

}
