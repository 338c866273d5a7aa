package com.galvovex.apabi.reader.grouping;

public final class ViewStateDef {

	/**
	 * Edit mode is used for delete and transfer files into other group.
	 * 
	 */
	public static enum ViewMode {
		EDIT, GROUP
	};
}
