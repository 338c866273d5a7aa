/*
 * Draws the current text selection on a page: the selected rectangles, then both handles, then,
 * when enabled, a magnifier over the handle that was hit. draw does nothing until initialize has
 * supplied a TextSelector that reports it is ready for selection. The magnifier path asks the
 * Magnifiable for the page image and locates the hit handle's centre in that image. It then gives
 * the Magnifier both where to sample and where on screen to draw. Colors are packed ARGB ints
 * whose alpha and RGB are set separately.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.defs.Handle;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.util.Magnifier;
import com.galvovex.apabikit.view.Magnifiable;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/*
 * 负责选择所涉及的绘制等UI
 */
public class SelectionUI {
	/**
	 * Supplies selection state, handles and hit state; it stays null until initialize, and every
	 * drawing path checks it before use.
	 */
	private TextSelector mTextSelector = null;
	
	// 绘制时的颜色
	public int mRectColor = GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR;
	public int mAnchorPointColor = GraphicDefaults.DEFAULT_SELECT_ANCHOR_COLOR;
	
	// 放大镜
	private boolean mIsMagnifierVisible = true;
	private Magnifier mMagnifier = new Magnifier();
	
	// 为了取放大镜用图像
	private Magnifiable mMagnifiable = null;
	/**
	 * Reused each frame: getImageInfo fills its buffer, width and height, which are then passed to
	 * the magnifier as its source image.
	 */
	private Magnifiable.ImageInfo mImageInfo = new Magnifiable.ImageInfo();

	// 为了取得放大区中心点
	private Point mCenterOfMagnifiedArea = new Point();
	private Point mWhereToPutMagnified = new Point();
	
	public void initialize(TextSelector selector) {
		mTextSelector = selector;
	}
	
	public void initialize(TextSelector selector, Magnifiable magnifiable) {
		initialize(selector);
		
		setMagnifiable(magnifiable);
	}
	
	/**
	 * The background is copied only while the magnifier has none, so a later Magnifiable does not
	 * replace the first one's background; a null argument makes prepareMagnifierData fail.
	 */
	public void setMagnifiable(Magnifiable magnifiable) {
		mMagnifiable = magnifiable;
		if (mMagnifiable != null && !mMagnifier.haveBackgroundImage()) {
			mMagnifier.setBackgroundImage(mMagnifiable.getBackgroundImage());
		}
	}

	/**
	 * Keeps the current alpha and takes only the RGB of color: current 0x80FFFF00 with color
	 * 0xFF0000FF gives 0x800000FF.
	 */
	public void setRectColor(int color) {
		mRectColor = Color.argb(Color.alpha(mRectColor),
                Color.red(color), Color.green(color), Color.blue(color));
	}
	
	/**
	 * The argument is read as a packed color and only its top byte becomes the new alpha;
	 * 0x40000000 sets alpha 0x40 and keeps the RGB.
	 */
	public void setRectAlpha(int alpha) {
		mRectColor = Color.argb(Color.alpha(alpha),
                Color.red(mRectColor), Color.green(mRectColor), Color.blue(mRectColor));
	}

	public void setAnchorPointColor(int color) {
		mAnchorPointColor = Color.argb(Color.alpha(mAnchorPointColor),
                Color.red(color), Color.green(color), Color.blue(color));	
	}
	
	public void setAnchorPointAlpha(int alpha) {
		mAnchorPointColor = Color.argb(Color.alpha(alpha),
                Color.red(mAnchorPointColor), Color.green(mAnchorPointColor),
                Color.blue(mAnchorPointColor));	
	}
	
	public boolean isInitOK() {
		return mTextSelector != null && mTextSelector.isReadyForSelection();
	}
	
	/**
	 * Rectangles are drawn first so the handles sit on top of them; the magnifier comes last and
	 * is skipped unless the page animation setting equals -1.
	 */
	public void draw(Canvas canvas, PageView logicVeiw) {
		if (!isInitOK()) {return;}
	
		// 先绘制被选择部分
		drawSelected(canvas, logicVeiw);
		
		// 再绘制手柄
		mTextSelector.getFrontHandle().draw(canvas, logicVeiw, null);
		mTextSelector.getTailHandle().draw(canvas, logicVeiw, null);
		
		// 仅在翻页动画设置为-1时绘制放大镜
		if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != -1) {
			return;
		}
		if (mIsMagnifierVisible) {
			drawMagnified(canvas); // 放大镜
		}
	}
	
	protected void drawSelected(Canvas canvas, PageView coordConverter) {
		if (!isSelectedState()) {return;}
		
		// Rects are in logical page coordinates; each is converted to client pixels, and one that
		// has no client conversion is skipped without ending the loop.
		ArrayList<CommonRect> rects = getSelectedInfo().rects;
		if (rects == null) {return;}
		
		Paint paint = new Paint();
		paint.setColor(mRectColor);
		
		Rect rect;
		for (CommonRect er : rects) {
			rect = coordConverter.logicToClient(er);
			if (rect == null) {continue;}
			canvas.drawRect(rect, paint);
		}
	}
	
	
	
	/**
	 * 是否是选中的状态 
	 */
	private boolean isSelectedState() {
		return mTextSelector ==null? false :  mTextSelector.haveSelected();
	}
	
	private SelectedInfo getSelectedInfo() {
		return mTextSelector == null? null : mTextSelector.getSelectedInfo();
	}
	
	
	// - 放大镜 -   ----------------------------------------------------------
	
	public boolean haveMagnifier() {
		return mMagnifier != null;
	}
	
	protected void drawMagnified(Canvas canvas) {
		if (mMagnifier == null) {return;}
		
		if (!prepareMagnifierData()) {return;}
		mMagnifier.onDraw(canvas);
	}
	
	/**
	 * Returns false at the first missing piece (no Magnifiable, no selection, no side hit, no
	 * image, failed conversion), and drawMagnified then draws nothing this frame.
	 */
	private boolean prepareMagnifierData() {
		if (mMagnifiable == null || mMagnifier == null
				|| !isSelectedState()) {
			return false;
		}		

		HitStatus hitState = mTextSelector.getHitState();
		// Only a hit state that reports a side hit brings up the magnifier.
		if (hitState == null || !hitState.isSideHit()) {
			return false;
		}
		
		if (!mMagnifiable.getImageInfo(mImageInfo)) {
			return false;
		}
		if (!mMagnifier.setSourceImageData(mImageInfo.buffer, mImageInfo.width, mImageInfo.height)) {
			return false;
		}
				
		// 算出放大图像相对于整个图像的位置
		if (!getCenterPosOfMagnifiedArea(hitState, mCenterOfMagnifiedArea,
				mWhereToPutMagnified)) {
			return false;
		}
		
		// 设置放大图像的绘制位置
		mMagnifier.setTargetPos(mWhereToPutMagnified.x,
				mWhereToPutMagnified.y);
		
		// 准备放大图像像素
		return mMagnifier.prepareData(mCenterOfMagnifiedArea.x,
				mCenterOfMagnifiedArea.y,
				false);
	}
	
	/**
	 * 取入放大镜的区域中心位置、以及从何处开始绘制放大镜的位置
	 * 
	 * @param hitPoint - 
	 * 		点击使用的块种类（起始位置点、终了位置点还是中央部）
	 * @param centerOfMagnifiedArea - 
	 * 		放大图像所在区域的中心位置(image like. 绘制时要用）
	 * @param whereToDraw -
	 * 		放大镜中心点从哪个点开始绘制
	 * 		( 为了绘制时的接口提供）
	 */
	private boolean getCenterPosOfMagnifiedArea(HitStatus hitPoint,
			Point centerOfMagnifiedArea, Point whereToDraw) {
		
		// 根据哪个会点中分别对应不同处理
		// 取出锚点坐标
		Handle handle;
		// Any hit state other than eFrontHandle uses the tail handle.
		if (hitPoint == HitStatus.eFrontHandle) {
			handle = mTextSelector.getFrontHandle(); // 得到起始位置锚点信息
		} else {
			handle = mTextSelector.getTailHandle(); // 得到终了位置锚点信息
		}
		if (handle == null) {return false;}
		
		int x = handle.getX();
		// Vertical centre of the handle by halving the sum: top 100 and bottom 140 give 120.
		int y = ((handle.getTop() + handle.getBottom()) >> 1);
		
		// 坐标变换	
		if (mMagnifiable.haveSameCoordsSystems()) {
			// 不需要坐标变换时
			centerOfMagnifiedArea.x = x;
			centerOfMagnifiedArea.y = y;
			whereToDraw.x = x;
			whereToDraw.y = y;
		} else {
			// 坐标变换时
			//====== 将Client坐标系中的位置变成Image位置 ================		
			if (!mMagnifiable.docToClient(x, y, centerOfMagnifiedArea)) {
				return false; // ClientInfo is invalid
			}		
			whereToDraw.x = centerOfMagnifiedArea.x;
			whereToDraw.y = centerOfMagnifiedArea.y;
			
			//==== Image左上角的坐标 ==============================
			Offset imageOffset = new Offset();			
			if (!mMagnifiable.getOffsetFromClientToImage(imageOffset)) {
				return false;
			}
			
			//====== 求真正要放大区域的中央位置 ==================
			centerOfMagnifiedArea.x -= imageOffset.x;
			centerOfMagnifiedArea.y -= imageOffset.y;		
		}
		return true;
	}
	
	public Magnifier getMagnifier() {
		return mMagnifier;
	}
	
	public void setMagnifierVisible(boolean isMagnifierVisible) {
		mIsMagnifierVisible = isMagnifierVisible;
	}
	
	public boolean isMagnifierVisible() {
		return mIsMagnifierVisible;
	}
}
