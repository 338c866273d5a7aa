/*
 * Holds one permission constraint as nullable strings plus three int counters. The constructor
 * resets every field to null or 0, and each NewX setter copies a char array into one string field,
 * overwriting any earlier value.
 */
package com.galvovex.drmkit;

public class DmCConstraint {
	public String rangeType;
	public String range;
	public String countCycle;
	public String datetimeEnd;
	public String datetimeStart;
	public String interval;
	public String accumulated;
	public String printer;
	public String software;
	public String system;
	public String hardwareType;
	public String hardware;
	public String amountUnit;
	public String quantityUnit;
	public String quality;
	/**
	 * amount, quantity and count have no setters here and stay 0 unless assigned directly;
	 * amountUnit and quantityUnit are set separately.
	 */
	public int amount;
	public int quantity;
	public int count;
	
	/**
	 * String fields whose setters never run stay null, while a zero-length array gives an empty
	 * string, so readers can tell an absent value from an empty one.
	 */
	public DmCConstraint() {
		rangeType = null;
		range = null;
		countCycle = null;
		datetimeEnd = null;
		datetimeStart  = null;
		interval = null;
		accumulated = null;
		printer = null;
		software = null;
		system = null;
		hardwareType = null;
		hardware = null;
		amountUnit = null;
		quantityUnit = null;
		quality = null;
		
		amount = 0;
		quantity = 0;
		count = 0;
	}
	
	/**
	 * Copies chs, so later edits to the array do not affect range.
	 */
	public void NewRange(char [] chs)
	{
		range = new String(chs);
	}
	public void NewRangeType(char [] chs)
	{
		rangeType = new String(chs);
	}
	public void NewCountCycle(char [] chs)
	{
		countCycle = new String(chs);
	}
	public void NewDatetimeStart(char [] chs)
	{
		datetimeStart = new String(chs);
	}
	public void NewDatetimeEnd(char [] chs)
	{
		datetimeEnd = new String(chs);
	}
	public void NewAccumulated(char [] chs)
	{
		accumulated = new String(chs);
	}
	public void NewInterval(char [] chs)
	{
		interval = new String(chs);
	}
	public void NewSystem(char [] chs)
	{
		system = new String(chs);
	}
	public void NewSoftware(char [] chs)
	{
		software = new String(chs);
	}
	public void NewPrinter(char [] chs)
	{
		printer = new String(chs);
	}
	public void NewHardware(char [] chs)
	{
		hardware = new String(chs);
	}
	public void NewHardwareType(char [] chs)
	{
		hardwareType = new String(chs);
	}
	public void NewQuantityUnit(char [] chs)
	{
		quantityUnit = new String(chs);
	}
	public void NewAmountUnit(char [] chs)
	{
		amountUnit = new String(chs);
	}
	public void NewQuality(char [] chs)
	{
		quality = new String(chs);
	}
}
