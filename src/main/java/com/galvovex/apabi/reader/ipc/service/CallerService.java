/*
 * Bound service that serves shop requests to reader clients and pushes results back to them. Each
 * onBind creates a fresh IPCDateMgr in the static field that IPCCfxGetter and IPCDateMgr.logOn
 * read. It then builds the IPCShopInterfaceImpl binder with this service as its state updater and
 * binds back to the client's update service named by the "clientServiceUrl" extra. Connected
 * client update binders are kept per package name, and progress and error callbacks are routed by
 * the package name they carry.
 */
package com.galvovex.apabi.reader.ipc.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.ipc.IPCCallerUpdateInterface;
import com.galvovex.apabi.reader.ipc.IPCShopInterfaceImpl;
import com.galvovex.apabi.util.ReaderLog;

import java.util.HashMap;
import java.util.Map;

public class CallerService extends Service implements
		IPCShopInterfaceImpl.CallerStateUpdater {
	private IPCShopInterfaceImpl callerBinder = null;
	private IPCCallerUpdateInterface callerUpdateBinder = null;

	/**
	 * Keyed by the package name of each connected update service; an entry is dropped on
	 * disconnection, and a second connection from the same package replaces it.
	 */
	private Map<String, IPCCallerUpdateInterface> callerUpdateBinders = new HashMap<String, IPCCallerUpdateInterface>();
	
	/**
	 * Static so that code without a reference to this service can reach the login state; it is
	 * replaced on every onBind and stays null until the first bind.
	 */
	private static IPCDateMgr ipcDataMgr = null;
	
	private CallerUpdateServiceConnection callserConn = new CallerUpdateServiceConnection();
	private Intent connIntent = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		ipcDataMgr = new IPCDateMgr(getApplication());
		
		callerBinder = new IPCShopInterfaceImpl(getApplication());
		callerBinder.setCallerStateUpdater(this);
		String clientServiceUrl = intent.getStringExtra("clientServiceUrl");
		ReaderLog.e("CallerTest", "onBind:"+clientServiceUrl);
		bindCallerService(clientServiceUrl);
		initBaseData(getApplication());
		return callerBinder;
	}

	private void initBaseData(Context context) {
		if (!ReaderDataEntry.isInstanceCreated()) {
			ReaderDataEntry.getInstance().init(context);
		}
	}

	
	@Override
	public void onStart(Intent intent, int startId) {
		ReaderLog.e("CallerTest", "onStart");
		super.onStart(intent, startId);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ReaderLog.e("CallerTest", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onRebind(Intent intent) {
		ReaderLog.e("CallerTest", "onRebind");
		super.onRebind(intent);
	}


	/**
	 * Returning true asks the system to call onRebind when new clients bind after all have
	 * unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	@Override
	public void progressUpate(int progress, int pos, String metaId, String pakageName) {
		IPCCallerUpdateInterface callerUpdateBinder = callerUpdateBinders.get(pakageName);
		try {
			// With no update binder yet for this package, the bind to
			// "<package>.callerupdateservice" is started and this progress value is not forwarded;
			// later updates go through once onServiceConnected has stored the binder.
			if (callerUpdateBinder == null) 
				bindCallerService(pakageName + ".callerupdateservice");				
			else 

				callerUpdateBinder.progressUpate(progress, pos, metaId);
		} catch (RemoteException e) {
			ReaderLog.e("CallerService", pakageName);
			e.printStackTrace();
		}
	}
	
	@Override
	public void loginResult(boolean isSuccess) {
		try {
			// The login call names no client: the result goes to the client service connected
			// last, and nowhere while none has connected.
			if (callerUpdateBinder != null)
				callerUpdateBinder.loginResult(isSuccess);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void toastErrorMsg(String metaID, String errorMsg, String pakageName) {
		IPCCallerUpdateInterface callerUpdateBinder = callerUpdateBinders.get(pakageName);
		try {
			if (callerUpdateBinder != null)
				callerUpdateBinder.toastErrorMsg(metaID, errorMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}



	public static void setIpcDataMgr(IPCDateMgr ipcDataMgr) {
		CallerService.ipcDataMgr = ipcDataMgr;
	}

	public static IPCDateMgr getIpcDataMgr() {
		return ipcDataMgr;
	}

	private class CallerUpdateServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			callerUpdateBinder = IPCCallerUpdateInterface.Stub.asInterface(service);
			callerUpdateBinders.put(name.getPackageName(), callerUpdateBinder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			callerUpdateBinders.remove(name.getPackageName());
		}
	}
	
	/**
	 * A null or empty argument falls back to the default action string. Every bind shares
	 * callserConn, so all client connections land in the same map, and connIntent only holds the
	 * most recent request.
	 */
	private void bindCallerService(String clientServiceUrl) {
		if (clientServiceUrl == null || clientServiceUrl.length() == 0) {
			connIntent = new Intent("com.galvovex.apabi.reader.aidl.callerupdateservice");
		} else {
			connIntent = new Intent(clientServiceUrl);			
		}
		// A service intent must be explicit: the client's service is looked up by its action.
		android.content.pm.ResolveInfo client = getPackageManager().resolveService(connIntent, 0);
		if (client != null) {
			connIntent.setClassName(client.serviceInfo.packageName, client.serviceInfo.name);
		}

		bindService(connIntent, callserConn, BIND_AUTO_CREATE);
	}
}
