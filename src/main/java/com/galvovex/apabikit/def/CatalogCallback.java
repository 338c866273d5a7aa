package com.galvovex.apabikit.def;

/**
 * Handed in by the kit's caller to follow the catalog task: start, progress as a fraction from 0
 * to 1, end, and the finished catalog.
 */
public interface CatalogCallback {
	public void onCatalogStart();

	public void onUpdate(float percent);

	public void onCatalogEnd();

	public void onCatalogResult(CatalogData data);
}
