package com.galvovex.apabikit.domain.doc.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.doc.txt.callback.TXTCatalogCallbackHandler;
import com.galvovex.apabikit.domain.doc.txt.fileread.TXTFileConvert;
import com.galvovex.apabikit.example.KitExample;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonInt;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.txtkit.ITXTCallBackHandler;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKLayoutParam;
import com.galvovex.txtkit.TPKRenderInfo;
import com.galvovex.txtkit.TPKSearchOption;
import com.galvovex.txtkit.TPKSearchResultManager;
import com.galvovex.txtkit.TPKTextRect;
import com.galvovex.txtkit.TXTAPIWrapper;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;
import com.galvovex.txtkit.TXTTextConverter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The SDK example's small UTF-8 text, converted, opened, paginated, rendered, searched and cataloged the way the SDK's TXT view does it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TXTEngineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String text;
	private TXTDocWrapper doc;

	@Before
	public void open() throws Exception {
		String book = KitExample.makeTxt(tmp.getRoot());
		text = new String(Files.readAllBytes(Paths.get(book)), StandardCharsets.UTF_8);
		String converted = new TXTFileConvert(RuntimeEnvironment.getApplication()).onConvert(book);
		TXTAPIWrapper api = new TXTAPIWrapper();
		assertTrue(api.init(tmp.getRoot().getPath(), tmp.getRoot().getPath()));
		doc = api.CreateDoc(converted);
		assertNotNull(doc);
		doc.nativeOpen(converted.substring(0, converted.lastIndexOf('.')), 2, TXTTextConverter.getTextConverter(), 1024 * 1024);
		TPKLayoutParam layout = new TPKLayoutParam();
		layout.DPI = 160;
		layout.lineGap = 1.25f;
		layout.paraSpace = 0.5f;
		layout.rcBoxV = new CommonBox(0, 0, 240, 200);
		layout.rcBoxH = layout.rcBoxV;
		layout.marginV = new CommonMargin(10, 10, 10, 10);
		layout.marginH = layout.marginV;
		doc.nativeSetLayoutParam(layout);
	}

	@Test
	public void paginatesAndRenders() {
		TPKDocInfo info = new TPKDocInfo();
		doc.nativeGetDocInfo(info);
		assertEquals(text.length(), info.docSize);
		final int[] updates = { 0 };
		assertEquals(0, doc.nativePagination(new ITXTCallBackHandler() {
			public void onBegin() {
			}

			public void onEnd(int nRet) {
			}

			public void onUpdateProgress(long now, long total) {
				assertTrue(now > 0 && now <= total);
				updates[0]++;
			}
		}));
		int pages = doc.getPageCount();
		assertTrue("pages " + pages, pages > 2);
		assertEquals(pages, updates[0]);
		TXTPageWrapper page = doc.getPage(new TXTPageWrapper(), 2);
		long start = page.nativeGetStartPos();
		assertEquals(2, doc.getPageNumByPos(start));
		assertEquals(start, doc.getPosByPageNum(2));
		TXTPageWrapper next = new TXTPageWrapper();
		doc.nativeGetNextPage(next, page);
		assertEquals(start + page.nativeGetDataSize(), next.nativeGetStartPos());

		Bitmap bmp = Bitmap.createBitmap(240, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFFFFFFF);
		doc.nativeRenderPage(new TPKRenderInfo(), bmp, page);
		int ink = 0;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 240; x++)
				if ((bmp.getPixel(x, y) & 0xFF) < 128)
					ink++;
		assertTrue("ink " + ink, ink > 100);
	}

	@Test
	public void searchesAndCatalogs() {
		TPKSearchOption option = new TPKSearchOption();
		option.pattern = "walrus";
		TPKSearchResultManager results = new TPKSearchResultManager();
		doc.nativeSearchText(option, results, new CommonInt(), 0, null);
		assertEquals(1, results.resultList.size());
		long pos = results.resultList.get(0).textPos;
		assertEquals(text.indexOf("walrus"), pos);
		TXTPageWrapper page = new TXTPageWrapper();
		doc.nativeGetPageByPos(page, (int) pos);
		TPKTextRect rects = new TPKTextRect();
		page.nativeGetTextRects(pos, pos + option.pattern.length() - 1, rects);
		assertEquals(1, rects.rects.size());
		CommonBox box = rects.rects.get(0);
		assertEquals(pos, page.hitTest(new android.graphics.Point((int) box.left + 2, (int) box.top + 2)));

		CatalogData catalog = CatalogEngine.create(null, null, null, doc, new TXTCatalogCallbackHandler()).getCatalog();
		assertEquals(2, catalog.getChildren().size());
		assertEquals("第二章 海象", catalog.getChildren().get(1).getTitle());
		assertEquals(text.indexOf("第二章"), catalog.getChildren().get(1).getPosition().index);
	}
}
