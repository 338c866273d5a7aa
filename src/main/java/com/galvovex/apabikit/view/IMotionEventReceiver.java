/*
 * Declares how a touch receiver handles down, long-press, move and up events; the first three get
 * a Point and up gets the raw MotionEvent. It also reports pending operations or a waiting move,
 * and clears any selected content.
 */
package com.galvovex.apabikit.view;

import android.graphics.Point;
import android.view.MotionEvent;

public interface IMotionEventReceiver {

    /**
     * 短焦下来
     * @return 是否消费事件
     */
    boolean onDownClick(Point location);

    /**
     * 长焦下来
     */
    void onLongPress(Point location);

    /**
     * 移动
     */
    void onMove(Point location);

    /**
     * 松开点击
     * @return 是否消费事件
     */
    boolean onMotionUp(MotionEvent event);
    
    /**
     * 是否有未完成操作
     */
    boolean haveUnfinishedOperation();
    
    /**
     * 是否在等待移动事件
     */
    boolean isWaitingMoveEvent();

   /**
    * 清除未完成的操作；
    */
   void unSelectContent();
}
