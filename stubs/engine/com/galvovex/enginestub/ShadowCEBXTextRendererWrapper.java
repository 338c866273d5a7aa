// Stand-in for the native side of cebxkit's CEBXTextRendererWrapper: owns one block processor and draws its characters into the caller's Bitmap.
package com.galvovex.enginestub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.galvovex.cebxkit.internal.CEBXTextRendererWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(CEBXTextRendererWrapper.class)
public class ShadowCEBXTextRendererWrapper {
	static final class Renderer {
		long block;
		Canvas canvas;
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@RealObject
	private CEBXTextRendererWrapper real;

	private Renderer renderer() {
		return FixedHandles.get((Long) ReflectionHelpers.getField(real, "mXEKTextRenderer"), Renderer.class);
	}

	@Implementation
	protected void Create() {
		Renderer r = new Renderer();
		r.paint.setColor(Color.BLACK);
		r.block = FixedHandles.put(new ShadowSimpleBlockProcessorWrapper.Block());
		ReflectionHelpers.setField(real, "mXEKTextRenderer", FixedHandles.put(r));
	}

	@Implementation
	protected void Destroy() {
		Renderer r = renderer();
		if (r != null)
			FixedHandles.remove(r.block);
		FixedHandles.remove((Long) ReflectionHelpers.getField(real, "mXEKTextRenderer"));
		ReflectionHelpers.setField(real, "mXEKTextRenderer", 0L);
	}

	@Implementation
	protected long GetXEKSimpleBlockProcessor() {
		Renderer r = renderer();
		return r == null ? 0 : r.block;
	}

	@Implementation
	protected long SetDefaultFontFaceName(String fontFaceName, int nCharset) {
		Renderer r = renderer();
		if (r == null)
			return 1;
		r.paint.setTypeface(TextLayout.typeface(fontFaceName));
		return 0;
	}

	/** The callers pass alpha first, then red, green and blue. */
	@Implementation
	protected long SetTextColor(int red, int green, int blue, int alpha) {
		Renderer r = renderer();
		if (r == null)
			return 1;
		r.paint.setColor(Color.argb(red, green, blue, alpha));
		return 0;
	}

	@Implementation
	protected long BeginPaintOnBitmap(Bitmap bitmap, int bitmapDevType, float dpiX, float dpiY, float viewWidth,
			float viewHeight, float zoomRate, float rotateRate, long pageID) {
		Renderer r = renderer();
		if (r == null || bitmap == null || bitmap.isRecycled())
			return 1;
		r.canvas = new Canvas(bitmap);
		return 0;
	}

	@Implementation
	protected long DrawCharacter(char character, double x, double y) {
		Renderer r = renderer();
		ShadowSimpleBlockProcessorWrapper.Block b = r == null ? null : FixedHandles.get(r.block,
				ShadowSimpleBlockProcessorWrapper.Block.class);
		if (b == null || r.canvas == null)
			return 1;
		r.paint.setTextSize((float) b.fontSize);
		r.canvas.drawText(String.valueOf(character), (float) x, (float) y, r.paint);
		return 0;
	}

	@Implementation
	protected long EndPaint() {
		Renderer r = renderer();
		if (r != null)
			r.canvas = null;
		return 0;
	}
}
