// Stand-in for the engine's raster device: draws with java.awt over the caller's own pixels (Bitmap or int[] ARGB).
package com.galvovex.enginestub;

import android.graphics.Bitmap;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class AwtPixels {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final Map<String, Font> loaded = new HashMap<>();

	/** The font registered under face (case ignored) at size, or null when none is or its file can't be read. */
	static synchronized Font font(String face, float size) {
		for (Map.Entry<String, String> e : TextLayout.fonts.entrySet()) {
			if (face == null || !e.getKey().equalsIgnoreCase(face))
				continue;
			Font f = loaded.get(e.getValue());
			try {
				if (f == null)
					loaded.put(e.getValue(), f = Font.createFont(Font.TRUETYPE_FONT, new File(e.getValue())));
				return f.deriveFont(size);
			} catch (Exception x) {
				return null;
			}
		}
		return null;
	}

	interface Painter {
		void paint(Graphics2D g) throws Exception;
	}

	static boolean onBitmap(Bitmap bmp, Painter painter) {
		if (bmp == null)
			return false;
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		if (!onPixels(px, w, h, painter))
			return false;
		bmp.setPixels(px, 0, w, 0, 0, w, h);
		return true;
	}

	static boolean onPixels(int[] px, int w, int h, Painter painter) {
		if (painter == null || px == null || w <= 0 || h <= 0 || px.length < w * h)
			return false;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, w, h, px, 0, w);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		try {
			painter.paint(g);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			g.dispose();
		}
		img.getRGB(0, 0, w, h, px, 0, w);
		return true;
	}
}
