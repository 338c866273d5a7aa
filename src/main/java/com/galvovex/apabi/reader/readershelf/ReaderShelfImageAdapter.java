/*
 * Binds each book path in the list to a cover cell in a shelf grid and drives per-book downloads
 * from that cell. getView inflates or reuses a cell whose CoverHolder caches its child views. It
 * then draws the cover, the time-out and security marks, and the download overlay based on the
 * saved download status. Tapping the cell's progress bar starts or pauses a task in the shared
 * download center. A ReaderShelfDownloadReceiver bound to the holder pushes progress and failures
 * back to that cell. Edit mode is a flag that the subclass sets, which turns those taps into
 * selection toggles.
 */
package com.galvovex.apabi.reader.readershelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.doc.DocInfoParser;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.download.CustomDownloadTask;
import com.galvovex.apabi.download.DownloadReceiver;
import com.galvovex.apabi.download.DownloadResult;
import com.galvovex.apabi.download.DownloadTask;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.CoverHolder;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.protocol.calledbyapp.ResultCodeForReadingCall;
import com.galvovex.apabi.reader.view.FileDownloader;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;
import java.util.List;

public class ReaderShelfImageAdapter extends BaseAdapter {

    protected Context mContext = null;

    protected LayoutInflater mInflater = null;

    /**
     * Book file paths, one per grid cell; the position passed to getView indexes this list and
     * mTimeLeft in parallel.
     */
    protected List<String> mItems = null;

    protected BookInfoMgr mBookInfoMgr = null;

    /**
     * When true, the progress bar is made unfocusable and a tap on it toggles selection instead of
     * downloading; the edit-mode subclass sets it.
     */
    protected boolean isEditeMode = false;

    /**
     * Remaining time per position, parallel to mItems; when null, no cell shows the time-out mark.
     */
    protected List<Integer> mTimeLeft = null;

    /**
     * Holder of the cell that getView bound most recently; check() acts on it, so check must run
     * right after that getView call.
     */
    private CoverHolder mHolder = null;

    /**
     * The context must be a ReaderShelf, because it is cast and stored in the static
     * DownloadReceiver.readerShelf; any other context throws ClassCastException.
     */
    public ReaderShelfImageAdapter(Context context, List<String> items,
            BookInfoMgr bookInfoMgr, ArrayList<Integer> timeLeft, ArrayList<Boolean> identifierable) 
    {
        mContext = context;
        DownloadReceiver.readerShelf = (ReaderShelf)context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.mItems = items == null ? new ArrayList<String>() : items;
        mInflater = LayoutInflater.from(mContext);
        this.mBookInfoMgr = bookInfoMgr;
        // Without a supplied manager, a new BookInfoMgr is built from the same context.
        if (this.mBookInfoMgr == null) {
            this.mBookInfoMgr = new BookInfoMgr(context);
        }
        mTimeLeft = timeLeft;
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return -1;
    }

    /**
     * 获取对应的path
     * 
     * @param pos
     * @return
     */
    protected String getFilePath(int pos) {
        return mItems.get(pos);
    }

    /**
     * Does nothing here; the edit-mode subclass overrides it to flip a book's selection, and
     * DownloadListener calls it while in edit mode.
     */
    public void reverseSelectedState(String path) {
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CoverHolder holder = null;

        // A new cell is inflated and its child views are looked up once, then cached in the view's
        // tag; recycled cells take that holder back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_shelf_bookcover,
                    null);
            holder = new CoverHolder();
            holder.cover = (ImageView) convertView
                    .findViewById(R.id.reader_book_cover);
            holder.mTimeOutIcon = (ImageView) convertView
                    .findViewById(R.id.reader_shelf_book_time_out_symbol);
            holder.mSecurityIcon = (ImageView) convertView
            		.findViewById(R.id.book_security_lock);
            holder.mSelectorIcon = (ImageView) convertView
                    .findViewById(R.id.reader_shelf_book_selector_btn);
            holder.coverShadow = convertView
                    .findViewById(R.id.reader_home_download_container);
            holder.progressBar = (CProgressBar) convertView
                    .findViewById(R.id.reader_home_download_stop);
            holder.upperLayer = (TextView) convertView
                    .findViewById(R.id.reader_home_download_upper_layer);
            convertView.setTag(holder);
        } else {
            holder = (CoverHolder) convertView.getTag();
        }
        
        mHolder = holder;

        // The parent must be a MyGridView, since the cast fails for any other grid.
        MyGridView gridView = (MyGridView) parent;
        if (gridView.isOnMeasure) {
            // while the grid is measuring, return the view without binding data
            return convertView;
        }

        // 获取封面
        prepareBookCover(position, holder);

        // The time-out mark shows only when a time value exists and is negative or equals one of
        // the two JusCenter error codes; e.g. 120 hides it and -1 shows it. mTimeLeft needs an
        // entry for every position.
        if (mTimeLeft != null) {
            Integer timeLeft = mTimeLeft.get(position);
            if (timeLeft != null) {
                if (timeLeft >= 0 && timeLeft != JusCenter.ERROR_REMAINTIME_OUT
                        && timeLeft != JusCenter.ERROR_REMAINTIME_NOVOUCHER) {
                    holder.mTimeOutIcon.setVisibility(View.GONE);

                } else {
                    holder.mTimeOutIcon.setVisibility(View.VISIBLE);
                }
            } else {
                holder.mTimeOutIcon.setVisibility(View.GONE);
            }
        } else {
            holder.mTimeOutIcon.setVisibility(View.GONE);
        }

        // Info is looked up by path in the adapter's manager; with no info the status stays 0, so
        // there is no overlay, no click handler and no receiver.
        FileInfo bookInfo = mBookInfoMgr.getBookInfo(mItems.get(position));
		int downloadStatus = 0;
		
		if (null != bookInfo) {
			if (bookInfo.isSecurity()) {
				holder.mSecurityIcon.setVisibility(View.VISIBLE);
			} else {
				holder.mSecurityIcon.setVisibility(View.GONE);
			}			
			
			downloadStatus = getBookState(bookInfo.getMetaId(), bookInfo.getFilePath());
		} else {
			downloadStatus = 0;
		}
		// Any positive status shows the overlay. The doing state shows the stop button, and every
		// other positive state shows the download button. The bar shows the progress saved in the
		// book info.
		if (downloadStatus > 0) {
			holder.coverShadow.setVisibility(View.VISIBLE);
			if (downloadStatus == DownloadTask.DOWNLOAD_STATUS_DOING) {
				holder.upperLayer.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.readershelf_button_stop));
			} else {
				holder.upperLayer.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.readershelf_button_download));
			}
			holder.progressBar.setProgress(bookInfo.getDownloadProgress());
		} else {
			holder.coverShadow.setVisibility(View.GONE);			
		}
		
		if (isEditeMode) {
			holder.progressBar.setFocusable(false);
		} else {
			holder.progressBar.setFocusable(true);
		}

		// Without book info there is no meta id, so the listener and receiver steps below are
		// skipped.
		if (bookInfo == null) {
			return convertView;
		}
		// The meta id stored on the holder lets receivers ignore progress for books that this
		// recycled cell no longer shows.
		holder.holderID = bookInfo.getMetaId();
		// A running task for this book is pointed at this holder, so its progress reaches the cell
		// that now shows the book.
		holder.progressBar.setOnClickListener(new DownloadListener(bookInfo, holder));
		updateReceiver(bookInfo.getMetaId(), holder); // 设置Receiver

		return convertView;
    }

    /**
     * 设置封面，没有封面时使用默认封面
     * 
     * @param position
     * @param holder
     */
    protected void prepareBookCover(int position, CoverHolder holder) {
        FileInfo bookInfo = mBookInfoMgr.getBookInfo(mItems.get(position));
        if (bookInfo != null) {
            if (bookInfo.getCoverBmp() != null) {
                holder.cover.setImageBitmap(bookInfo.getCoverBmp());
            } else {
                String path = mItems.get(position);
                if (path != null) {
                    String fileName = FileUtil.getFileName(path);
                    String extName = FileUtil.getFileExt(path);
                    extName = extName.toUpperCase();
                    if (bookInfo != null && bookInfo.getTitle() != null && bookInfo.getTitle().length() > 0) {
                        fileName = bookInfo.getTitle();
                    }
                    Bitmap bmp = DocInfoParser.createDefaultBitmap(
                            fileName, extName);
                    if (bmp != null) {
                        holder.cover.setImageBitmap(bmp);
                    } else {
                        holder.cover.setImageResource(R.drawable.cebx_default_cover);
                    }
                } else {
                    holder.cover.setImageResource(R.drawable.cebx_default_cover);
                }
            }
        } else {
            holder.cover.setImageResource(R.drawable.cebx_default_cover);
        }
    }

    /**
     * Shows or hides the selection mark on the holder that getView bound last; does nothing before
     * any cell has been bound.
     */
    protected void check(boolean icon) {
    	if (null == mHolder || null == mHolder.mSelectorIcon) {
    		return;
    	}

        mHolder.mSelectorIcon.setVisibility((icon ? View.VISIBLE : View.GONE));
    }

    /**
     * Replaces one entry and redraws, so it needs a non-null list that has that position;
     * setmTimeLeft below swaps the whole list without redrawing.
     */
    public void setTimeLeft(int position, int timeLeft) {
        mTimeLeft.set(position, timeLeft);
        notifyDataSetChanged();
    }

    public void setmTimeLeft(List<Integer> leftTime) {
        mTimeLeft = leftTime;
    }

    /**
     * 设置监听
     * 
     * @param metaID
     * @param holder
     */
    private void updateReceiver(String metaID, CoverHolder holder) {
        // Only books that have a task in the shared download center get a receiver; it is handed
        // to that task via setReceiver and tied to this holder.
        CustomDownloadTask downloadTask = (CustomDownloadTask) ReaderDataEntry.getInstance()
                .getDownloadCenter().getDownloadTask(metaID);
        if (downloadTask == null) {
            return;
        }
        DownloadReceiver mReciever = new ReaderShelfDownloadReceiver(holder);
        downloadTask.setReceiver(mReciever);
    }

    /**
     * Routes one download task's callbacks to a single cover cell.
     */
    private class ReaderShelfDownloadReceiver extends DownloadReceiver {

        private CoverHolder holder = null;

        public ReaderShelfDownloadReceiver(CoverHolder holder) {
            super();
            this.holder = holder;
        }

        /**
         * Progress is applied only while the holder still shows the book with this meta id,
         * compared case-insensitively, because cells are recycled while tasks keep running.
         */
        public void onUpdateProgress(String mateId, int result) {
            ReaderLog.e("Progress", "holder.holderID:"+ holder.holderID + "  mateId:"+mateId);
            if (!holder.holderID.equalsIgnoreCase(mateId)) {
                return;
            }
            holder.progressBar.setProgress(result);
            return;
        }
        
        /**
         * Progress reported without a meta id is ignored.
         */
        @Override
        public void onUpdateProgress(int result) {
        }
        
        /**
         * The overlay is hidden on every finish. Results other than OK and cancelled show a toast,
         * using the voucher error text when it is non-empty and otherwise the message from
         * getDownloadError. For such results, data and its voucher text must be non-null.
         */
        public void onFinished(final int resultCode, final DownloadResult data) {
            holder.coverShadow.setVisibility(View.GONE);
            if (resultCode != DownloadTask.DOWNLOAD_ERROR_OK
                    && resultCode != DownloadTask.ERROR_CANCELLED) {
                String voucherError = data.errorInfoInVoucher;
                if (voucherError.length() > 0) {
                    ReaderToast.getInstance().show(mContext, voucherError,
                            true);
                } else {
                    ReaderToast.getInstance().show(mContext,
                            getDownloadError(resultCode), true);
                }
            }
        }

    }

    /**
     * Click handler on one book's progress bar: in edit mode it toggles selection, otherwise it
     * starts or pauses the download.
     */
    private class DownloadListener implements android.view.View.OnClickListener {
        private FileInfo bookInfo = null;

        private CoverHolder holder = null;

        public DownloadListener(FileInfo bookInfo, CoverHolder holder) {
            super();
            this.bookInfo = bookInfo;
            this.holder = holder;
        }

        public void onClick(View v) {
            if (isEditeMode) {
                reverseSelectedState(bookInfo.getFilePath());
                return;
            }
            // Looks up an existing task by the book's identifier field; whether one exists decides
            // between pause and start.
            CustomDownloadTask downloadTask = (CustomDownloadTask) ReaderDataEntry.getInstance()
                    .getDownloadCenter().getDownloadTask(bookInfo.identifier);

            if (downloadTask == null) {// 如果该Task不存在，则创建该Task
                // The doing state is saved before the task starts, so getView shows the stop
                // button from then on.
                DataBase.getInstance().saveDownloadStatus(bookInfo.filePath, DownloadTask.DOWNLOAD_STATUS_DOING);// 保存状态
                holder.upperLayer.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.readershelf_button_stop));
                downloadTask = new CustomDownloadTask();
                downloadTask.setMetaId(bookInfo.getMetaId());
                // The receiver and execution follow only when the download center accepts the
                // task; otherwise the saved doing status stays, and getBookState reports it as
                // paused because no task exists.
                if (ReaderDataEntry.getInstance().getDownloadCenter()
                        .addDownloadTask(downloadTask)) {
                    holder.progressBar.setProgress(bookInfo
                            .getDownloadProgress());
                    DownloadReceiver downloadReceiver = new ReaderShelfDownloadReceiver(
                            holder);
                    downloadTask.init(downloadReceiver, mContext);
                    downloadTask.execute();
                    // Repeats the receiver lookup by meta id, so the task gets another receiver
                    // tied to the same holder.
                    updateReceiver(bookInfo.getMetaId(), holder);
                }
            } else {// 如果该Task存在，设置为停止状态
                DataBase.getInstance().saveDownloadStatus(bookInfo.filePath, DownloadTask.DOWNLOAD_STATUS_PAUSE);// 保存状态
                holder.upperLayer.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.readershelf_button_download));
                // Pausing only sets the stop flag on the running task; the saved paused state is
                // what getView shows afterwards.
                downloadTask.setStop(true);
            }
        }

    }

    /**
     * Reads the saved status by file path but looks the task up by meta id; for example, a book
     * left in the doing state after its task is gone shows the download button.
     */
    private int getBookState(String metaID, String filePath) {
        int status = DataBase.getInstance().getDownloadStatus(filePath);
        // 状态为下载中但没有对应的下载任务时，按已停止处理
        if (status == DownloadTask.DOWNLOAD_STATUS_DOING) {
            DownloadTask task = ReaderDataEntry.getInstance().getDownloadCenter().getDownloadTask(metaID);
            if (task == null) {
                status = DownloadTask.DOWNLOAD_STATUS_PAUSE;
            }
        }
        return status;
    }
    
    /**
     * Translates the task result code with FileDownloader.translateResultCode and maps it to a
     * localized message; a code with no case here yields an empty string.
     */
    public String getDownloadError(int resultCode) {
        String ret = "";

        int errorCode = FileDownloader.translateResultCode(resultCode);
        switch (errorCode) {
        case ResultCodeForReadingCall.ERROR_TASK_DOWNLOAD_CANCELLED:
            ret = mContext.getString(R.string.error_download_canclled);
            break;
        case ResultCodeForReadingCall.ERROR_NETWORK_DOWNLOAD_CONTENTFILE_FAILED:
            ret = mContext.getString(R.string.error_download_contentfile);
            break;
        case ResultCodeForReadingCall.ERROR_NETWORK:
            ret = mContext.getString(R.string.error_network);
            break;
        case ResultCodeForReadingCall.ERROR_NETWORK_WAIT_OVERTIME:
            ret = mContext.getString(R.string.error_network_timeout);
            break;
        case ResultCodeForReadingCall.ERROR_UNDEFINED:
            ret = mContext.getString(R.string.error_download_triggerfile);
            break;
        case ResultCodeForReadingCall.ERROR_NETWORK_DOWNLOAD_VOUCHERFILE_FAILED:
            ret = mContext.getString(R.string.error_download_voucherfile);
            break;
        case ResultCodeForReadingCall.ERROR_TRIGGERFILE_NOT_EXISTS:
            ret = mContext.getString(R.string.error_triggerfile_notexists);
            break;
        case ResultCodeForReadingCall.ERROR_TRIGGERFILE_ACCESS_FAILED:
            ret = mContext.getString(R.string.error_access_triggerfile);
            break;
        case ResultCodeForReadingCall.ERROR_TRIGGERFILE_PARSE_FAILED:
            ret = mContext.getString(R.string.error_parse_triggerfile);
            break;
        case ResultCodeForReadingCall.ERROR_VOUCHERFILE_CREATE_FAILED:
            ret = mContext.getString(R.string.error_create_voucherfile);
            break;
        }

        return ret;
    }
}
