/*
 * Float span; the int contains truncates both ends and includes them, the float contains excludes
 * both.
 */
package com.galvovex.apabikit.readingdatacmndef;

/**
 * 浮点表示的线段
 * 
 * 例：	这是一个　　测试
 * 从2.3到5.1
 * 
 * 由于想针对列数计算出坐标，于是使用浮点从而消除误差
 *  
 */
public class FloatSpan {
	public float from, to;
	
	public boolean contains(int x) {
		return (int)from <= x && x <= (int)to;
	}
	
	public boolean contains(float x) {
		return from < x && x < to;
	}
}
