package com.galvovex.apabi.reader.view.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galvovex.cebxkit.internal.CEBXTextRendererWrapper;
import com.galvovex.mercury.MpBox;
import com.galvovex.mercury.MpCharInfo;
import com.galvovex.mercury.MpLineInfo;
import com.galvovex.mercury.SimpleBlockLayoutEnumeratorWrapper;
import com.galvovex.mercury.SimpleBlockProcessorWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's TXT page path: one page of a text block laid out by the block processor and drawn character by character. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TXTBlockLayoutTest {
	@Test
	public void laysOutOnePageAndDrawsIt() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40; i++)
			sb.append("Line ").append(i).append(" of a plain text block.\n");
		String text = sb.toString();
		CEBXTextRendererWrapper renderer = new CEBXTextRendererWrapper();
		renderer.Create();
		SimpleBlockProcessorWrapper processor = renderer.GetSimpleBlockProcessor();
		assertNotNull(processor);
		processor.SetLineGap(1.25);
		processor.SetParaSpacing(0.5);
		processor.SetFirstLineIndent(2.0);
		processor.SetFontSize(16);
		MpBox box = new MpBox();
		box.X1 = 200;
		box.Y1 = 300;
		processor.SetBoundingBox(box);
		assertEquals(SimpleBlockProcessorWrapper.MP_LAYOUT_FOLLOWAFTER, processor.ProcessTextEx(text, true, false));
		SimpleBlockLayoutEnumeratorWrapper layout = processor.GetLayoutEnumerator();
		layout.BeginEnum();
		long count = layout.GetCharCount();
		assertTrue(count > 20 && count < text.length());
		MpLineInfo line = new MpLineInfo();
		int lines = 0, chars = 0;
		while (layout.MoveToNextLine()) {
			layout.GetCurrentLine(line);
			assertEquals(chars, line.nStartPos);
			assertTrue(line.getBottom() <= 300);
			chars += line.nCharCount;
			lines++;
		}
		assertEquals(count, chars);
		assertTrue(lines > 3);

		Bitmap bmp = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFFFFFFF);
		renderer.BeginPaintOnBitmap(bmp, 160, 1f, 0, 0, 1, 0, 0, 8L);
		renderer.SetTextColor(0xFF, 0x00, 0x00, 0x00);
		layout.BeginEnum();
		MpCharInfo ch = new MpCharInfo();
		for (long i = 0; i < count; i++) {
			layout.MoveToNextChar();
			layout.GetCurrentChar(ch);
			assertEquals(text.charAt((int) i), ch.ch);
			assertEquals(ch.ch != '\n', ch.bVisible);
			if (ch.bVisible)
				renderer.DrawCharacter(ch.ch, ch.x, ch.y);
		}
		assertFalse(layout.MoveToNextChar());
		renderer.EndPaint();
		layout.EndEnum();
		int ink = 0;
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 200; x++)
				if ((bmp.getPixel(x, y) & 0xFF) < 128)
					ink++;
		assertTrue("ink " + ink, ink > 100);
		processor.SetBlankLineStrategy(SimpleBlockProcessorWrapper.MP_BLANKLINE_IGNOREALL);
		processor.ProcessTextEx(text.replace("\n", "\n\n"), true, false);
		assertTrue("blank lines take no room", processor.GetLayoutEnumerator().GetCharCount() > count);
		renderer.Destroy();
	}
}
