package com.galvovex.apabikit.def;

/**
 * Handed in by the kit's caller: shows or hides its search bar and receives whether results lie
 * before and after the current one.
 */
public interface SearchCallback {
	public void showSearch(boolean visible);

	public boolean isSearchShowing();

	public void onSearchResult(APABIKIT_SEARCH_RESULT result);
}
