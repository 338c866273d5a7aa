/*
 * Declares a file-handle contract: open with a read-only flag, read, write, seek, report position
 * and length, flush, close, and clone the handle.
 */
package com.galvovex.cebxkit.internal;

public interface CEBXCBFileOP {
	
	public abstract boolean open(boolean readonly);
	
	public abstract boolean flush();
	
	public abstract void close();
	
	public abstract long getPos();
	
	public abstract long getFileLength();

	public abstract boolean isReadOnly();
	
	public abstract long read(byte[] buffer,long count);
	
	public abstract int write(byte[] buffer, long buffersize);
	
	public abstract long seek(long offset,long origin);
	
	public abstract CEBXCBFileOP clone();
}
