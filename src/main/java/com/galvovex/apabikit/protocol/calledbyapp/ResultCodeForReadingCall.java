package com.galvovex.apabikit.protocol.calledbyapp;

/**
 * Result codes are grouped by thousands and hundreds, and a subcode adds tens or units to its
 * group base, as 2311 under 2300 and 2712 under 2700. 2321 is declared at the top but falls in the
 * 2300 file I/O group, and 9999 lies outside every listed range. These are compile-time constants
 * copied into callers, so changing a value means rebuilding them. Every value must stay unique.
 */
public class ResultCodeForReadingCall {
	/** *** Undefined Error *** */
	public static final int	ERROR_UNDEFINED = 9999;
	/** Failed to create voucher file. */
	public static final int ERROR_VOUCHERFILE_CREATE_FAILED = 2321;
	
	/** Success */
	public static final int ERROR_SUCCESS 						= 0;
	/** Start Code for the Reading System */
	public static final int ERROR_START_CODE					= 1000;
	/** Invalid parameter, null value, empty string and illegal String exist. */
	public static final int ERROR_INVALID_PARAMETER				= 1100;
	/**
	 * 1101 to 1103 narrow 1100 to the parameter that was rejected.
	 */
	public static final int ERROR_INVALID_URI_PARAMETER 		= 1101;
	public static final int ERROR_INVALID_TRIGGERFILE_PATH_PARAMETER = 1102;
	public static final int ERROR_INVALID_CONTENTFILE_PATH_PARAMETER = 1103;
	/*
	 * 2000 ─ 2999
	 * Errors occurred in locating content file event.
	 */
	
	/** 
	 * Directory does Not exist, the specified file path does, Not exist, and the specified file does NOT belong to the specified file type and cannot be found in the specified directory.
	 */
	public static final int ERROR_OPEN_FILE_FAILED				= 2100;
	/** 
	 * Voucher file does not exist. 
	 */
	public static final int ERROR_TRIGGERFILE_NOT_EXISTS		= 2111;
	/**
	 * 2110 sits between 2100 and 2111 although it is declared after 2111, since declaration order
	 * does not follow value order.
	 */
	public static final int ERROE_FILE_PATH_NOT_EXISTS			= 2110;
	/** 
	 * This format is not passed to the Reading System. 
	 */
	public static final int ERROR_FILE_FORMAT_NOT_SUPPORTED		= 2120;
	/** 
	 * Content file is not downloaded. 
	 */
	public static final int ERROR_CONTENTFILE_NOT_EXISTS		= 2112;
	public static final int	ERROR_CONTENTFILE_NOT_FOUND_IN_DIRECTORY = 2113;
	/** 
	 * File path For locating content file event is Not existed. 
	 */
	public static final int ERROR_DIRECTORY_NOT_EXISTS			= 2114;
	/** 
	 * Errors occurred in the kernel selection module. 
	 * No kernel supports this format file.
	 */
	public static final int ERROR_KERNEL_OPEN_CEBX_FAILED		= 2500;
	
	/** 
	 * * 2300-2399 ERROR_FILE_IO * */
	public static final int ERROR_FILE_IO						= 2300;
	/** 
	 * File access failed. 
	 */
	public static final int ERROR_FILE_ACCESS_FAILED			= 2310;
	/** 
	 * Voucher file access failed. 
	 */
	public static final int ERROR_TRIGGERFILE_ACCESS_FAILED		= 2311;
	/** 
	 * File content is empty. 
	 */
	public static final int ERROR_FILE_EMPTY_ERROR	 			= 2320;
	
	/** 
	 * * 2400-2499 ERROR_FILE_PARSE_FAILED * */
	public static final int ERROR_FILE_PARSE_FAILED				= 2400;
	/** 
	 * Voucher file parse failed. 
	 */
	public static final int ERROR_TRIGGERFILE_PARSE_FAILED		= 2411;
	/** 
	 * Failed to parse voucher of a specified content file. 
	 */
	public static final int ERROR_VOUCHERFILE_PARSE_FAILED		= 2412;
	
	/** 
	 * * 2700-2799 ERROR_SECURITY * */
	public static final int ERROR_SECURITY						= 2700;
	/** 
	 * Content is encrypted. 
	 */
	public static final int	ERROR_SECURITY_DRM_CEBX_ENCRYPTED	= 2711;
	/** 
	 * The voucher file does not be used for decrypting this content file. 
	 */
	public static final int ERROR_SECURITY_DRM_VOUCHER_NOT_MATCHED = 2712;
	/** 
	 * Invalid password. 
	 */
	public static final int ERROR_SECURITY_LOCAL_CEBX_NEED_PASSWORD = 2720;
	
	/*
	 * 5100-5199
	 */
	public static final int ERROR_NETWORK						= 5100;
	/**
	 * 511x codes cover connecting and waiting, and 515x codes cover downloads.
	 */
	public static final int ERROR_NETWORK_CONNECTION_OPEN_FAILED = 5111;
	public static final int ERROR_NETWORK_WAIT_OVERTIME			= 5112;
	public static final int ERROR_NETWORK_DOWNLOAD_CONTENTFILE_FAILED = 5151;
	public static final int ERROR_NETWORK_DOWNLOAD_VOUCHERFILE_FAILED = 5152;
	
	/*
	 * 7000-7999
	 */
	public static final int ERROR_TASK_CANCELLED				= 7100;
	/**
	 * 7110 to 7130 each name the task that was cancelled under 7100.
	 */
	public static final int ERROR_TASK_DOWNLOAD_CANCELLED 		= 7110;
	public static final int ERROR_TASK_SCAN_DIRECTORY_CANCELLED = 7120;
	public static final int ERROR_TASK_OPEN_DOCUMENT_CANCELLED = 7130;
	
	/*
	 * 8000-8999
	 */
	public static final int ERROR_SYSTEM						= 8100;
	public static final int	ERROR_SYSTEM_MEMORY_OVERFLOW		= 8110;
	
}
