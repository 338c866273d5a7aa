package com.galvovex.apabikit.view.common;

/**
 * page position information.
 */
abstract public class PagePosInfo {

 	/** is same position? */
	abstract public boolean isEqualStart(PagePosInfo pos);
	/** is same position? */
	abstract public boolean isEqualEnd(PagePosInfo pos);
	
};
