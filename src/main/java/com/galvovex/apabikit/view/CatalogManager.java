/*
 * Declares starting and cancelling a catalog task, with or without a CatalogCallback.
 */
package com.galvovex.apabikit.view;

import com.galvovex.apabikit.def.CatalogCallback;

public interface CatalogManager {

    public void cancleCatalogTask();

    public void startCatalogTask();

    public void startCatalogTask(CatalogCallback callback);

}
