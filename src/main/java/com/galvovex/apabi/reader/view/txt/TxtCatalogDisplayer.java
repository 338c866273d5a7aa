/*
 * Callbacks through which catalog loading and generation hand back a status flag and resulting
 * catalog.
 */
package com.galvovex.apabi.reader.view.txt;

import com.galvovex.apabi.domain.doc.txt.TxtCatalog;

public interface TxtCatalogDisplayer {
	
	public void showAfterGeneration(int flag, TxtCatalog catalog);
	public void showAfterLoading(int flag, TxtCatalog catalog);
}
