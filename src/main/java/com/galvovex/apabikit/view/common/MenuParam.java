package com.galvovex.apabikit.view.common;

import com.galvovex.apabikit.def.SelectionCallback;

/**
 * parameters for the selection menu. 
 */
public class MenuParam {
	/** a callback function that is used to inform selection modification to someone else who may uses this information. */
	public SelectionCallback callback = null;				

};
