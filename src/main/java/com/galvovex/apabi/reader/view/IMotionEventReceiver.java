package com.galvovex.apabi.reader.view;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * 原始触摸接口实现。
 */
public interface IMotionEventReceiver {
	/**
	 * 是否等待第二次点击的处理，用于处理双击事件和普通的单击事件的互斥性。
	 *
	 * 等待第二次点击时，onDownClick并不会立即处理本次点击，此时如果发生了超过2秒的处理中断，
	 * 单击将无效，拖动无效，滑动无效。用于避免当用户双击时第一次点击由于加载页面等原因发生的迟缓
	 * 作为单击屏幕页面翻页命令被执行。
	 *
	 * 1. 如果发生了onLongPress事件，则此方法返回假
	 * 2. 在进入文字选择模式后，不应该再允许触屏拖动，因为无法在翻页正常运行的情况下保证选取的正确性
	 * 3. 在发生onMove事件后，进入无法处理状态，等到onMotionUp之后恢复可处理状态
	 * 4. 如果期间有onDownClick或onLongPress事件到来，则进入够两秒即恢复可处理状态
	 *
	 * @return 返回值为真时，外部引擎对onMove和onMotionUp方法的调用不能生效
	 */
	boolean isWaitingMoveEvent();

	/**
	 * 单击或双击。
	 * @param pt 点击位置
	 * @param callback 回调
	 * @return 点击是否有效
	 */
	boolean onDownClick(Point pt,
            SelectionCallback callback);

	/**
	 * 长按。
	 * @param pt 长按位置
	 * @param callback
	 */
	void onLongPress(Point pt, SelectionCallback callback);

	/**
	 * 移动。
	 * @param pt
	 * @param callback
	 */
	void onMove(Point pt, SelectionCallback callback);

	/**
	 * 释放。
	 * @param event 原始事件
	 * @param callback
	 * @return 是否拦截事件
	 */
	boolean onMotionUp(MotionEvent event,
            SelectionCallback callback);

	/**
	 * 有无未结束的用户操作。
	 * 空白页不算。
	 * @return 是否有未结束的用户操作。
	 */
	boolean haveUnfinishedOperation();

	/**
	 * 去除选取。
	 */
	void unSelectContent();
}
