/*
 * Builds a text file's catalog on a background thread while showing a progress dialog. init must
 * be given a context and a receiver before execute, and the file path is the first execute
 * argument. doInBackground detects the file's charset, sets up the recognizer and feeds it chunks
 * of about a hundredth of the file, publishing progress before each, then records an error code.
 * onPostExecute closes the dialog and passes that code and the catalog to the receiver.
 */
package com.galvovex.apabi.reader.view.txt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.galvovex.apabi.domain.doc.txt.TxtCatalog;
import com.galvovex.apabi.domain.doc.txt.TxtCatalogElement;
import com.galvovex.apabi.domain.doc.txt.catalogcore.TxtCatalogRecognizer;
import com.galvovex.apabi.domain.doc.txt.catalogcore.TxtCatalogRecognizerCreator;
import com.galvovex.apabi.domain.doc.txt.charset.ComplexFileEncodingGetter;
import com.galvovex.apabi.domain.doc.txt.charset.FileEncodingGetter;
import com.galvovex.apabi.reader.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

class TxtCatalogGenerationTask extends AsyncTask<String, Long, TxtCatalog> {

	private static final String TAG = "CatalogGenerationTask";
		
	/**
	 * Built in onPreExecute but shown only on the first progress update, once the maximum is
	 * known.
	 */
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * Lets onProgressUpdate set the maximum and show the dialog just once; init resets it.
	 */
	private boolean mMaxProgressSet = false;
	
	/**
	 * Written on the UI thread when the dialog is cancelled and in onCancelled, and read by the
	 * background loop, hence volatile.
	 */
	private volatile boolean mIsRunning = true;

	private Context mContext = null;	
	private ReceiverOfGeneratedTxtCatalog mReceiver = null;
	/**
	 * Starts as OtherErrors and is set to a specific code in doInBackground, then read in
	 * onPostExecute.
	 */
	private int mErrorCode = ReceiverOfGeneratedTxtCatalog.ErrorCode_OtherErrors;
	
	private String mPath = null;
	private TxtCatalogRecognizer mRecognizer = null;
	
	/**
	 * File length, used both as the progress maximum and as the size stored in the catalog.
	 */
	private long mTotalBytesOfFile = 0;

	/**
	 * Returns false and stores nothing when either argument is null; it must run before execute,
	 * since onPreExecute builds the dialog from mContext.
	 */
	public boolean 
	init(Context context, ReceiverOfGeneratedTxtCatalog receiver) {
		
		if (context == null || receiver == null) {
			return false;
		}
		
		mContext = context;
		mReceiver = receiver;
		
		mErrorCode = ReceiverOfGeneratedTxtCatalog.ErrorCode_OtherErrors;
		mMaxProgressSet = false;
		
		return true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		mProgressDialog = new ProgressDialog(mContext);		
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
				// receiver gets no callback for a cancelled run. The flag ends the background loop
				// after its current chunk.
				mIsRunning = false;
				cancel(true);
			}
		});				
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
		mProgressDialog.setMessage(mContext.getText(R.string.
				prompt_create_txt_catalog));	
	}
	
	// error codes: -1 other errors, 0 OK, 1 file not found, 2 IO exception,
	// 3 charset unrecognizable, 5 no catalog found, 6 canceled
	@Override
	protected TxtCatalog doInBackground(String... params) {
		
		mRecognizer = TxtCatalogRecognizerCreator.
				create(); 
		
		TxtCatalogRecognizerCreator.setMatcher(mRecognizer, 2);
		
		long startTime = Calendar.getInstance().getTimeInMillis();
		
		mPath = params[0];
		
		File file = new File(mPath);
		// A missing path and a directory both report FileNotFound.
		if (!file.isFile()) {
			Log.e(TAG, mPath + " is not a file!");
			mErrorCode = ReceiverOfGeneratedTxtCatalog.ErrorCode_FileNotFound;
			return null;
		}		
		
		FileEncodingGetter fileEncodingChecker = new ComplexFileEncodingGetter();
		String charSet = null;
		try {			
			charSet = fileEncodingChecker.getFilecharset(file);
			
			// A failed recognizer initialization is only logged; the loop below still runs and its
			// result decides the code.
			if (!mRecognizer.initialize(mPath, charSet)) {
				Log.e(TAG, "failed to create catalog");				 
			}			
		} catch (IOException e) {
			e.printStackTrace();
			mErrorCode = ReceiverOfGeneratedTxtCatalog.ErrorCode_IOException;
			return null;
		}
		
		mTotalBytesOfFile = file.length();
		// Chunk size is 1% of the file, with a floor of 5000: a 2,000,000 byte file gives 20,000
		// per call, while a 300,000 byte file gives 3,000, which is raised to 5000.
		long recognizeCharsEachTime = 
			mTotalBytesOfFile /
	 		100L;
		if (recognizeCharsEachTime < 5000L) {
			recognizeCharsEachTime = 5000L;
		}
				
		// An empty file ends here with OtherErrors and a null catalog.
		if (mTotalBytesOfFile <= 0) {
			mErrorCode = ReceiverOfGeneratedTxtCatalog.ErrorCode_OtherErrors;
			return null;
		}
		
		// Progress is published before each chunk, so the first pass shows the dialog at the
		// starting count. The loop ends on cancel, on a false return from recognize, or once the
		// recognizer reports completion.
		while (mIsRunning) {												
				
			long processed = mRecognizer.getApproximateNumOfProcessed();
				
			publishProgress(new Long[]{ new Long(processed) });
					
			if (!mRecognizer.recognize(recognizeCharsEachTime) ||
					mRecognizer.isCompleted()) {
				break;					
			}									
		}
		
		List<TxtCatalogElement> elements = mRecognizer.getResult();
		
		if (mTotalBytesOfFile <= 0) {
			Log.w(TAG, "char size is 0 from recognizer.");
			mErrorCode = ReceiverOfGeneratedTxtCatalog.ErrorCode_OtherErrors;
		} else if (!mIsRunning) {
			return null; // otherwise, on user pressing the BACK key, un-expected 
						 // information will be returned
		} else {
			// A run with no entries reports NoCatalogFound but still returns a catalog holding
			// that empty or null list.
			if (elements == null || elements.isEmpty()) {
				mErrorCode = ReceiverOfGeneratedTxtCatalog.ErrorCode_NoCatalogFound;
			} else {
				mErrorCode = ReceiverOfGeneratedTxtCatalog.ErrorCode_OK;
			}		
		}
		
		// The catalog records the file size and path along with the entries.
		TxtCatalog txtCatalog = new TxtCatalog(mTotalBytesOfFile, mPath);
		txtCatalog.setElements(elements);	        
        long endTime = Calendar.getInstance().getTimeInMillis();
        Log.i(TAG, "totally cost " + Long.toString(endTime - startTime)
        		   + " milis.");
		
		return txtCatalog;
	}

	@Override
	protected void onPostExecute(TxtCatalog catalog) {
		super.onPostExecute(catalog);
		
		mProgressDialog.dismiss();
		
		if (ReceiverOfGeneratedTxtCatalog.ErrorCode_Canceled == mErrorCode) {
			Log.e(TAG, "see this !! onPostExecute called after canceled****************!!");
		}			
		
		switch (mErrorCode) {
		case ReceiverOfGeneratedTxtCatalog.ErrorCode_OK:
			Log.i(TAG, "OK");
			break;
		case ReceiverOfGeneratedTxtCatalog.ErrorCode_NoCatalogFound:
			Log.w(TAG, "ErrorCode_NoCatalogFound");
			break;
		case ReceiverOfGeneratedTxtCatalog.ErrorCode_FileNotFound:
			Log.w(TAG, "ErrorCode_FileNotFound");
			break;
		case ReceiverOfGeneratedTxtCatalog.ErrorCode_IOException:
			Log.e(TAG, "ErrorCode_IOException");
			break;			
		case ReceiverOfGeneratedTxtCatalog.ErrorCode_FileCharsetUnrecognizable:
			Log.e(TAG, "ErrorCode_FileCharsetUnrecognizable");
			break;			
		case ReceiverOfGeneratedTxtCatalog.ErrorCode_OtherErrors:
			Log.w(TAG, "ErrorCode_OtherErrors");
			break;
		case ReceiverOfGeneratedTxtCatalog.ErrorCode_Canceled:
			Log.w(TAG, "ErrorCode_Canceled, seems this function never got called...");
		default:
			break;
		}
		
		// The receiver gets every outcome that reaches here, including null catalogs for
		// FileNotFound, IOException and an empty file.
		mReceiver.postTxtCatalogGeneration(mErrorCode, catalog);		
	}
	
	@Override
	protected void onCancelled() {
		// Clearing the flag here stops the background loop after its current chunk, whatever
		// called cancel.
		mIsRunning = false;
		super.onCancelled();
	}
	
	@Override
	protected void onProgressUpdate(Long... progress) {
		
		if (!mMaxProgressSet) {
			// Maximum and position are both cast to int, so the bar shows the recognizer's
			// processed count against the file length.
			mProgressDialog.setMax((int)mTotalBytesOfFile);
			mProgressDialog.show();
			mMaxProgressSet = true;
		}
		
		long pos = progress[0];
		mProgressDialog.setProgress((int)pos);
	}
}
