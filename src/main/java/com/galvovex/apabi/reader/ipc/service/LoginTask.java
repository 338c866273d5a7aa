/*
 * Logs on in the background through CallerService's IPC data manager with the credentials stored
 * by initTask, then reports success or failure to the CallerStateUpdater on the UI thread.
 * initTask and setCallerStateUpdater must be called before execute; the values passed to execute
 * are ignored.
 */
package com.galvovex.apabi.reader.ipc.service;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.apabi.reader.ipc.IPCShopInterfaceImpl;

public class LoginTask extends AsyncTask<String, Void, Integer> {
    public static final String APABI_DEFAULT_BASE_URL = "https://www.apabi.com/";
    
    private IPCShopInterfaceImpl.CallerStateUpdater callerStateUpdater = null;
    private String baseUrl;
    private String orgnization;
    private String user;
    private String pwd;
    private boolean retry;
    
    public void initTask(Context context, String baseUrl, String orgnization, String user, String pwd, boolean retry)
    {
        this.baseUrl = baseUrl;
        this.orgnization = orgnization;
        this.user = user;
        this.pwd = pwd;
        this.retry = retry;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // A true logOn becomes 0 and anything else -1; onPostExecute maps 0 back to true.
        if (CallerService.getIpcDataMgr().logOn(baseUrl, orgnization, user, pwd, retry))
            return 0;
        else
            return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        
        callerStateUpdater.loginResult(result==0);
    }

	public void setCallerStateUpdater(IPCShopInterfaceImpl.CallerStateUpdater callerStateUpdater) {
		this.callerStateUpdater = callerStateUpdater;
	}
}
