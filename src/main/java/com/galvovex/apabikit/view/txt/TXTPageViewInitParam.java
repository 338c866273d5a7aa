/*
 * Adds a font size to the common page view init parameters.
 */
package com.galvovex.apabikit.view.txt;

import com.galvovex.apabikit.view.PageViewInitParam;

public class TXTPageViewInitParam extends PageViewInitParam{
	public int fontSize;
}
