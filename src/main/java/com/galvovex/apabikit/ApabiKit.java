package com.galvovex.apabikit;

import android.content.Context;

import com.galvovex.apabikit.wrap.Kit;

/**
 * apabikit 门面类，一切操作入口
 * 
 */
public class ApabiKit {
	
	/**
	 * Every method delegates to the Kit singleton.
	 */
	public static String version(){
		return Kit.getInstance().version();
	}

	/**
	 * 初始化 apabikit(外部传入路径)
	 * 
	 * @param context
	 *            上下文
	 * @param appRootDir
	 *            应用根目录
	 * @return true 初始化成功 false 初始化失败
	 * */
	public static boolean initialize(Context context, String appRootDir) {
		return Kit.getInstance().initialize(context, appRootDir);
	}

	/** 销毁 apabikit */
	public static void destory() {
		Kit.getInstance().destory();
	}

	/** 查询库是否加载 */
	public static boolean isLibraryLoad() {
		return Kit.getInstance().isLibLoaded();
	}
}
