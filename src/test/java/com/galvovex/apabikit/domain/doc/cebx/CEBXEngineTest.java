package com.galvovex.apabikit.domain.doc.cebx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.docengine.CEBXCatalog;
import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.readingdata.FixedCalculator;
import com.galvovex.apabikit.wrap.Kit;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** A two-page stand-in CEBX file opened, rendered, searched, outlined and selected through the SDK's CEBX classes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CEBXEngineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void opensRendersSearchesOutlinesAndSelects() throws Exception {
		String dir = tmp.newFolder("work").getPath();
		String path = write("sea.cebx", "CEBX\ntitle: Sea Notes\n\n# Shore\nThe tide is out.\n\f# Deep\nA walrus sleeps here.\n## Reef\nCoral grows.\n");
		CEBXFileWrapper file = new CEBXFileWrapper();
		assertTrue(KernelCalls.init(file, dir, dir, dir));
		assertTrue(KernelCalls.open(file, path));
		assertEquals(0, KernelCalls.getDocSecurityType(file));
		CEBXDocWrapper doc = KernelCalls.openDoc(file);
		assertEquals(2, doc.GetPageCount());
		assertNull(KernelCalls.getStructureDoc(doc));

		CEBXPageRender render = new CEBXPageRender(doc);
		CommonRect box = new CommonRect();
		assertTrue(render.getPageBox(2, 0, box));
		assertEquals(1480f, box.right, 0f);
		assertEquals(2100f, box.bottom, 0f);
		// 0.1 mm units at 127 dpi and scale 0.2: 0.1 px per unit
		Bitmap bmp = Bitmap.createBitmap(148, 210, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xffffffff);
		assertTrue(render.renderPage(new CommonBitmapInfoDev(), bmp, 2, 127, box, 0.2f, 0.2f, 0, 14));
		int[] px = new int[148 * 210];
		bmp.getPixels(px, 0, 148, 0, 0, 148, 210);
		int first = -1;
		for (int i = 0; i < px.length && first < 0; i++)
			if ((px[i] & 0xff) < 128)
				first = i / 148;
		assertTrue("ink in the first line (top 15 px)", first >= 15 && first < 24);

		CommonSearchOption option = new CommonSearchOption();
		option.pattern = "walrus";
		CEBXPageTextSearcher searcher = new CEBXPageTextSearcher(doc);
		assertNull(searcher.findTextInPage(1, option));
		ArrayList<CommonSearchResult> found = searcher.findTextInPage(2, option);
		assertEquals(1, found.size());
		CommonRect r = found.get(0).rects.get(0);
		assertEquals(240f, r.top, 0f);
		assertTrue(r.left > 150 && r.right > r.left);
		assertEquals("A walrus sleeps here.", found.get(0).text);
		assertEquals(2, found.get(0).matchBegin);

		CatalogData catalog = new CEBXCatalog(doc.GetOutline()).getCatalog();
		assertEquals(2, catalog.getChildren().size());
		assertEquals("Shore", catalog.getChildren().get(0).getTitle());
		CatalogData deep = catalog.getChildren().get(1);
		assertEquals(2, deep.getPosition().index);
		assertEquals("Reef", deep.getChildren().get(0).getTitle());

		ArrayList<CommonRect> rects = new ArrayList<>();
		String all = new FixedCalculator(doc.GetPage(2)).getTextRectsOfAllPage(rects);
		assertEquals("Deep\nA walrus sleeps here.\nReef\nCoral grows.", all);
		assertEquals(4, rects.size());
		file.CloseDoc(doc);
		file.Close();

		Kit.getInstance().setDefaultGBFont(new FontInfo.SingleFontInfo(dir + "/gb.ttf", "DefaultGBFontName", 0));
		Kit.getInstance().setDefaultAnsiFont(new FontInfo.SingleFontInfo(dir + "/ansi.ttf", "DefaultAnsiFontName", 0));
		CEBXDocInfoParser parser = new CEBXDocInfoParser();
		assertTrue(parser.open(path, dir, dir, dir));
		assertEquals("Sea Notes", parser.getTitle());
		assertEquals(1, parser.getDocSecurityType());
		assertEquals(2, parser.getPageCount());
		assertEquals("Deep", parser.getCatalog().getChildren().get(1).getTitle());
		Bitmap thumb = parser.getPageData(1, 74, 105, 127, new CommonRect());
		int[] tpx = new int[thumb.getWidth() * thumb.getHeight()];
		thumb.getPixels(tpx, 0, thumb.getWidth(), 0, 0, thumb.getWidth(), thumb.getHeight());
		int ink = 0;
		for (int p : tpx)
			if ((p & 0xffffff) != 0xffffff)
				ink++;
		assertTrue("page 1 thumbnail has ink", ink > 0);
		parser.close();

		CEBXFileWrapper drm = new CEBXFileWrapper();
		assertTrue(KernelCalls.open(drm, write("locked.cebx", "CEBX\nsecurity: drm\n\nsecret\n")));
		assertEquals(CEBXFileWrapper.XEK_SECURITY_DRM, KernelCalls.getDocSecurityType(drm));
		assertNull(KernelCalls.openDoc(drm));
	}
}
