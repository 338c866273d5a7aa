/*
 * Keeps one process-wide registry, created on the first getInstance call, mapping shop id strings
 * to TianyueInterface objects; putting an existing id replaces the earlier object.
 */
package com.galvovex.apabi.onlineshop;

import com.galvovex.apabi.onlineshop.tianyue.TianyueInterface;

import java.util.HashMap;

public class WebShopCenter {
	public HashMap<String, TianyueInterface> webShop;
	private static WebShopCenter instance;

	private WebShopCenter() {
		webShop = new HashMap<String, TianyueInterface>();
	}

	public static WebShopCenter getInstance() {
		if (instance == null) {
			instance = new WebShopCenter();
		}

		return instance;
	}

	public TianyueInterface getShopInterface(String id) {
		return webShop.get(id);
	}

	public void putShopInterface(String id, TianyueInterface item) {
		webShop.put(id, item);
	}

	/**
	 * Returns false both when the id is absent and when it maps to null.
	 */
	public boolean isWebShopInterfaceExisted(String id) {
		if (getShopInterface(id) != null) {
			return true;
		}

		return false;
	}

}
