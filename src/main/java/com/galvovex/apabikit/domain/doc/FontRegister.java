package com.galvovex.apabikit.domain.doc;

import android.content.Context;

/**
 * init only stores the directories for the getters. initialize() receives its own directory
 * parameters separately.
 */
public abstract class FontRegister {
	private String resDir;
	private String workingDir;
	private String drmWorkingDir;
	
	public void init(String resDir, String workingDir, String drmWorkingDir){
		this.resDir = resDir;
		this.workingDir = workingDir;
		this.drmWorkingDir = drmWorkingDir;
	}
	//由外部初始化
	protected String getResDir(){
		return resDir;
	}
	//由外部初始化
	protected String getWorkingDir(){
		return workingDir;
	}
	
	protected String getDRMWorkingDir(){
		return drmWorkingDir;
	}
	
	/**
	 * Initialize all the things for font registration.
	 * @param context
	 *            the context
	 * @param resDir
	 *            the resource directory
	 * @param workingDir
	 *            the working directory
	 * @param drmWorkingDir
	 *            the DRM working directory
	 * @return initialize success or not
	 */
	public abstract boolean initialize(Context context, String resDir, String workingDir, String drmWorkingDir);
	
	/**
	 * Destroy all the things for font registration.
	 */
	public abstract void destroy();
	
	/**
	 * Register one font.
	 * @param pathName
	 *            the specified font's full path name
	 * @param fontName
	 *            the specified font's full name
	 * @return register success or not
	 */
	public abstract boolean registerFont(String pathName, String fontName);
	
	public abstract boolean isInitialized();
	
	
	
	
}
