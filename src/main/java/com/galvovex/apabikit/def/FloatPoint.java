package com.galvovex.apabikit.def;

import java.io.Serializable;

/**
 * <B>浮点数二维空间点	</B>
 * 用于表示二维空间中一个点，特别是点位坐标可以为浮点值
 * <p>
 * 内部主要提供两个成员，x表示x轴位置，y表示y轴位置
 */
public class FloatPoint implements Serializable{


	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = 7206840378313466395L;

	/**
	 * x值
	 */
	public float x;

	/**
	 * y值
	 */
	public float y;

	/**
	 * 构造函数
	 */
	public FloatPoint()
	{

	}

	/**
	 * 构造函数，根据给定的值为成员初始化
	 * @param _x
	 * @param _y
	 */
	public FloatPoint( float _x , float _y )
	{
		// No validation; any float, NaN included, is stored as given.
		x = _x;
		y = _y;
	}

	/**
	 * toString
	 */
	public String toString()
	{
		// Coordinates are truncated for display: (1.9, -2.7) prints "pos : 1 , -2".
		return String.format( "pos : %d , %d" , (int)x , (int)y );
	}

	public void copyTo( FloatPoint dest ) {
		dest.x = x;
		dest.y = y;
	}

}
