/*
 * Zoom operator whose scale and end-of-pinch callbacks do nothing.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.graphics.PointF;

public class TXTPageViewZoomOperator extends PageViewZoomOperator
{
    @Override
    void onMultiTouchZoomingOver()
    {
    }

    @Override
    void onScale(MultiMotionParam zoomParam, PointF fPointF)
    {
    }
}
