/*
 * Returns several books in one AsyncTask and shows a progress dialog while it runs. initTask must
 * run first; it supplies the path list, and execute arguments are ignored. Each path is returned
 * through JusCenter in turn. A failure is recorded but does not stop the remaining paths. On
 * completion the dialog is dismissed and the listener receives the list of paths that failed.
 */
package com.galvovex.apabi.reader.readershelf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;

import java.util.ArrayList;

public class ApabiReturnBooksBusiness extends AsyncTask<String, Integer, String>{
	
	private Context 								mContext 	= null;
	private ProgressDialog 							mDialog 	= null;
	private ArrayList<String> 						mFullPaths	= null;
	private ArrayList<String> 						mFailedPaths= new ArrayList<String>();
	private ApabiReturnBooksBusinessListener 		mListener 	= null;
	
	
	
	public void initTask(Context context, ArrayList<String> paths, ApabiReturnBooksBusinessListener listener){
		
		mContext 	= context;
		// A null list becomes empty, so the loop does nothing and the listener gets an empty
		// failure list.
		mFullPaths 	= (paths == null) ? (new ArrayList<String>()) : paths;
		mListener 	= listener;
		
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		mDialog = new ProgressDialog(mContext);
		
		String dlgMessage = null;
		
		dlgMessage = mContext.getString(R.string.return_book_doing);
		
		if(dlgMessage != null){
			mDialog.setMessage(dlgMessage);
		}
		
		mDialog.show();
		
	}

	@Override
	protected String doInBackground(String... params)
	{
		String errorMessage = null;
		
		if(mFullPaths == null){
			return null;
		}
		
		for(String path : mFullPaths){
			errorMessage = returnBook(path);
			
			if(errorMessage != null){
				mFailedPaths.add(path);
			}
		}
		
		if(!mFailedPaths.isEmpty()){
			// Any failure makes the result non-null. When none fail, every per-path result was
			// null, so null is returned.
			errorMessage = "Error";
		}
		
		return errorMessage;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		mDialog.dismiss();
			
		// The result string is not used; the listener learns which returns failed only from
		// mFailedPaths.
		mListener.refreshOnDone(mFailedPaths);
	}
	
	private String returnBook(String fullPath){
		
		if(fullPath == null){
			String returnFail = mContext.getString(R.string.return_book_fial);
			return returnFail;
		}
		
		return JusCenter.returnBook(fullPath, mContext);
	}

}
