package com.galvovex.apabikit;

import static com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN.*;
import static com.galvovex.apabikit.def.APABIKIT_DOC_TYPE.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitDocInfo;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.example.KitExample;
import com.galvovex.apabikit.wrap.Kit;
import com.galvovex.commondef.CommonRect;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The kit's start and ApabiKitDoc on files made here (jobs 1, 2 and 8 of the reading SDK). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApabiKitDocTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ApabiKitDoc open(String path, APABIKIT_DOC_TYPE type, Object expected) {
		ApabiKitDoc doc = ApabiKitDoc.create(type);
		assertEquals(path, expected, doc.open(path, type));
		return doc;
	}

	/** A fresh kit in this test's folder: the kit keeps the font paths of its first root. */
	static boolean initialize(Context context, File root) {
		ReflectionHelpers.setStaticField(Kit.class, "instance", null);
		return ApabiKit.initialize(context, root.getPath());
	}

	@Test
	public void initializeLaysOutTheKit() {
		ReflectionHelpers.setStaticField(Kit.class, "instance", null);
		Context context = RuntimeEnvironment.getApplication();
		assertNull(ApabiKitDoc.create(APABIKIT_DOC_TYPE_TXT));
		assertNull(ApabiKitScene.create(context, new FrameLayout(context), APABIKIT_DOC_TYPE_TXT));

		File root = new File(tmp.getRoot(), "kit");
		assertTrue(initialize(context, root));
		assertTrue(ApabiKit.isLibraryLoad());
		assertEquals("ApabiKit v1.0.0", ApabiKit.version());
		assertTrue(new File(root, "Cache/pageInfo/epub").isDirectory());
		assertTrue(new File(root, "Resource/Font/" + Kit.DEFAULT_GB_FILENAME).isFile());
		ApabiKit.destory();
	}

	@Test
	public void docGivesInfoCoverCountAndCatalog() throws Exception {
		File dir = tmp.getRoot();
		initialize(RuntimeEnvironment.getApplication(), new File(dir, "kit"));
		String[] files = { KitExample.makeTxt(dir), KitExample.makeEpub(dir), KitExample.makePdf(dir), KitExample.makeCebx(dir, "none") };
		APABIKIT_DOC_TYPE[] types = { APABIKIT_DOC_TYPE_TXT, APABIKIT_DOC_TYPE_EPUB, APABIKIT_DOC_TYPE_PDF, APABIKIT_DOC_TYPE_CEBX };
		String[] titles = { "book", "Sea Book", "Walrus Book", "Sea Notes" };
		int[] pages = { 0, 0, 0, 3 };
		for (int i = 0; i < files.length; i++) {
			ApabiKitDoc doc = open(files[i], types[i], APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL);
			ApabiKitDocInfo info = doc.getDocInfo();
			assertNotNull(files[i], info);
			assertEquals(titles[i], info.title);
			assertEquals(pages[i], doc.getPageCount());
			Bitmap cover = doc.getCover(true, 120, 160);
			assertEquals(files[i], i == 1 || i == 2, cover != null && inked(cover));
			if (i == 3) {
				CatalogData part2 = doc.getCatalog().getChildren().get(1);
				assertEquals("Part 2", part2.getTitle());
				assertEquals("Section 2.1", part2.getChildren().get(0).getTitle());
				assertTrue(inked(doc.getPageData(1, 148, 210, new CommonRect())));
			}
			doc.close();
			ApabiKitDoc.destroy(doc);
		}
		File bad = new File(dir, "bad.pdf");
		Files.write(bad.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
		ApabiKitDoc.destroy(open(bad.getPath(), APABIKIT_DOC_TYPE_PDF, APABIKIT_DOC_OPEN_RETURN_FAILED));
		ApabiKitDoc gone = ApabiKitDoc.create(APABIKIT_DOC_TYPE_TXT);
		ApabiKitDoc.destroy(gone);
		assertEquals(APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE, gone.open(files[0], APABIKIT_DOC_TYPE_TXT));
	}

	@Test
	public void destroyedDocCountsNoPages() {
		initialize(RuntimeEnvironment.getApplication(), new File(tmp.getRoot(), "kit"));
		ApabiKitDoc gone = ApabiKitDoc.create(APABIKIT_DOC_TYPE_TXT);
		ApabiKitDoc.destroy(gone);
		assertEquals(0, gone.getPageCount());
	}

	/** Whether a picture shows ink: a pixel, not transparent, with a colour below half. */
	static boolean inked(Bitmap b) {
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if ((b.getPixel(x, y) >>> 24) != 0 && (b.getPixel(x, y) & 0x808080) != 0x808080)
					return true;
		return false;
	}

	@Test
	public void protectedDocsNeverOpen() throws Exception {
		File dir = tmp.getRoot();
		initialize(RuntimeEnvironment.getApplication(), new File(dir, "kit"));
		File locked = new File(dir, "locked.pdf");
		try (PDDocument pd = PDDocument.load(new File(KitExample.makePdf(dir)))) {
			pd.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
			pd.save(locked);
		}
		ApabiKitDoc.destroy(open(locked.getPath(), APABIKIT_DOC_TYPE_PDF, APABIKIT_DOC_OPEN_RETURN_SECURITY));
		ApabiKitDoc.destroy(open(KitExample.makeCebx(dir, "password"), APABIKIT_DOC_TYPE_CEBX, APABIKIT_DOC_OPEN_RETURN_SECURITY));
		ApabiKitDoc.destroy(open(KitExample.makeCebx(dir, "drm"), APABIKIT_DOC_TYPE_CEBX, APABIKIT_DOC_OPEN_RETURN_DRM));
	}
}
