package com.galvovex.apabikit.domain.doc.epub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbLayoutParam;
import com.galvovex.epubkit.EbParseLayoutResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A two-chapter EPUB made here, read through the SDK's parser and catalog, then laid out, rendered and searched as the EPUB view does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EPUBEngineTest {
	private static final byte[] COVER = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File makeEpub() throws Exception {
		File f = tmp.newFile("book.epub");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 30; i++)
			body.append("<p>Paragraph ").append(i).append(" of the sea &amp; the sky.</p>");
		String[][] entries = {
				{ "mimetype", "application/epub+zip" },
				{ "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>" },
				{ "OPS/book.opf", "<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>Sea Book</dc:title>"
						+ "<dc:creator>A. Writer</dc:creator><dc:publisher>Shore Press</dc:publisher><meta name=\"cover\" content=\"img\"/></metadata>"
						+ "<manifest><item id=\"c1\" href=\"text/one.xhtml\"/><item id=\"c2\" href=\"text/two.xhtml\"/>"
						+ "<item id=\"img\" href=\"cover.png\"/><item id=\"ncx\" href=\"toc.ncx\"/></manifest>"
						+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>" },
				{ "OPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>One</text></navLabel><content src=\"text/one.xhtml\"/>"
						+ "<navPoint><navLabel><text>Walrus</text></navLabel><content src=\"text/two.xhtml#w\"/></navPoint></navPoint>"
						+ "<navPoint><navLabel><text>Two</text></navLabel><content src=\"text/two.xhtml\"/></navPoint></navMap></ncx>" },
				{ "OPS/text/one.xhtml", "<html><head><title>x</title></head><body><h1>One</h1>" + body + "</body></html>" },
				{ "OPS/text/two.xhtml", "<html><body><h1>Two</h1><p>Calm.</p><p id=\"w\">The walrus sat.</p></body></html>" },
				{ "OPS/cover.png", new String(COVER, StandardCharsets.ISO_8859_1) } };
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			for (String[] e : entries) {
				zip.putNextEntry(new ZipEntry(e[0]));
				zip.write(e[1].getBytes(e[0].endsWith(".png") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
			}
		}
		return f;
	}

	@Test
	public void readsInfoCoverAndOutline() throws Exception {
		String dir = tmp.getRoot().getPath();
		EPUBDocInfoParser parser = new EPUBDocInfoParser();
		assertTrue(parser.open(makeEpub().getPath(), null, dir, dir, dir));
		assertEquals("Sea Book", parser.getTitle());
		assertEquals("A. Writer", parser.getAuthor());
		assertArrayEquals(COVER, parser.getCoverData());
		parser.close();

		EPUBDocWrapper doc = new EPUBAPIWrapper().OpenDoc(parser.getFilePath());
		CatalogData catalog = CatalogEngine.create(null, doc.GetOutline(), null, null, null).getCatalog();
		assertEquals(2, catalog.getChildren().size());
		CatalogData walrus = catalog.getChildren().get(0).getChildren().get(0);
		assertEquals("Walrus", walrus.getTitle());
		assertEquals(2, walrus.getPosition().index);
	}

	@Test
	public void paginatesRendersAndSearches() throws Exception {
		EPUBAPIWrapper api = new EPUBAPIWrapper();
		api.Init(tmp.getRoot().getPath(), tmp.getRoot().getPath(), tmp.getRoot().getPath());
		EPUBDocWrapper doc = api.OpenDoc(makeEpub().getPath());
		assertNotNull(doc);
		assertEquals(2, doc.GetChapterCount());
		EbLayoutParam layout = new EbLayoutParam();
		layout.dpi = 160;
		layout.fontSize = 10;
		layout.zoom = 1;
		layout.boxVertical = new CommonBox(0, 0, 50, 60);
		layout.boxHorizontal = layout.boxVertical;
		layout.marginVertical = new CommonMargin(5, 5, 5, 5);
		layout.marginHorizontal = layout.marginVertical;
		doc.SetDefaultLayoutParam(layout);

		EPUBChapterWrapper one = doc.GetChapter(1);
		int pages = one.parseAndPaginate();
		assertTrue("pages " + pages, pages > 2);
		EbParseLayoutResult result = new EbParseLayoutResult();
		assertNotNull(one.GetPage(-1, result));
		assertEquals(0, result.ret);
		assertEquals(pages, result.pageNo);
		assertTrue(one.GetChapterInfo().sizePercent > 0.5f);

		EPUBPageWrapper page = one.GetPage(1, result);
		CommonRect view = new CommonRect();
		view.right = 50;
		view.bottom = 60;
		Bitmap bmp = Bitmap.createBitmap(315, 378, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFFFFFFF);
		assertTrue(page.RenderPageOnBitmap(bmp, 1, 160, view, 1, 1, 0, 0));
		int ink = 0;
		for (int y = 0; y < bmp.getHeight(); y++)
			for (int x = 0; x < bmp.getWidth(); x++)
				if ((bmp.getPixel(x, y) & 0xFF) < 128)
					ink++;
		assertTrue("ink " + ink, ink > 100);

		EPUBChapterWrapper two = doc.GetChapter(2);
		EPUBPageWrapper found = two.GetPage("w", result);
		CommonSearchOption option = new CommonSearchOption();
		option.pattern = "walrus";
		ArrayList<CommonSearchResult> hits = found.FindTextInPage(option);
		assertEquals(1, hits.size());
		CommonRect r = hits.get(0).rects.get(0);
		assertTrue(r.left >= 5 && r.right <= 45 && r.top >= 5 && r.bottom <= 55);
	}
}
