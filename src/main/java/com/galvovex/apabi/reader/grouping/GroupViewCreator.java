/*
 * Static helpers that build, wire, switch and close the shelf body views. create chooses a list or
 * grid view, attaches the shelf and the group and page buttons, and adds the foot layout for the
 * list style only. It then registers the view with ReaderDataEntry, while the recent-readings view
 * gets only the shelf.
 */
package com.galvovex.apabi.reader.grouping;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.readershelf.DataOperator;
import com.galvovex.apabi.reader.readershelf.ReaderShelf;

public class GroupViewCreator {
    public static ShelfBodyView create(final boolean isListWay, final ReaderShelf readerShelf,
            final ReaderDataEntry readerDataEntry, final Button bookNextView, final Button bookPreView,
            final TextView groupBtn, final RelativeLayout footLayout) {
        // create grouping view
        ShelfBodyView groupView;
        if (isListWay) {
            groupView = new ListStyleView();
        } else {
            groupView = new GridStyleView();
        }

        // set related views
        groupView.setGroupButton(groupBtn);
        groupView.setReaderShelf(readerShelf);
        groupView.setBookNextViewBtn(bookNextView);
        groupView.setBookPreViewBtn(bookPreView);
        if (isListWay) {
            groupView.setFootLayout(footLayout);
        }
        // reader data entry to contain the created shelf body view
        readerDataEntry.setShelfBodyView(groupView);

        return groupView;
    }

    public static ShelfBodyView createRecentReadingsView(final ReaderShelf readerShelf) {
        RecentFilesView ret = new RecentFilesView();
        ret.setReaderShelf(readerShelf);
        return ret;
    }

    /**
     * Null is ignored, so this can be called on a view that was never created.
     */
    public static void destroy(final ShelfBodyView groupView) {
        if (groupView == null) {
            return;
        }

        groupView.closeView();
    }

    public static void linkDataOperatorToView(final ShelfBodyView groupView, final DataOperator dataOperator) {
        groupView.initialize(dataOperator);
    }

    /**
     * Returns the same instance it was given, so the call can be chained.
     */
    public static ShelfBodyView setViewMode(final ShelfBodyView groupView, final int viewType) {
        // view type 101 shows the group mode, any other the edit mode
        if (viewType == ReaderShelf.HOMECONTENT_BOOKSHELF_GROUP) {
            groupView.setViewMode(ViewStateDef.ViewMode.GROUP);
        } else {
            groupView.setViewMode(ViewStateDef.ViewMode.EDIT);
        }

        return groupView;
    }
}
