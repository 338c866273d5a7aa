/*
 * Builds the storage layout for downloaded books and their rights (voucher) files, and drives the
 * DRM library to parse trigger data, fetch licenses over HTTP, and return, renew or re-borrow
 * books. Path builders join the cache root, a download root directory, the shop name, a type
 * subfolder and a format-specific file name. Two static names are shared by every builder that
 * uses the current shop or apabi directory, so their setters must run before paths are built.
 * Content and voucher paths map to each other by swapping the /CEBX/, /EPUB/ or /PDF/ segment with
 * /Voucher/. Remaining days compare a license's Start and End dates with today's date.
 */
package com.galvovex.apabi.juscenter;

import android.content.Context;

import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.download.TriggerInfo;
import com.galvovex.apabi.onlineshop.apabi.datamanager.ApabiBooksMgr;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.drmkit.DmBytesArray;
import com.galvovex.drmkit.DmList;
import com.galvovex.drmkit.DmString;
import com.galvovex.drmkit.LicenseProcessorWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 该类保活一些供权利中心使用的 参数信息
 */
public final class JusCenter {
	private static final String tag = "JusCenter";
	/**
	 * When true, getRelRequestData rewrites a fixed host token in each rights-issuer URI before
	 * connecting. It starts out true.
	 */
	private static boolean DEBUG = true;
    /**
     * Return codes of the remaining-days methods. The isExpired methods treat any negative result
     * as expired, while ERROR_REMAINTIME_BUY is positive, so a license with no Start or End date
     * never counts as expired.
     */
    public static int ERROR_REMAINTIME_NOVOUCHER = -1001;
    public static int ERROR_REMAINTIME_INVALIDVOUCHER = -1002;
    public static int ERROR_REMAINTIME_BUY = 1003;
    public static int ERROR_REMAINTIME_OUT = - 1004;

	/** 下载的存储根目录  */
	public static final String PARENT_DIRECTORY_OF_DOWNLOADED = "/ApabiReader/Cache";
	/**
	 * Default value of the current shop directory. It is also listed in SHOP_PATHS for the
	 * downloaded-file check.
	 */
	private static final String ONLINESHOP_PATH = "/OnlineShop";
	private static final String CUSTOM_PATH = "/CustomShop";
	public static String LOCALSHOP_PATH = "/LocalShop";
	/**
	 * The array copies the three values at class initialization, so a later reassignment of
	 * LOCALSHOP_PATH does not change what isOfDownloaded matches.
	 */
	public static String[] SHOP_PATHS = {ONLINESHOP_PATH, CUSTOM_PATH, LOCALSHOP_PATH};
	/**
	 * Current shop directory for every path builder that takes no explicit root. It stays null
	 * until first read, when getOnlineShopCurrentDirName fills in ONLINESHOP_PATH.
	 */
	private static String mOnlineShopDirName;
	// 当前文件夹路径为：Cache/OnlineShop/apabi
	private static String mOnlineShopApabiName = "apabi";
	private static final String ONLINESHOP_APABI_NAME = "apabi";
	/**在线书城存储文件夹下的文件夹名*/
	public static String ONLINESHOP_WAREHOUSE_NAME = "warehouse";

	/** 权利文件扩展名 */
	public static final String VOUCHER_EXTENSION = "cvx";
	/**
	 * Compound voucher extensions for EPUB and PDF. Both contain VOUCHER_EXTENSION, which is why
	 * the reverse mapping tests them first.
	 */
	public static final String VOUCHER_EPUB_EXTENSION = "epub.cvx";
	public static final String VOUCHER_PDF_EXTENSION = "pdf.cvx";

	/* 权利文件目录 */
	public static String ELIB_VOURCHER_PATH = "/ELib/Voucher";
	/**
	 * Voucher subfolders per trigger type: EBook for type 1, ELib for type 2 and EBuyOntime for
	 * type 4, as chosen in the voucher path builders.
	 */
	public static String EBOOK_VOURCHER_PATH = "/EBook/Voucher";
	public static String EBUYONTIME_VOURCHER_PATH = "/EBuyOntime/Voucher";
	/* 内容文件目录 */
    public static String ELIB_CEBX_PATH = "/ELib/CEBX";
    public static String ELIB_EPUB_PATH = "/ELib/EPUB";
	public static String ELIB_PDF_PATH = "/ELib/PDF";
	public static String EBOOK_CEBX_PATH = "/EBook/CEBX";
    public static String EBOOK_EPUB_PATH = "/EBook/EPUB";
	public static String EBOOK_PDF_PATH = "/EBook/PDF";
	//书易购
	public static String EBUYONTIME_CEBX_PATH = "/EBuyOntime/CEBX";
	public static String EBUYONTIME_EPUB_PATH = "/EBuyOntime/EPUB";
	public static String EBUYONTIME_PDF_PATH = "/EBuyOntime/PDF";
	// 触发文件目录
	public static String TRIGGERFILES_Name = "/TriggerFiles";

	/**
	 * If the name is null, the default is restored before returning it, so callers never receive
	 * null.
	 */
	public static String getApabiCurrentDirName() {
		if (mOnlineShopApabiName == null) {
			mOnlineShopApabiName = ONLINESHOP_APABI_NAME;
		}
		return mOnlineShopApabiName;
	}

	public static String getApabiDefaultDirName() {
		return ONLINESHOP_APABI_NAME;
	}

	/**
	 * A null or empty name is ignored, and the previous name is kept.
	 */
	public static void setApabiCurrentDirName(String onlineShopApabiCurrentName) {
		if (onlineShopApabiCurrentName == null || onlineShopApabiCurrentName.length() == 0) {
			return ;
		}
		mOnlineShopApabiName = onlineShopApabiCurrentName;
	}

	public static void resetOnlineShopApabiCurrentName() {
		mOnlineShopApabiName = ONLINESHOP_APABI_NAME;
	}
	/**
	 * 获取当前书城文件夹路径
	 * @return
	 */
	public static String getOnlineShopCurrentDirName() {
		// Lazily falls back to ONLINESHOP_PATH, so the first read without a prior setter always
		// gives /OnlineShop.
		if (mOnlineShopDirName == null) {
			mOnlineShopDirName = ONLINESHOP_PATH;
		}
		return mOnlineShopDirName;
	}

	/**
	 * 默认的图书文件夹路径
	 * @return
	 */
	public static String getOnlineShopDefaultDirName() {
		return ONLINESHOP_PATH;
	}

	/**
	 * 自定义书城图书存放路径
	 * @return
	 */
	public static String getOnlineShopLocalDirName() {
		return CUSTOM_PATH;
	}
	/**
	 * 设置当前书城文件夹路径
	 */
	public static void setOnlineShopCurrentDirName(String onlineShopDirCurrentName) {
		// A null or empty name is ignored. Only a non-empty value replaces the shared directory
		// used by all later path builds.
		if (onlineShopDirCurrentName == null || onlineShopDirCurrentName.length() == 0) {
			return ;
		}
		mOnlineShopDirName = onlineShopDirCurrentName;
	}

	/**
	 * 设置对于本地apabi书城图书的存储文件夹为/CustomShop
	 */
	public static void setApabiLocalsDirName() {
		// Until a reset, every builder that uses the current shop directory writes voucher,
		// content and trigger files under /CustomShop.
		mOnlineShopDirName = CUSTOM_PATH;
	}

	/**
	 * 重置默认文件存储目录为/OnlineShop
	 */
	public static void resetDefaultOnlineShopDirName() {
		mOnlineShopDirName = ONLINESHOP_PATH;
	}

	/**
	 * 检查权利是否已经过期了
	 * @param voucherPath
	 * @return
	 */
	public static boolean isExpiredByVoucher(String voucherPath) {
		// A negative result covers a missing voucher (-1001), a start date after today, an end
		// date already past, and an unparsable date (the last three give -1004).
		return getRemainDatetimeFromVoucherFile(voucherPath) < 0;
	}

	public static boolean isExpiredByContentPath(String contentPath) {
    	return getRemainDatetimeFromContentFile(contentPath) < 0;
    }

    /**
     * A path without a recognised CEBX, EPUB or PDF extension and matching folder segment maps to
     * no voucher path. It is then reported as ERROR_REMAINTIME_NOVOUCHER without reading any file.
     */
    public static int getRemainDatetimeFromContentFile(String contentFilePath) {
    	String voucherPath = getVoucherPathByContentPath(contentFilePath);
    	if (voucherPath == null) {
    		return ERROR_REMAINTIME_NOVOUCHER;
    	}
    	return getRemainDatetimeFromVoucherFile(voucherPath);
    }

    /**
     * An absent voucher is logged and answered with ERROR_REMAINTIME_NOVOUCHER. Otherwise the View
     * permission's Start and End datetimes are read from the license XML and passed to
     * computeRemainDate.
     */
    private static int getRemainDatetimeFromVoucherFile(String voucherPath) {
    	if (!FileUtil.isFileExist(voucherPath)) {
    		ReaderLog.e(tag, "voucher path doesn't exist : " + voucherPath);
    		return ERROR_REMAINTIME_NOVOUCHER;
    	}
        String startTime = getRelXMLParasInfo(voucherPath, "/License/Agreement/Permission/View/Constraint/Datetime/Start");
        String endTime = getRelXMLParasInfo(voucherPath, "/License/Agreement/Permission/View/Constraint/Datetime/End");
        return computeRemainDate(startTime, endTime);
    }

    /**
     * Both times are cut to their yyyy-MM-dd part and compared with today. If today lies before
     * the start, getBetweenDays(start, today) yields ERROR_REMAINTIME_OUT, which is returned.
     * Otherwise the result is the day count from today to the end: 10 when the end is ten days
     * ahead, 0 on the last day, and ERROR_REMAINTIME_OUT once it has passed.
     */
    public static int computeRemainDate(String startTime, String endTime) {
        if (startTime != null && endTime != null) {
            String curTime = getDefaultTime();
            String startFormatTime = formatRelTime(startTime);
            String endFormatTime = formatRelTime(endTime);
            if (getBetweenDays(startFormatTime, curTime) < 0) {
                return ERROR_REMAINTIME_OUT;
            } else {
                return getBetweenDays(curTime, endFormatTime);
            }
        } else {
            // A missing Start or End value yields ERROR_REMAINTIME_BUY without consulting the
            // current date.
            return ERROR_REMAINTIME_BUY;
        }
    }

	/**
	 * Three conditions must all hold: the path is non-null, it lies under one of the download shop
	 * folders, and FileTypeRecognizer reports type code 2 for it.
	 */
	public static boolean isDownloadedContentFile(String filePath) {
		if (filePath == null) {
			return false;
		}
		// 下载的在该目录下
		if (!isOfDownloaded(filePath)) {
			return false;
		}
		// 检查文件类型
		FileTypeRecognizer fileTypeRecognizer = new FileTypeRecognizer();
		if (fileTypeRecognizer.getFileType(filePath) != 2) {
			return false;
		}
		return true;
	}

	public static boolean isOfDownloaded(String path) {
		if (path == null) {
			return false;
		}
		// The test is a plain substring match anywhere in the path. For example,
		// "<root>/ApabiReader/Cache/LocalShop/x.cebx" matches through the LocalShop entry.
		for (String e : SHOP_PATHS) {
			String segment = PARENT_DIRECTORY_OF_DOWNLOADED + e;
			if (path.contains(segment)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pure string mapping with no file-system check, so the returned voucher path may not exist.
	 */
	public static String getVoucherPathByContentPath(String contentFilePath) {
		return replaceContentPathSegWithVoucherPathSeg(contentFilePath);
	}

	/**
	 * Inverse of getVoucherPathByContentPath. It also works on strings only and does not check
	 * that the content file exists.
	 */
	public static String getContentPathByVoucherPath(String voucherPath) {
        return replaceVoucherPathSegWithContentPathSeg(voucherPath);
    }

	/**
	 * The first candidate is the name FileUtil.renameFileExt builds with VOUCHER_EXTENSION in the
	 * content file's own folder. When checkExists is false, it is returned unchecked. When true
	 * and it is absent, the mapped /Voucher/ path is tried, and null comes back if that file is
	 * missing too.
	 */
	public static String getVoucherPathInSameDir(String contentFilePath, boolean checkExists) {
		String voucher = FileUtil.renameFileExt(contentFilePath, VOUCHER_EXTENSION);
		if (checkExists && voucher!= null) {
			boolean isVoucher = FileUtil.isFileExist(voucher);
			if (!isVoucher) {
				voucher = replaceContentPathSegWithVoucherPathSeg(contentFilePath);
				return FileUtil.isFileExist(voucher) ?  voucher: null;
			} else return voucher;
		} else {
			return voucher;
		}
	}

	/**
	 * With fast set, the path is mapped directly. Otherwise it must first pass
	 * isDownloadedContentFile, and null is returned for any other path.
	 */
	public static String getVoucherPathByContentPath(String contentFilePath, boolean fast) {
		if (fast) {
			return replaceContentPathSegWithVoucherPathSeg(contentFilePath);
		}
		// 校验路径
		if (!isDownloadedContentFile(contentFilePath)) {
			return null;
		}
		return replaceContentPathSegWithVoucherPathSeg(contentFilePath);
	}

	public static String getVoucherFilePath(String metaID, String shopName, int triggerFormat, int triggerType, boolean online) {
	        // online selects the current shop directory as the download root, and otherwise
	        // LOCALSHOP_PATH is used. Format and type codes go unchanged to getVoucherFileName2.
	        return getVoucherFileName2(metaID, shopName, triggerFormat ,triggerType, online ? getOnlineShopCurrentDirName() : LOCALSHOP_PATH);
	}

	/**
	 * 获取图书的Voucher下载文件存储路径
	 * @param metaID
	 * @param shopName
	 * @param triggerType
	 * @return
	 */
	public static String getVoucherFileName(String metaID, String shopName, int triggerType) {
		// Uses the current shop directory as root and always produces the plain .cvx name.
		return getVoucherFileName(metaID, shopName, triggerType, getOnlineShopCurrentDirName());
	}

	/**
	 * 按格式获取图书的voucher下载文件存储路径
	 * triggerType: 1 EBook, 2 ELib, 4 EBuyOntime; triggerFormat: 1 CEBX, 2 EPUB, 3 PDF
	 * @param metaID
	 * @param shopName
	 * @return
	 */
	public static String getVoucherFileName2(String metaID, String shopName, int triggerFormat, int triggerType, String downloadRootDir) {
		// Builds <cache root><downloadRootDir>/<shopName>/<type folder>/<filtered metaID><ext>.
		// For example, type 2, format 2, root "/OnlineShop" and shop "apabi" give <cache
		// root>/OnlineShop/apabi/ELib/Voucher/<id>.epub.cvx.
		String voucherPath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + downloadRootDir + "/" + shopName;

		// Type codes other than 1, 2 and 4 add no subfolder, so the voucher lands directly in the
		// shop folder.
		if (triggerType == 1) {
			voucherPath += EBOOK_VOURCHER_PATH;
		} else if (triggerType == 2) {
			voucherPath += ELIB_VOURCHER_PATH;
		} else if(triggerType == 4) {
			voucherPath += EBUYONTIME_VOURCHER_PATH;
		}

        // The folder and its parents are created before the file name is appended. The mkdirs
        // result is not checked, so the method still returns a path if creation does not succeed.
        File cacheRootPath = new File(voucherPath);
		if (!cacheRootPath.exists()) {
			cacheRootPath.mkdirs();
		}

		// A format code other than 1, 2 or 3 appends nothing, and the folder path itself is
		// returned.
		if (triggerFormat == 1) {
			voucherPath += "/" + FileUtil.filterInvalidChar(metaID) + ".cvx";
		} else if (triggerFormat == 2) {
			voucherPath += "/" + FileUtil.filterInvalidChar(metaID) + ".epub.cvx";
		} else if(triggerFormat == 3) {
			voucherPath += "/" + FileUtil.filterInvalidChar(metaID) + ".pdf.cvx";
		}

	    return voucherPath;
	}

	public static String getVoucherFileName(String metaID, String shopName, int triggerType, String downloadRootDir) {
		// Same layout as getVoucherFileName2 with the format fixed to the plain .cvx extension.
		String voucherPath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + downloadRootDir + "/" + shopName;

		if (triggerType == 1) {
			voucherPath += EBOOK_VOURCHER_PATH;
		} else if (triggerType == 2) {
			voucherPath += ELIB_VOURCHER_PATH;
		} else if (triggerType == 4) {
			voucherPath += EBUYONTIME_VOURCHER_PATH;
		}

        File cacheRootPath = new File(voucherPath);
		if (!cacheRootPath.exists()) {
			cacheRootPath.mkdirs();
		}

        voucherPath = voucherPath + "/" + FileUtil.filterInvalidChar(metaID) + ".cvx" ;

	    return voucherPath;
	}

	/**
	 * 获取图书的cebx文件下载存储路径
	 * @param metaID
	 * @param shopName
	 * @param triggerType
	 * @param downloadRootDir
	 * @return
	 */
	public static String getContentFileName(String metaID, String shopName, int triggerType, String downloadRootDir) {
		// Same folder scheme as the voucher builders but with the CEBX subfolder, always ending in
		// a .cebx name. An unknown type code leaves the file directly in the shop folder.
		String contentPath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + downloadRootDir + "/" + shopName;

		if(triggerType == 1) {
			contentPath += EBOOK_CEBX_PATH;
		} else if(triggerType == 2) {
			contentPath += ELIB_CEBX_PATH;
		} else if(triggerType == 4) {
			contentPath += EBUYONTIME_CEBX_PATH;
		}

        File cacheRootPath = new File(contentPath);
		if (!cacheRootPath.exists()) {
			cacheRootPath.mkdirs();
		}

        contentPath += "/";
        return	contentPath + FileUtil.filterInvalidChar(metaID) + ".cebx";
	}

	/**
	 * 按格式获取图书的内容文件下载存储路径
	 * @param metaID
	 * @param shopName
	 * @param triggerFormat
	 * @param triggerType
	 * @param downloadRootDir
	 * @return
	 */
	public static String getContentFileName2(String metaID, String shopName, int triggerFormat, int triggerType, String downloadRootDir) {
		// The type code picks the EBook, ELib or EBuyOntime branch, and the format code picks its
		// CEBX, EPUB or PDF folder. Any unknown code in either leaves the folder at the shop
		// level.
		String contentPath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + downloadRootDir + "/" + shopName;
		if(triggerType == 1) {
			switch (triggerFormat) {
				case 1:
					contentPath += EBOOK_CEBX_PATH;
					break;
				case 2:
					contentPath += EBOOK_EPUB_PATH;
					break;
				case 3:
					contentPath += EBOOK_PDF_PATH;
					break;
				default:
					break;
			}
		} else if(triggerType == 2) {
			switch (triggerFormat) {
			case 1:
				contentPath += ELIB_CEBX_PATH;
				break;
			case 2:
				contentPath += ELIB_EPUB_PATH;
				break;
			case 3:
				contentPath += ELIB_PDF_PATH;
				break;
			default:
				break;
			}
		} else if(triggerType == 4) {
			switch (triggerFormat) {
			case 1:
				contentPath += EBUYONTIME_CEBX_PATH;
				break;
			case 2:
				contentPath += EBUYONTIME_EPUB_PATH;
				break;
			case 3:
				contentPath += EBUYONTIME_PDF_PATH;
				break;
			default:
				break;
			}
		}

        // Folders are created before the file name is added, and failures are not reported.
        File cacheRootPath = new File(contentPath);
		if (!cacheRootPath.exists()) {
			cacheRootPath.mkdirs();
		}

        contentPath += "/";
        // The extension follows the format code alone: 1 gives .cebx, 2 gives .epub and 3 gives
        // .pdf. Any other code returns the folder path ending in "/".
        switch (triggerFormat) {
			case 1:
				contentPath += FileUtil.filterInvalidChar(metaID) + ".cebx";
				break;
			case 2:
				contentPath += FileUtil.filterInvalidChar(metaID) + ".epub";
				break;
			case 3:
				contentPath += FileUtil.filterInvalidChar(metaID) + ".pdf";
				break;
			default:
				break;
		}

        return	contentPath;
	}

	public static String getContentFileName(String metaID, String shopName, int triggerType) {
		// Uses the current shop directory as root for a CEBX content path.
		return getContentFileName(metaID, shopName, triggerType, getOnlineShopCurrentDirName());
	}

	public static String getContentFileName(String metaID, String shopName, int triggerFormat, int triggerType, boolean onlineShop) {
		// onlineShop picks the current shop directory, and otherwise LOCALSHOP_PATH; the folder
		// choice then follows getContentFileName2.
		return getContentFileName2(metaID, shopName, triggerFormat, triggerType, onlineShop ? getOnlineShopCurrentDirName() : LOCALSHOP_PATH);
	}

	/**
	 * 获取图书的cebx文件下载存储路径
	 * @param bookId
	 * @param shopName
	 * @return
	 */
	public static String getContentFileName(String bookId, String shopName) {
		// Unlike the type-aware builders, the .cebx file goes directly into the shop folder with
		// no type subfolder, and the platform separator is used.
		String contentPath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + getOnlineShopCurrentDirName()
		        + File.separator + shopName;
        	File shopDir = new File(contentPath);
		if (!shopDir.exists()) {
			shopDir.mkdirs();
		}
        	return	contentPath + File.separator + FileUtil.filterInvalidChar(bookId) + ".cebx";
	}

	/**
	 * 获取触发文件存储路径
	 * @param metaID
	 * @param shopName
	 * @return
	 */
	public static String getTriggerFileName(String metaID, String shopName) {
		// Trigger files live at <cache root><current shop dir>/<shopName>/TriggerFiles/<filtered
		// metaID>.cfx, and the folder is created first.
		String contentPath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + getOnlineShopCurrentDirName()
	        + File.separator + shopName + TRIGGERFILES_Name;

        File cacheRootPath = new File(contentPath);
		if(!cacheRootPath.exists()){
			cacheRootPath.mkdirs();
		}

		contentPath += File.separator;
		return contentPath + FileUtil.filterInvalidChar(metaID) + ".cfx";
	}

    /**
     * 返回当前操作系统默认时间，形如yyyy-MM-dd
     */
    public static String getDefaultTime() {
        // Calendar months are 0-based, hence the +1. Month and day are zero-padded to two digits,
        // so month index 2 and day 4 give "<year>-03-04", matching the yyyy-MM-dd pattern
        // getBetweenDays parses.
        TimeZone tz = TimeZone.getDefault();
        Calendar ca = Calendar.getInstance(tz);
        String strYear = String.valueOf(ca.get(Calendar.YEAR));
        String strMonth = String.valueOf(ca.get(Calendar.MONTH) + 1);
        String strDate = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        String SysDate = strYear + "-";
        if (ca.get(Calendar.MONTH) + 1 <= 9)
            SysDate += "0";
        SysDate += strMonth + "-";
        if (ca.get(Calendar.DATE) <= 9)
            SysDate += "0";
        SysDate += strDate;
        return SysDate;
    }

    /**
     * 返回两个日期之间相差的天数
     */
    public static int getBetweenDays(String strStartTime, String strEndTime) {
        // Parses both strings as yyyy-MM-dd in the default time zone. A parse failure and a start
        // after the end both return ERROR_REMAINTIME_OUT; equal dates give 0.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date startTime = format.parse(strStartTime);
            Date endTime = format.parse(strEndTime);
            Calendar startCal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();
            startCal.setTime(startTime);
            endCal.setTime(endTime);
            if (startCal.after(endCal)) {
                return ERROR_REMAINTIME_OUT;
            }
            // Counts by day of year, with one year's length added per year crossed. For example,
            // start day 360 of a 365-day year and end day 5 of the next year give 5 - 360 = -355,
            // then +365 = 10. Each pass adds the start's current year length before advancing its
            // year, so leap years count where they fall.
            int betweenLeaveYears = endCal.get(Calendar.YEAR)
                    - startCal.get(Calendar.YEAR);
            int betweenDays = endCal.get(Calendar.DAY_OF_YEAR)
                    - startCal.get(Calendar.DAY_OF_YEAR);
            for (int i = 0; i < betweenLeaveYears; i++) {
                betweenDays += startCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                startCal.set(Calendar.YEAR, (startCal.get(Calendar.YEAR) + 1));
            }
            return betweenDays;
        } catch (ParseException e) {
            e.printStackTrace();
            return ERROR_REMAINTIME_OUT;
        }
    }

    /**
     * 格式化时间
     */
    public static String formatRelTime(String strISOTime) {
        // If the text contains "P" anywhere, its first and last characters are dropped first. Then
        // everything from the first "T" on is cut, so "yyyy-MM-ddThh:mm:ss" becomes "yyyy-MM-dd".
        // A null argument throws NullPointerException.
        String strToken = strISOTime;
        if (strToken.indexOf("P") != -1) {
            strToken = strToken.substring(1, strToken.length() - 1);
        }
        int nIndex = strToken.indexOf("T");
        String strDate = nIndex == -1 ? strToken : strToken.substring(0,
                nIndex);
        return strDate;
    }

    public static boolean isBorrowedBook(String contentFilePath) {
        // A substring test on the default apabi directory name or /CustomShop; a null path throws
        // NullPointerException.
        return contentFilePath.contains(getApabiDefaultDirName()) ||
        		contentFilePath.contains(getOnlineShopLocalDirName());
    }

    /** 还书 */
    public static String returnBook(String contentFilePath, Context context){
        // Returns null on success and a message otherwise. The localized failure text covers a
        // missing content file, no mapped voucher, and a missing or expired voucher (via the
        // expiry check). Fixed English texts cover failed DRM steps. On success, the voucher file
        // and the content file's database record are removed.
        String error = context.getResources().getString(
                R.string.return_book_fial);
        // 判断文件是否存在
        if (!FileUtil.isFileExist(contentFilePath)) {
            return error;
        }
        String voucherPath = getVoucherPathByContentPath(contentFilePath);
        // 判断文件是否存在和过期
        if (voucherPath == null || isExpiredByContentPath(contentFilePath)) {
        	// 文件已失效
            return error;
        }
        // The processor is bound to the DRM work directory and device id. Each return after this
        // point destroys it first, and any new exit path must do the same.
        DRMProcessorWrapper dpw = DRMProcessorAssistant.create(getDRMWorkingDir(), getDeviceId());
        int errorCode = DRMProcessorAssistant.SetLicenseFileName(dpw, voucherPath);
        if (errorCode != 0) {
            destroyDRMWrapper(dpw);
            return "Failed when SetLicenseFileName.";
        }
        String strParaXPath = "/ROLogOffRequest/ReaderData";
        String strParaValue = "$UserID=$Reader_Version=$Action=Return";
        // The return-action reader data is attached before GetReturnRequest produces the request
        // bytes.
        errorCode  = DRMProcessorAssistant.AddExtentionData(dpw, strParaXPath, strParaValue);
        if (errorCode != 0) {
            destroyDRMWrapper(dpw);
            return "Failed when add extention data.";
        }
        DmList urlList = new DmList();
        errorCode = DRMProcessorAssistant.GetReturnLicenseUrl(dpw, urlList);
        if (errorCode != 0) {
            destroyDRMWrapper(dpw);
            return "Failed when GetReturnLicenseUrl";
        }
        DmBytesArray request = new DmBytesArray();
        errorCode = DRMProcessorAssistant.GetReturnRequest(dpw, request);
        if (errorCode != 0) {
            destroyDRMWrapper(dpw);
        	return "Failed when GetReturnRequest";
        }
        RelFailedInfo failedInfo = new RelFailedInfo();
        // Only the first return URL is used. An empty or missing URL list, an HTTP status other
        // than 200 and a network exception all end as "Failed is null".
        byte[] resultData = (urlList.list == null || urlList.list.isEmpty()) ? null
                : getRelRequestData(urlList.list.get(0), request.result, failedInfo);
        DmString outError = new DmString();
        if (resultData == null) {
            outError.result = "Failed is null";
            destroyDRMWrapper(dpw);
            return "Failed is null";
        }
        // The server reply is validated by the processor first. Only when it is accepted are the
        // voucher and the database record deleted, so a rejected reply leaves the loan intact.
        errorCode = DRMProcessorAssistant.ValidateReturn(dpw, resultData, outError);
        if (errorCode != 0) {
            destroyDRMWrapper(dpw);
        	return outError.result == null? "Failed":outError.result;
        }
        // 删除voucher
        FileUtil.delFile(voucherPath);
        // 删除数据库记录
        ReaderDataEntry.getInstance().deleteFileRecord(contentFilePath);
        destroyDRMWrapper(dpw);
        return null;
    }

    /** 销毁DRMProcessor */
    public static void destroyDRMWrapper(DRMProcessorWrapper drmProcessor) {
    	DRMProcessorAssistant.Destroy(drmProcessor);
    }

    /** 销毁licenseProcessor */
    public static void destroyLicenseWrapper(LicenseProcessorWrapper licenseProcessor) {
    	licenseProcessor.Destory();
    }

    /** 续借 */
    public static String renewBook(String contentFilePath, Context context) {
        // Same sequence as returnBook with the Renew action and the renew URL and request. Instead
        // of deleting the voucher, it writes the server reply over the existing voucher through
        // createRelFile. Null means success.
        String error = context.getResources().getString(
                R.string.renew_book_fail);
        // 判断文件是否存在
        if (!FileUtil.isFileExist(contentFilePath)) {
            return error;
        }
        // 判断文件是否存在和过期
        String voucherPath = getVoucherPathByContentPath(contentFilePath);
        // Besides expiry, the voucher file must exist here. A mapped path with no file fails with
        // the localized text.
        if (voucherPath == null
                || !FileUtil.isFileExist(voucherPath)
                || isExpiredByContentPath(contentFilePath)) {
        	// 文件已失效
            return error;
        }
        DRMProcessorWrapper dpw = DRMProcessorAssistant.create(getDRMWorkingDir(), getDeviceId());
        int errorCode = DRMProcessorAssistant.SetLicenseFileName(dpw, voucherPath);
        if (errorCode != 0) {
        	destroyDRMWrapper(dpw);
            return "Failed";
        }
        String strParaXPath = "/RORequest/ReaderData";
        String strParaValue = "$UserID=$Reader_Version=$Action=Renew";
        errorCode  = DRMProcessorAssistant.AddExtentionData(dpw, strParaXPath, strParaValue);
        if (errorCode != 0) {
            destroyDRMWrapper(dpw);
            return "Failed when add extention data.";
        }
        DmList urlList = new DmList();
        errorCode = DRMProcessorAssistant.GetRenewLicenseUrl(dpw, urlList);
        if (errorCode != 0) {
            destroyDRMWrapper(dpw);
            return "Failed when GetRenewLicenseUrl.";
        }
        DmBytesArray request = new DmBytesArray();
        errorCode = DRMProcessorAssistant.GetRenewRequest(dpw, request);
        if (errorCode != 0) {
            destroyDRMWrapper(dpw);
            return "Failed when GetRenewRequest.";
        }
        RelFailedInfo failedInfo = new RelFailedInfo();
        byte[] resultData = (urlList.list == null || urlList.list.isEmpty()) ? null
                : getRelRequestData(urlList.list.get(0), request.result, failedInfo);
        if (resultData == null) {
            destroyDRMWrapper(dpw);
            return error;
        }
        ExtraInfoForVoucher extraDestInfo = new ExtraInfoForVoucher();
        // createRelFile opens and destroys its own processor while this one is still alive. This
        // one is destroyed on both outcomes.
        boolean success = createRelFile(resultData, extraDestInfo, voucherPath);
        if (success) {
            destroyDRMWrapper(dpw);
            return null;
        } else {
            destroyDRMWrapper(dpw);
        	// A message recorded by createRelFile takes precedence over the generic localized
        	// text.
        	return extraDestInfo.errorMsg != null? extraDestInfo.errorMsg : error;
        }
    }

    /** 重新借阅 */
	public static String reBorrowBook(String contentFilePath, String baseUrl,
            String organization, String user, String pwd, Context context) {
        // Unlike return and renew, no expiry check is made, so a voucher that has run out can be
        // replaced. The flow is: log on, fetch a new trigger for the same book, parse it as an
        // ELib trigger, then download a license over the existing voucher file.
        String error = context.getResources().getString(
                R.string.reborrow_book_fail);
        // 判断文件是否存在
        if (!FileUtil.isFileExist(contentFilePath)) {
            return error;
        }
        // 判断文件是否存在
        String voucherPath = getVoucherPathByContentPath(contentFilePath);
        if (voucherPath == null || !FileUtil.isFileExist(voucherPath)) {
            return error;
        }

        // 进行登录操作
        if (baseUrl == null || baseUrl.length() == 0) {
        	return error;
        }
        if ((!baseUrl.contains("http")) && (!baseUrl.contains("HTTP"))) {
        	baseUrl = "http://" + baseUrl;
        }
        String token = ApabiBooksMgr.getTokenByLogon(baseUrl,
                organization, user, pwd);
        // A null or empty token is reported as a logon failure, and nothing is downloaded.
        if (token == null || token.length() == 0) {
            return context.getString(R.string.error_logon_failed);
        }

        // 下载触发文件
        // EPUB and PDF vouchers are named <id>.epub.cvx and <id>.pdf.cvx.
        String fileUID = FileUtil.getFileNameByPath(voucherPath).replaceFirst("\\.(epub|pdf)$", "");
        byte[] trigerBuffer = ApabiBooksMgr.getTriggerInfo(fileUID, baseUrl,
                token);
        if (trigerBuffer == null || trigerBuffer.length <=0 ) {
            return context.getResources().getString(
                    R.string.error_download_triggerfile);
        }
        // 2: ELib
        TriggerInfo trigInfo = parseTrigger(trigerBuffer, JusCenter.getApabiCurrentDirName(), 2);
        if (trigInfo == null) {
            return context.getResources().getString(
                    R.string.error_download_triggerfile);
        }
        ExtraInfoForVoucher extraDestInfo = new ExtraInfoForVoucher();
        // The new license is saved to the voucherPath the content file already maps to, so the
        // existing content file pairs with it unchanged.
        boolean success = downloadVoucherFile(trigInfo, "Borrow", true,
                extraDestInfo, voucherPath);
        if (success) {
            return null;
        }
        return extraDestInfo.errorMsg != null ? extraDestInfo.errorMsg : error;
	}

    /**
     * Requires the trigger to carry a meta id. The trigger's prepared request is posted to its
     * RightsIssuerURI, and a non-null reply is stored as the license at voucherFilePath. HTTP
     * failure details collected here are not passed back to the caller.
     */
    protected static boolean downloadVoucherFile(TriggerInfo trigInfo, String action, boolean online, ExtraInfoForVoucher extraDestInfo, String voucherFilePath) {
    	if (! trigInfo.haveMetaId()) {
    		return false;
    	}
    	String strURL = trigInfo.RightsIssuerURI;
    	RelFailedInfo failedInfo = new RelFailedInfo();
    	byte[] resultData = getRelRequestData(strURL, trigInfo.Request, failedInfo);
    	if (resultData == null) {
    		return false;
    	}
    	return createRelFile(resultData, extraDestInfo, voucherFilePath);
    }

	/**
	 * 向权利发放地址提交请求数据并返回响应内容
	 */
	public static byte[] getRelRequestData(String rightsIssuerURI,
			byte[] buffer) {
		// Same request without recording HTTP failure details.
		return getRelRequestData(rightsIssuerURI, buffer, null);
	}

	/**
	 * 向权利发放地址提交请求数据并返回响应内容，失败信息写入failedInfo
	 */
	public static byte[] getRelRequestData(String rightsIssuerURI,
	        byte[] buffer, RelFailedInfo failedInfo) {
		// Performs one POST of buffer to the URI with the reader's User-Agent and returns the full
		// response body. Null comes back for a null or empty URI, for a status other than 200
		// (recorded in failedInfo when given), and for any exception, which is only printed and
		// leaves failedInfo untouched.
		if (rightsIssuerURI == null || rightsIssuerURI.length() == 0) {
			return null;
		}
		if (DEBUG) {
			rightsIssuerURI = rightsIssuerURI.replace("devhost", "172.18.88.61");
		}
		ReaderLog.t(tag, "rightsIssuerURI = ", rightsIssuerURI);
		HttpURLConnection con = null;
		byte[] result = null;
		try {
			URL url = new URL(rightsIssuerURI);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("User-Agent", AndroidUtil
	                .getUserAgentName(ReaderDataEntry.getInstance()
	                        .getReaderShelfContext()));
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setInstanceFollowRedirects(true);
			con.setUseCaches(false);

			// 写请求数据
			OutputStream outStream = con.getOutputStream();
			// The body is fully written and the stream closed before getResponseCode, which
			// completes the request and reads the status line.
			outStream.write(buffer);
			outStream.flush();
			outStream.close();
			// 获取下载结果
			int responseCode = con.getResponseCode();
			if (responseCode != 200) {
				if (failedInfo != null) {
					failedInfo.isConnectionFailed = true;
					failedInfo.errorCodeOfHttpRequest = responseCode;
				}
				con.disconnect();
				return null;
			}
			InputStream inputStream = con.getInputStream();
			if (inputStream != null) {
				result = readStream(inputStream);
				inputStream.close();
			} else {
				ReaderLog.e(tag, "input stream is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Disconnecting here covers both a read body and a caught exception. The non-200 branch
		// disconnects itself before its early return.
		if (con != null) {
			con.disconnect();
		}
		return result;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. An IOException mid-read
	 * discards the partial data and returns null. The caller closes the stream.
	 */
	private static byte[] readStream(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len;
		try {
			while ((len = is.read(buff)) != -1) {
				baos.write(buff, 0, len);
			}
			baos.close();
			byte[] result = baos.toByteArray();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A license counts as created after two checks. First, the DRM processor's SaveLicense must
	 * return 0. Second, the file it wrote must have no non-empty /License/Agreement/Asset[1]/Error
	 * text. On either failure, the reason goes to extraDestInfo.errorMsg when an object is given,
	 * and false is returned. Both wrappers are destroyed on every path.
	 */
	public static boolean createRelFile(byte[] resultData, ExtraInfoForVoucher extraDestInfo, String voucherFilePath) {
		String workDir = getDRMWorkingDir();
		String devId = getDeviceId();
		// A missing work directory or device id is only logged. The processor is still created
		// with whatever values were returned.
		if (workDir == null || workDir.length() == 0) {
			ReaderLog.e(tag, "Work dir not created, program error.");
		}
		if (devId == null || devId.length() == 0) {
			ReaderLog.e(tag, "Work dir not created, program error.");
		}
    	DRMProcessorWrapper drmWrapper = DRMProcessorAssistant.create(workDir, devId);

    	int nret = DRMProcessorAssistant.SetLicenseFileName(drmWrapper, voucherFilePath);
    	if (nret != 0) {
    		ReaderLog.e(tag, "Failed to SetLicenseFileName when createRelFile, voucher path : " + voucherFilePath);
    		destroyDRMWrapper(drmWrapper);
    		return false;
    	}
    	DmString errorInfo = new DmString();
		int result = DRMProcessorAssistant.SaveLicense(drmWrapper, resultData, errorInfo);
		// A null error text becomes an empty string, so errorMsg is never null after a SaveLicense
		// failure.
		if (errorInfo.result == null) {
			errorInfo.result = "";
		}
		if (result != 0) {
			if (extraDestInfo != null) {
				extraDestInfo.errorMsg = errorInfo.result;
			}
			destroyDRMWrapper(drmWrapper);
			return false;
		}
        // The DRM processor is released before the saved voucher is reopened with the license
        // reader for the error check.
        destroyDRMWrapper(drmWrapper);
        LicenseProcessorWrapper licenseWrapper = new LicenseProcessorWrapper(voucherFilePath);
        DmString errorInfoValue = new DmString();
        licenseWrapper.GetXMLInfo("/License/Agreement/Asset[1]/Error", errorInfoValue);
        if (errorInfoValue.result != null && errorInfoValue.result.length() > 0) {
        	// 如果发生了错误
        	if (extraDestInfo != null) {
				extraDestInfo.errorMsg = errorInfoValue.result;
			}
        	destroyLicenseWrapper(licenseWrapper);
        	return false;
        }
        destroyLicenseWrapper(licenseWrapper);
		return true;
	}

	/**
	 * 获取触发文件中的ActionType
	 * @param triggerFilePath
	 * @return
	 */
	public static String getActionType(String triggerFilePath) {
		// Reads the type attribute of the trigger's RightsIssuerURI from a trigger file on disk;
		// null or whatever the reader leaves in the result is returned as is.
		return getTriggerXMLParasInfo(triggerFilePath,
		        "/Trigger/RORequestTrigger/ROTips/Asset/RightsIssuerURI/@type");
	}

	/**
	 * 获取shopID
	 * @param triggerFilePath
	 * @return
	 */
	public static String getShopID(String triggerFilePath) {
		// Takes the ClientData text after its first "=" and trims it, so "k= 12 " yields "12".
		// Null is returned when there is no "=", when "=" is the last character, or when the
		// trimmed value is empty.
		String type = getTriggerXMLParasInfo(triggerFilePath,
		        "/Trigger/RORequestTrigger/ROTips/Asset/ClientData");
		if (type == null) {
			return null;
		}
		int pos = type.indexOf("=");
		if (pos == -1 || pos == type.length() - 1) {
			return null;
		}
		String rawShopID = type.substring(pos + 1);
		if ((rawShopID == null) || (rawShopID.length() == 0)) {
			return null;
		}
		String shopID = rawShopID.trim();
		return (shopID == null || shopID.length() == 0) ? null : shopID;
	}

	private static String getTriggerXMLParasInfo(String xmlFilePath, String name) {
		// The return codes of SetCFXFileName and GetCFXData are not checked. A failure shows only
		// as whatever value.result then holds.
		DRMProcessorWrapper drmProcessorWrapper = DRMProcessorAssistant.create(getDRMWorkingDir(), getDeviceId());
        DmString value = new DmString();
		DRMProcessorAssistant.SetCFXFileName(drmProcessorWrapper, xmlFilePath);
        DRMProcessorAssistant.GetCFXData(drmProcessorWrapper, name, value);
        destroyDRMWrapper(drmProcessorWrapper);
        return value.result;
	}

	private static String getRelXMLParasInfo(String xmlFilePath, String name) {
		// Opens the license file, reads one XPath value and releases the reader before returning
		// the raw text.
		LicenseProcessorWrapper licenseWrapper = new LicenseProcessorWrapper(xmlFilePath);
		DmString value = new DmString();
		licenseWrapper.GetXMLInfo(name, value);
		destroyLicenseWrapper(licenseWrapper);
		return value.result;
	}

	/**
	 * 按下载类型解析触发文件数据
	 */
	public static TriggerInfo parseTrigger(byte[] trigerBuffer, String shopName, int downType) {
		// downType is mapped to the action string for the request's reader data. An unmapped type
		// returns null before any DRM work.
		String actionType = TriggerInfo.getRightsIssuerURIType(downType);
		if (actionType == null) {
			return null;
		}
		TriggerInfo ret = new TriggerInfo();
        ret = parseTrigger(trigerBuffer, actionType, shopName, ret);
        if (ret == null) {
            return null;
        }
		// Type is assigned after parsing, so callers always see downType here, whatever the parser
		// set.
		ret.Type = downType;
        return ret;
	}

    /**
     * 解析触发文件数据，将请求、地址及格式等信息填入triggerInfo
     */
    public static TriggerInfo parseTrigger(byte[] triggerBuffer, String action, String shopName, TriggerInfo triggerInfo) {
    	// Fills triggerInfo in a fixed order on one processor: load the trigger bytes, add reader
    	// data, build the request, take the first license URL, take the first content URL, then
    	// read the ROTips id, rights type, file format and an optional cover URL. Any required
    	// step that fails destroys the processor and returns null, and triggerInfo keeps the
    	// fields already filled.
    	String workingDir = getDRMWorkingDir();
        if (workingDir == null || !FileUtil.isDirectoryExist(workingDir)) {
            ReaderLog.e(tag, "Diretory desn't exist : " + workingDir);
            return null;
        }
        // An invalid device id is only logged. Parsing continues with it.
        String deviceId = getDeviceId();
        if (deviceId == null || deviceId.length() == 0) {
            ReaderLog.e(tag, "Device ID is invalid");
        }
        DRMProcessorWrapper drmWrapper =  DRMProcessorAssistant.create(workingDir, deviceId);
        int code = DRMProcessorAssistant.SetCFXStream(drmWrapper, triggerBuffer);
        if (code != 0) {
            ReaderLog.e(tag, "error code for  is SetCFXStream " + code);
            destroyDRMWrapper(drmWrapper);
            return null;
        }
        DmBytesArray request = new DmBytesArray();
        // The reader data must be added before GetRequest so the generated request carries the
        // action. Its own return code is ignored.
        DRMProcessorAssistant.AddExtentionData(drmWrapper, "/RORequest/ReaderData", getLinkParam(action));
        int requestErrorCode = DRMProcessorAssistant.GetRequest(drmWrapper, request);
        if (requestErrorCode != 0) {
            ReaderLog.e(tag, "Request error code is " + requestErrorCode);
            destroyDRMWrapper(drmWrapper);
            return null;
        }
        triggerInfo.Request = request.result;

        DmList urlList = new DmList();
        triggerInfo.ShopName = shopName;
        code = DRMProcessorAssistant.GetLicenseUrl(drmWrapper, urlList);
        if (code != 0) {
            ReaderLog.e(tag, "return code of GetLicenseUrl is " + code);
            destroyDRMWrapper(drmWrapper);
            return null;
        }
        if (urlList.list == null || urlList.list.isEmpty()) {
            ReaderLog.e(tag, urlList.list == null ? "null url list of GetLicenseUrl." : "empty url list of GetLicenseUrl.");
            destroyDRMWrapper(drmWrapper);
            return null;
        }
        triggerInfo.RightsIssuerURI = urlList.list.get(0);
        // urlList is reused, so the content URL lookup overwrites the license URL list already
        // consumed above.
        code = DRMProcessorAssistant.GetContentUrl(drmWrapper, urlList);
        if (code != 0) {
            ReaderLog.e(tag, "return code of GetContentUrl is " + code);
            destroyDRMWrapper(drmWrapper);
            return null;
        }
        if (urlList.list == null || urlList.list.isEmpty()) {
        	ReaderLog.e(tag, urlList.list == null ? "null url list of GetContentUrl." : "empty url list of GetContentUrl.");
            destroyDRMWrapper(drmWrapper);
            return null;
        }
        triggerInfo.ContentURI = urlList.list.get(0);
        DmString data = new DmString();
        code = DRMProcessorAssistant.GetCFXData(drmWrapper, "/Trigger/RORequestTrigger/ROTips/@id", data);
        if(code != 0) {
        	ReaderLog.e(tag, "return code of GetCFXData ROTips/@id is " + code);
            destroyDRMWrapper(drmWrapper);
            return null;
        }
        // The ROTips id, filtered for invalid characters, serves as the book's meta id, as
        // getMetaIdByParseTrigger returns it.
        triggerInfo.ROTipsID = FileUtil.filterInvalidChar(data.result);
        code = DRMProcessorAssistant.GetCFXData(drmWrapper, "/Trigger/RORequestTrigger/ROTips/Asset/RightsIssuerURI/@type", data);
        if(code != 0) {
        	ReaderLog.e(tag, "return code of GetCFXData RightsIssuerURI/@type is " + code);
            destroyDRMWrapper(drmWrapper);
            return null;
        }
        triggerInfo.RightsIssuerURIType = data.result;
        // The raw type attribute must be accepted by TriggerInfo, or parsing fails.
        if (!triggerInfo.updateTypeByRightsIssuerURIType()) {
        	ReaderLog.e(tag, "Failed to updateTypeByRightsIssuerURIType.");
            destroyDRMWrapper(drmWrapper);
        	return null;
        }

        code = DRMProcessorAssistant.GetCFXData(drmWrapper, "/Trigger/RORequestTrigger/ROTips/Asset/FileFormat", data);
        if(code != 0) {
        	ReaderLog.e(tag, "return code of GetCFXData Asset/FileFormat is " + code);
            destroyDRMWrapper(drmWrapper);
            return null;
        }
        triggerInfo.FileFormat = data.result;
        if (!triggerInfo.updateContentFormatByFileFormat()) {
        	ReaderLog.e(tag, "Failed to updateContentFormatByFileFormat.");
            destroyDRMWrapper(drmWrapper);
        	return null;
        }
        // The cover URL is optional. A non-zero code just leaves CoverUrl unset instead of
        // failing.
        int code1 = DRMProcessorAssistant.GetCFXData(drmWrapper, "/Trigger/RORequestTrigger/ROTips/Asset/CoverUrl", data);
        if(code1 == 0) {
            triggerInfo.CoverUrl = data.result;
        }
        destroyDRMWrapper(drmWrapper);
        return triggerInfo;
    }

    public static String getMetaIdByParseTrigger(byte[] triggerBuffer) {
        // Passes download type 0 and no shop name. Returns the ROTips id, or null when parsing
        // fails.
        TriggerInfo triggerInfo = parseTrigger(triggerBuffer, null, 0);
        return triggerInfo != null ? triggerInfo.ROTipsID : null;
    }

    private static String getLinkParam(String strAction) {
        // For the action "Borrow", the result is
        // "$UserID=$Reader_Version=1001001$Action=Borrow$Client_type=Android".
        String strTemp = "$UserID=$Reader_Version=1001001$Action=" + strAction + "$Client_type=Android";
        return strTemp;
    }

    /**
     * 内容路径转换为权利路径
     * @param contentFilePath
     * @return
     */
    private static String replaceContentPathSegWithVoucherPathSeg(String contentFilePath) {
    	// The folder segment must match the format detected from the file: CEBX files need
    	// "/CEBX/", EPUB "/EPUB/", PDF "/PDF/". Only the first occurrence becomes "/Voucher/", and
    	// the extension is then renamed through FileUtil.renameFileExt. A missing segment or any
    	// other format gives null.
    	if (contentFilePath == null) {
    		return null;
    	}
    	if (FileUtil.isCEBXFile(contentFilePath)) {
    		ReaderLog.i(tag, "replaceContentPathSegWithVoucherPathSeg isCEBXFile");
    		if (contentFilePath.indexOf("/CEBX/") == -1) {
    			return null;
    		} else {
    			return FileUtil.renameFileExt(contentFilePath.replaceFirst("/CEBX/","/Voucher/"), VOUCHER_EXTENSION);
    		}
    	} else if (FileUtil.isEPUBFile(contentFilePath)) {
    		ReaderLog.i(tag, "replaceContentPathSegWithVoucherPathSeg isEPUBFile");
    		if (contentFilePath.indexOf("/EPUB/") == -1) {
    			return null;
    		} else {
    			return FileUtil.renameFileExt(contentFilePath.replaceFirst("/EPUB/","/Voucher/"), VOUCHER_EPUB_EXTENSION);
    		}
    	} else if (FileUtil.isPDFFile(contentFilePath)) {
    		ReaderLog.i(tag, "replaceContentPathSegWithVoucherPathSeg isPDFFile");
    		if (contentFilePath.indexOf("/PDF/") == -1) {
    			return null;
    		} else {
    			return FileUtil.renameFileExt(contentFilePath.replaceFirst("/PDF/","/Voucher/"), VOUCHER_PDF_EXTENSION);
			}
		} else {
    		return null;
    	}
    }

    /**
     * 权利路径转换为内容路径
     * @param voucherPath
     * @return
     */
    private static String replaceVoucherPathSegWithContentPathSeg(String voucherPath) {
    	if (voucherPath == null ) {
    		return null;
    	}
		if (voucherPath.indexOf("/Voucher/") == -1) {
			return null;
		} else {
			// The compound extensions are tested before plain "cvx", which both contain. Otherwise
			// ".../Voucher/x.epub.cvx" would take the CEBX branch instead of becoming
			// ".../EPUB/x.epub".
			if (voucherPath.contains(VOUCHER_EPUB_EXTENSION)) {
		        return voucherPath.replaceFirst("/Voucher/", "/EPUB/").replace(VOUCHER_EPUB_EXTENSION, "epub");

			} else if (voucherPath.contains(VOUCHER_PDF_EXTENSION)) {
		        return voucherPath.replaceFirst("/Voucher/", "/PDF/").replace(VOUCHER_PDF_EXTENSION, "pdf");
			} else	if (voucherPath.contains(VOUCHER_EXTENSION)) {
		        return voucherPath.replaceFirst("/Voucher/", "/CEBX/").replace(VOUCHER_EXTENSION, "cebx");
			} else {
				return null;
			}
		}
	}

	public static String getWorkingDir() {
		return createWorkingDir();
	}

	public static String getDRMWorkingDir() {
		return createDRMWorkingDir();
	}

	/**
	 * mkdir creates only the last path level, so a missing parent makes it fail. A failed creation
	 * or a SecurityException returns null, and an existing directory is returned unchanged.
	 */
	private static String createWorkingDir() {
	    String tmpDir = ReaderDataEntry.getInstance().getWorkDir();
		File tempDir = new File(tmpDir);
		if(!tempDir.exists()){
		    boolean mkdir = false;
            try {
                mkdir = tempDir.mkdir();
            } catch (SecurityException e) {
                e.printStackTrace();
                return null;
            }
            if(!mkdir)
                return null;
        }
	    return tmpDir;
	}

    private static String createDRMWorkingDir() {
        // The DRM work directory is "workdir" under the cache root. It is created on demand with
        // the same single-level mkdir rule and null on failure.
        String tmpDir = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + File.separator + "workdir";
        File tempDir = new File(tmpDir);
        if (!tempDir.exists()) {
            boolean mkdir = false;
            try {
                mkdir = tempDir.mkdir();
            } catch (SecurityException e) {
                e.printStackTrace();
                return null;
            }
            if (!mkdir)
                return null;
        }
        return tmpDir;
    }

	private static String getDeviceId() {
        // Every DRM processor created here is bound to this device id.
        return ReaderDataEntry.getInstance().getDeviceId();
	}


}
