/*
 * Works out how a bought font's licence stands against the current time. Each method takes the
 * purchase instant from Tools.getServerBuyTime(key), sometimes adds the licence length in months,
 * and subtracts that instant from now in milliseconds. The difference lx is then sorted into
 * buckets using the day constants. checkFontDays and checkFontDays2 first read the current font's
 * key and lifetime through FontLifeTimeDAO, closing it before any date work; the other two methods
 * take the key directly.
 */
package com.ixravik.logic;

import android.content.Context;

import com.ixravik.data.FontLifeTimeDAO;
import com.ixravik.util.Tools;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 处理过期提醒的逻辑文件
 */
public class FontCommLogic {
	
	/**
	 * 提醒在前一天提醒
	 */
	public final static long DAY1 = 24*60*60*1000;
	
	/**
	 * 提醒在前1-2天提醒
	 */
	public final static long DAY2 = 2*DAY1;
	
	/**
	 * 提醒在前2-3天提醒
	 */
	public final static long DAY3 = 3*DAY1;
	
	/**
	 * 提醒在前21-22天提醒
	 */
	public final static long FU_DAY21 = -21*DAY1;
	
	
	/**
	 * Returns 0 when there is no current font or no key. It returns -1 when expiry is up to 21
	 * days ahead, -22 when it is further ahead, 1, 2 or 3 when expiry passed within that many
	 * days, and 4 otherwise, including lx exactly 0. For example, expiry 10 days ahead gives lx =
	 * -10*DAY1, which is at least FU_DAY21, so the result is -1.
	 */
	public static int checkFontDays(Context context) {
		int font_day = 0;
		long l1,l2,lx;
		FontLifeTimeDAO mFontLifeTimeDAO;
		Calendar buytime;

		mFontLifeTimeDAO = new FontLifeTimeDAO(context);
		mFontLifeTimeDAO.open();

		HashMap<String, Object> mdata =	mFontLifeTimeDAO.queryNowFont();

		mFontLifeTimeDAO.close();
		if (mdata.size() > 0) {
			String key = (String) mdata.get("key");
			if (key == null || key.length() == 0) {
				//未购买
			}else{
				String strFontLifetime = (String) mdata.get("lifetime");
				// lifetime is stored as text and must parse as an int, or parseInt throws
				// NumberFormatException.
				int nfontlife = Integer.parseInt(strFontLifetime);
				Calendar today = Calendar.getInstance();

				buytime = Tools.getServerBuyTime(key);
				// The expiry instant is the purchase time plus nfontlife calendar months.
				buytime.add(Calendar.MONTH, nfontlife);
				l1 = today.getTimeInMillis();
				l2 = buytime.getTimeInMillis();
				lx = l1 - l2;
				
				Date mDate = new Date(l1);
				mDate.toLocaleString();
				
				Date mDate2 = new Date(l2);
				mDate2.toLocaleString();
				
				System.out.println("l1:" + mDate.toLocaleString()+ " l2:" + mDate2.toLocaleString());
				
				if (lx < 0) {
					if(lx >= FU_DAY21){
						font_day = -1;
					}else{
						font_day = -22; // 过了有效期
					}
				} else if(lx>0 && lx<=DAY1){
					//前一天
					font_day = 1;
				}else if(lx>DAY1 && lx<=DAY2){
					//前1-2天
					font_day = 2;
				}else if(lx>DAY2 && lx<=DAY3){
					//前2-3天
					font_day = 3;
				}else{
					//过了3天呢...
					font_day = 4;
				}

			}
		}
		
		return font_day;
	}

	
	/**
	 * No months are added here. The result is true only when lx <= FU_DAY21, that is, when the
	 * purchase instant lies at least 21 days after now. It is false when there is no font or no
	 * key.
	 */
	public static boolean checkFontDays2(Context context) {
		boolean is = false;
		long l1, l2, lx;
		FontLifeTimeDAO mFontLifeTimeDAO;
		Calendar buytime;

		mFontLifeTimeDAO = new FontLifeTimeDAO(context);
		mFontLifeTimeDAO.open();

		HashMap<String, Object> mdata = mFontLifeTimeDAO.queryNowFont();

		mFontLifeTimeDAO.close();
		if (mdata.size() > 0) {
			String key = (String) mdata.get("key");
			if (key == null || key.length() == 0) {
				// 未购买
			} else {
				Calendar today = Calendar.getInstance();

				buytime = Tools.getServerBuyTime(key);
				l1 = today.getTimeInMillis();
				l2 = buytime.getTimeInMillis();
				lx = l1 - l2;

				Date mDate = new Date(l1);
				mDate.toLocaleString();
				
				if (lx <= FU_DAY21) {
					is = true;
				}

			}
		}

		return is;
	}
   
	
	/**
	 * 按购买时间加上有效月数计算当前的到期状态
	 * @param key
	 * @param nfontlife 有效月数
	 * @return
	 */
	public static int anotherCheckFontDays21(Context context,String key,int nfontlife) {
		// The buckets are the same as in checkFontDays, but the caller supplies the key and month
		// count, so the database is not touched.
		int font_day = 0;
		long l1,l2,lx;
		Calendar buytime;
		
		Calendar today = Calendar.getInstance();

		buytime = Tools.getServerBuyTime(key);
		buytime.add(Calendar.MONTH, nfontlife);
		l1 = today.getTimeInMillis();
		l2 = buytime.getTimeInMillis();
		lx = l1 - l2;
		
		Date mDate = new Date(l1);
		mDate.toLocaleString();
		
		if (lx < 0) {
			if(lx >= FU_DAY21){
				font_day = -1;
			}else{
				font_day = -22; // 过了有效期
			}
		} else if(lx>0 && lx<=DAY1){
			//前一天
			font_day = 1;
		}else if(lx>DAY1 && lx<=DAY2){
			//前1-2天
			font_day = 2;
		}else if(lx>DAY2 && lx<=DAY3){
			//前2-3天
			font_day = 3;
		}else{
			//过了3天呢...
			font_day = 4;
		}

		return font_day;
	}
	
	/**
	 * 起始时间是否在21天前
	 * @param context
	 * @return
	 */
	public static boolean isBuyDateBefore21(Context context,String key) {
		boolean is = false;
		long l1, l2, lx;
		Calendar buytime;

		Calendar today = Calendar.getInstance();

		buytime = Tools.getServerBuyTime(key);
		l1 = today.getTimeInMillis();
		l2 = buytime.getTimeInMillis();
		lx = l1 - l2;

		// The comparison is strict here, so exactly -21 days gives false, while checkFontDays2
		// gives true for the same value.
		if (lx < FU_DAY21) {
			is = true;
		}

		return is;
	}
	
}
