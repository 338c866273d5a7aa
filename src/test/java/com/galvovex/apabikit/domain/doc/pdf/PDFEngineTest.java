package com.galvovex.apabikit.domain.doc.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.docengine.PDFCatalog;
import com.galvovex.apabikit.example.KitExample;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFOutlineWrapper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** A three-page PDF, opened, measured, rendered, searched and outlined through the SDK's PDF classes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFEngineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The SDK example's PDF, its outline with chapter 3 under chapter 1. */
	private File makePdf() throws Exception {
		File f = tmp.newFile("nested.pdf");
		try (PDDocument doc = PDDocument.load(new File(KitExample.makePdf(tmp.getRoot())))) {
			PDDocumentOutline outline = new PDDocumentOutline();
			doc.getDocumentCatalog().setDocumentOutline(outline);
			for (int i = 1; i <= 3; i++) {
				PDOutlineItem item = new PDOutlineItem();
				item.setTitle("Chapter " + i);
				item.setDestination(doc.getPage(i - 1));
				if (i == 3)
					outline.getFirstChild().addLast(item);
				else
					outline.addLast(item);
			}
			doc.save(f);
		}
		return f;
	}

	private static int inked(int[] px) {
		int n = 0;
		for (int p : px)
			if ((p & 0xffffff) != 0xffffff)
				n++;
		return n;
	}

	@Test
	public void opensRendersSearchesAndOutlines() throws Exception {
		File pdf = makePdf();
		String dir = tmp.newFolder("work").getPath();
		PDFDocInfoParser parser = new PDFDocInfoParser();
		assertTrue(parser.open(pdf.getPath(), null, dir, dir, dir));
		assertEquals("Walrus Book", parser.getTitle());
		assertEquals("A. Writer", parser.getAuthor());
		Bitmap cover = parser.getCover(true, 68, 100, 160);
		int[] coverPx = new int[68 * 100];
		cover.getPixels(coverPx, 0, 68, 0, 0, 68, 100);
		assertTrue("cover has ink", inked(coverPx) > 0);
		parser.close();

		PDFSyncCaller caller = new PDFSyncCaller();
		assertTrue(caller.init(dir, dir, dir));
		assertTrue(caller.open(pdf.getPath()));
		PDFDocWrapper doc = caller.getDoc();
		assertEquals(3, doc.GetPageCount());

		PDFPageRender render = new PDFPageRender(doc);
		CommonRect box = new CommonRect();
		assertTrue(render.getPageBox(2, 0, box));
		assertEquals(612f, box.right, 0.01f);
		assertEquals(792f, box.top, 0.01f);
		assertEquals(25.4f / 72, render.getMmsPerDocUnit(), 0.001f);

		// the whole page at half size, as the views pass it: clip in user space, y up
		Bitmap bmp = Bitmap.createBitmap(306, 396, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xffffffff);
		assertTrue(render.renderPage(new CommonBitmapInfoDev(), bmp, 2, 36, box, 1f, 1f, 0, 14));
		int[] px = new int[306 * 396];
		bmp.getPixels(px, 0, 306, 0, 0, 306, 396);
		assertTrue("page 2 has ink", inked(px) > 0);
		int top = 0;
		while (inked(Arrays.copyOfRange(px, top * 306, top * 306 + 306)) == 0)
			top++;
		assertTrue("text line near the top (y=700pt up, 46pt high at 0.5 px/pt)", top > 30 && top < 50);

		CommonSearchOption option = new CommonSearchOption();
		option.pattern = "walrus";
		PDFPageTextSearcher searcher = new PDFPageTextSearcher(doc);
		assertEquals(null, searcher.findTextInPage(1, option));
		ArrayList<CommonSearchResult> found = searcher.findTextInPage(2, option);
		assertEquals(1, found.size());
		CommonRect r = found.get(0).rects.get(0);
		assertTrue(r.left > 72 && r.right > r.left && r.right < 612);
		assertTrue(r.bottom < 702 && r.top > 700);
		assertEquals("Chapter 2 has the walrus", found.get(0).text);

		CatalogData catalog = new PDFCatalog(new PDFOutlineWrapper(doc.GetOutline())).getCatalog();
		assertNotNull(catalog);
		assertEquals(2, catalog.getChildren().size());
		CatalogData first = catalog.getChildren().get(0);
		assertEquals("Chapter 1", first.getTitle());
		assertEquals(1, first.getPosition().index);
		assertEquals("Chapter 3", first.getChildren().get(0).getTitle());
		assertEquals(3, first.getChildren().get(0).getPosition().index);
		assertEquals(2, catalog.getChildren().get(1).getPosition().index);
		caller.close();
	}
}
