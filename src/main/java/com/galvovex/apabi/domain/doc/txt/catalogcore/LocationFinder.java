/*
 * Maps a byte position to a catalog element once initialize has accepted a catalog.
 */
package com.galvovex.apabi.domain.doc.txt.catalogcore;

import com.galvovex.apabi.domain.doc.txt.TxtCatalog;
import com.galvovex.apabi.domain.doc.txt.TxtCatalogElement;

public interface LocationFinder {

	boolean initialize(TxtCatalog catalog);
	
	TxtCatalogElement findElement(long pos);
}
