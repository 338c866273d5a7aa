/*
 * Strategy for resolving a document position to the catalog entry that covers it.
 */
package com.galvovex.apabikit.domain.doc.txt;

import com.galvovex.txtkit.TPKCatalog;
import com.galvovex.txtkit.TPKDocInfo;

public interface LocationFinder {

	boolean initialize(TPKDocInfo docInfo);

	TPKCatalog findElement(long pos);
}
