package com.galvovex.txtkit;

/**
 * @class TPKClockTime
 * @brief 动画时长结构
 */
public class TPKClockTime{
	public double value; //! 时间跨度的毫秒值
	public boolean isIndefinite;

	public TPKClockTime() {
		value = 0;
		isIndefinite = false;
	}

	private TPKClockTime(double milliSec) {
		value = milliSec;
		isIndefinite = false;
	}
	private TPKClockTime(boolean isIndefinite) {
		value = 0;
		this.isIndefinite = isIndefinite;
	}

	/**
	 * 基于毫秒建立时间跨度值FromMilliseconds
	 * @param milliSec 时长值，单位为毫秒
	 * @return 返回TPKClockTime值
	 */
	public static TPKClockTime FromMilliseconds(double milliSec) {
		return new TPKClockTime(milliSec);
	}
	/**
	 * 基于秒建立时间跨度 值FromSeconds
	 * @param sec 时长值，单位为秒
	 * @return 返回TPKClockTime值
	 */
	public static TPKClockTime FromSeconds(double sec) {
		// Stored in milliseconds, so FromSeconds(1.5) holds 1500.
		return new TPKClockTime(sec * 1000);
	}
	/**
	 * 返回无限的时间跨度值
	 * @return 返回TPKClockTime值
	 */
	public static TPKClockTime Indefinite() {
		return new TPKClockTime(true);
	}

	/**
	 * 返回时间跨度值，单位为毫秒.
	 * @return double类型
	 */
	public double Milliseconds() {
		return value;
	}

	/**
	 *  返回时间跨度值，单位为秒.
	 * @return double类型
	 */
	public double Seconds() {
		return value * 0.001;
	}
	/**
	 * 判断是否是无限的时间跨度值.
	 * @return boolean类型
	 */
	public boolean IsIndefinite() {
		return isIndefinite;
	}
	/**
	 * 判断是否是缺省的时间跨度值值.
	 * @return boolean类型
	 */
	public boolean IsDefault() {
		// An indefinite span also has value 0, but it is not default.
		return (isZeroF(value) && !isIndefinite);
	}
	//判断一个double等于0
	private boolean isZeroF(double x) {
		// Values within plus or minus 0.0001 ms count as zero: 0.00005 is default, 0.001 is not.
		float __DK_DELTA = 0.0001f;
		return (x < __DK_DELTA && x > -__DK_DELTA);
	}
}
