/*
 * Answers connectivity questions from ConnectivityManager NetworkInfo states. checkWirelessEnable
 * tries the Wi-Fi network first and falls back to the active network of any type, so any connected
 * active link counts; isMobileType tells whether the active network is cellular.
 */
package com.galvovex.apabi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WirelessNetworkChecker {
	static public  boolean checkWirelessEnable( Context context  ){
		boolean mobile_enable = false,wifi_enable = false;
		// Returns false before any lookup unless TYPE_WIFI is a valid network type.
		if(!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)){
			return false;
		}
		
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//wifi ?
		wifi_enable = checkWiFiEnable(connMgr);
		if(wifi_enable){
			return true;
		}
		
		//mobile ?
		mobile_enable = checkActiveEnable(connMgr);
		return mobile_enable; 
	}
	
	static public boolean checkWiFiEnable(ConnectivityManager connMgr){
	    boolean wifi_enable = false;
		// getNetworkInfo returns null when the device does not support Wi-Fi, which counts as not
		// connected.
		NetworkInfo networkINfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(networkINfo == null){
			return false;
		}
	    NetworkInfo.State wifi = networkINfo.getState();
	    // Only CONNECTED counts; CONNECTING, SUSPENDED or DISCONNECTED give false.
	    if (wifi == NetworkInfo.State.CONNECTED){
	    	wifi_enable = true;
	    }
	    return wifi_enable;
	}
	
	/**
	 * Checks the active network whatever its type, after the same TYPE_WIFI validity guard.
	 */
	static public boolean checkMobileEnable(ConnectivityManager connMgr){
		boolean mobile_enable = false;
		if(!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)){
			return false;
		}
		NetworkInfo networkINfo = connMgr.getActiveNetworkInfo();
		if(networkINfo == null){
			return false;
		}
		NetworkInfo.State mobile = networkINfo.getState();
	    if (mobile == NetworkInfo.State.CONNECTED){
	    	mobile_enable = true;
	    }
		return mobile_enable;
	}
	
	static public boolean checkActiveEnable(ConnectivityManager connMgr){
		boolean active_enable = false;
		NetworkInfo networkINfo = connMgr.getActiveNetworkInfo();
		if(networkINfo == null){
			return false;
		}
		NetworkInfo.State mobile = networkINfo.getState();
	    if (mobile == NetworkInfo.State.CONNECTED ){
	    	active_enable = true;
	    }
		return active_enable;
	}
	
	
	static public boolean isMobileType(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// no active network when the device is offline
		if (activeNetInfo == null) {
			return false;
		}
		// True only for TYPE_MOBILE; Wi-Fi or any other active type gives false.
		return activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;


	}
}
