/*
 * Fetches the list of reader client apps through IPCUtils on a background thread, then hands it to
 * a ClientsSearchUpdater on the UI thread. doInBackground always returns SUCCESS, so the list is
 * delivered whenever the task completes. setClientsUpdater must therefore be called before the
 * task finishes.
 */
package com.galvovex.apabi.reader.readershelf;

import android.app.Activity;
import android.os.AsyncTask;

import com.galvovex.apabi.reader.ipc.domain.AppInfo;
import com.galvovex.apabi.reader.ipc.domain.IPCUtils;

import java.util.ArrayList;

public class ShopClientsSearchTask extends AsyncTask<Void, Void, Integer> {
	
	public static interface ClientsSearchUpdater {
		public void updateClientsData(ArrayList<AppInfo> appClients);
	}
	
	private final int SUCCESS = 0;
	private Activity context = null;
	private ArrayList<AppInfo> appClients = null;
	private ClientsSearchUpdater clientsUpdater = null;
	
	public ShopClientsSearchTask(Activity context) {
		super();
		this.context = context;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// The result is cast to ArrayList, the type the updater receives.
		appClients = (ArrayList<AppInfo>) IPCUtils.getReaderClients2(context);
		return SUCCESS;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The Integer result is unboxed to compare with SUCCESS.
		if(result != SUCCESS)
			return;
		clientsUpdater.updateClientsData(appClients);
	}
	
	public void setClientsUpdater(ClientsSearchUpdater clientsUpdater) {
		this.clientsUpdater = clientsUpdater;
	}
}
