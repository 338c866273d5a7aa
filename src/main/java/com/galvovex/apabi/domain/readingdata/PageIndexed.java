/*
 * Lets callers ask any implementing record for its page number.
 */
package com.galvovex.apabi.domain.readingdata;

public interface PageIndexed {

	public int getPageNo();
}
