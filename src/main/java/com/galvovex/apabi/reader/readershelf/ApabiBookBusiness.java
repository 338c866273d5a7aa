/*
 * Runs one loan action on a book (return, renew or reborrow) as an AsyncTask and shows a progress
 * dialog while the work runs. initTask must be called before execute, because onPreExecute and
 * onPostExecute use the context, the type and the listener it sets. execute takes the book path,
 * then an optional position, then the reborrow base URL, organization, user and password. The
 * helpers return null for success and a message string for failure. onPostExecute turns that
 * result into a toast and a listener callback. After a successful reborrow it also stores the
 * library record.
 */
package com.galvovex.apabi.reader.readershelf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.apabi.domain.doc.info.FileLibInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.umeng.common.Log;

public class ApabiBookBusiness extends AsyncTask<String, Integer, String>{
	
	/**
	 * With any other type value the dialog has no message and doInBackground returns null, so the
	 * task counts as a success without a toast.
	 */
	public static final int TYPE_RETURN		= 1;
	public static final int TYPE_RENEW		= 2;
	public static final int TYPE_REBORROW	= 3;
	
	private Context 						mContext 	= null;
	private int 							mType		= 0;
	private ProgressDialog 					mDialog 	= null;
	private ApabiBookBusinessPostListener 	mListener 	= null;
	
	private String mFullPath 			= null;
	private int	   mBookPos				= 0;
	
	private String baseUrl 				= null;
	private String strOrganization		= null;
	private String strUser 				= null;
	private String strPw 				= null;
	
	/**
	 * The listener must not be null, since onPostExecute calls it on both branches without
	 * checking.
	 */
	public void initTask(Context context, int type, ApabiBookBusinessPostListener listener){
		
		mContext 	= context;
		mType 		= type;
		mListener 	= listener;
		
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		mDialog = new ProgressDialog(mContext);
		
		String dlgMessage = null;
		
		switch(mType){
		case TYPE_RETURN:
			dlgMessage = mContext.getString(R.string.return_book_doing);
			break;
		case TYPE_RENEW:
			dlgMessage = mContext.getString(R.string.renew_book_doing);
			break;
		case TYPE_REBORROW:
			dlgMessage = mContext.getString(R.string.reborrow_book_doing);
			break;
		}
		
		if(dlgMessage != null){
			mDialog.setMessage(dlgMessage);
		}
		
		mDialog.show();
		
	}

	@Override
	protected String doInBackground(String... params)
	{
		String errorMessage = null;
		
		int count = params.length;
		
		// execute needs at least one argument, because params[0] is read without a length check.
		mFullPath = params[0];
		mBookPos = 0;
		
		if(count > 1){
			// The text must be numeric or Integer.valueOf throws. A negative position makes
			// returnBook fail before JusCenter is called.
			mBookPos = Integer.valueOf(params[1]);
		}
		
		switch(mType){
		case TYPE_RETURN:
			errorMessage = returnBook(mFullPath, mBookPos);
			break;
		case TYPE_RENEW:
			errorMessage = renewBook(mFullPath);
			break;
		case TYPE_REBORROW:
			// With fewer than six arguments the credentials stay null, so reBorrowBook returns the
			// reborrow failure message.
			if (count >= 6){
				baseUrl = params[2];
				strOrganization = params[3];
				strUser = params[4];
				strPw = params[5];
			}
			
			errorMessage = reBorrowBook(mFullPath, baseUrl, strOrganization, strUser, strPw);
			break;
		}
		
		return errorMessage;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		// The dialog was created in onPreExecute, which always runs before this method.
		mDialog.dismiss();
		
		// A non-null result is the user-facing error text itself, so it is shown directly.
		if(result != null){
			ReaderToast.getInstance().show(mContext, result, false);
			mListener.refreshOnFailed(mFullPath, mBookPos);
		}
		else {
			int resId = -1;
			
			switch(mType){
			case TYPE_RETURN:
				resId = R.string.return_book_ok;
				break;
			case TYPE_RENEW:
				resId = R.string.renew_book_ok;
				break;
			case TYPE_REBORROW:
				resId = R.string.reborrow_book_ok;
				
				// Write the library record to the database.
				if(baseUrl == null || baseUrl.length() == 0
						|| strOrganization == null || strOrganization.length() == 0
						|| strUser == null || strUser.length() == 0
						|| strPw == null || strPw.length() == 0
						|| mFullPath == null || mFullPath.length() == 0)
				{
					Log.e("ApabiBookBusiness", "saveFileLibRecord failed, param invalid");
					// Returning here skips both the success toast and refreshOnDone.
					return;
				}
				
				FileLibInfo libRecord = new FileLibInfo();
				// orgName is filled from baseUrl; strOrganization is only passed to the reborrow
				// request.
				libRecord.orgName = baseUrl;
				libRecord.userName = strUser;
				libRecord.password = strPw;
				DataBase.getInstance().saveFileLibRecord(mFullPath, libRecord);
				
				break;
			}
			
			if(resId != -1){
				ReaderToast.getInstance().show(mContext, resId, false);
			}
			
			mListener.refreshOnDone(mFullPath, mBookPos);
		}
	}
	
	/**
	 * On a null path this returns the localized failure text; otherwise it returns whatever
	 * JusCenter reports.
	 */
	private String renewBook(String fullPath){
		
		if(fullPath == null){
			String renewFail = mContext.getString(R.string.renew_book_fail);
			return renewFail;
		}
		
		return JusCenter.renewBook(fullPath, mContext);
	}
	
	private String returnBook(String fullPath, int pos){
		
		if(fullPath == null || pos < 0){
			String returnFail = mContext.getString(R.string.return_book_fial);
			return returnFail;
		}
		
		return JusCenter.returnBook(fullPath, mContext);
	}
	
	/**
	 * baseUrl is not checked here and is passed through to JusCenter as it is.
	 */
	private String reBorrowBook(String fullPath, String baseUrl, String strOrganization, String strUser, String strPw){
		
		if(fullPath == null
				|| strOrganization == null
				|| strUser == null
				|| strPw == null)
		{
			String reBorrowFail = mContext.getString(R.string.reborrow_book_fail);
			return reBorrowFail;
		}
		
		return JusCenter.reBorrowBook(fullPath, baseUrl, strOrganization, strUser, strPw, mContext);
	}

}
