package com.galvovex.apabikit.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabikit.ApabiKit;
import com.galvovex.apabikit.ApabiKitDoc;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitDocInfo;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.def.SelectionCallback;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The calling app's part of the reading SDK: initialize, read a TXT, an EPUB, a PDF and a CEBX, show the TXT in a scene, print what comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KitExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = Files.createTempDirectory("kitexample").toFile();
		System.out.println("initialize: " + ApabiKit.initialize(activity, new File(dir, "kit").getPath())
				+ ", library loaded: " + ApabiKit.isLibraryLoad() + ", " + ApabiKit.version());

		String[] files = { makeTxt(dir), makeEpub(dir), makePdf(dir), makeCebx(dir, "none") };
		APABIKIT_DOC_TYPE[] types = { APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_TXT, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_EPUB,
				APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_PDF, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX };
		for (int i = 0; i < files.length; i++) {
			ApabiKitDoc doc = ApabiKitDoc.create(types[i]);
			System.out.println(types[i] + " open: " + doc.open(files[i], types[i]));
			ApabiKitDocInfo info = doc.getDocInfo();
			System.out.println("  info: " + (info == null ? null : info.title + " / " + info.author + " / " + info.publisher + " / " + info.number));
			System.out.println("  page count: " + doc.getPageCount());
			printCatalog("  catalog:", doc.getCatalog());
			Bitmap cover = doc.getCover(true, 120, 160);
			System.out.println("  cover: " + (cover == null ? null : cover.getWidth() + "x" + cover.getHeight()));
			doc.close();
			ApabiKitDoc.destroy(doc);
		}

		FrameLayout parent = new FrameLayout(activity);
		activity.setContentView(parent);
		ApabiKitScene scene = ApabiKitScene.create(activity, parent, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_TXT);
		FileHistoryInfo history = new FileHistoryInfo();
		history.filePath = files[0];
		scene.setHistoryRecord(history);
		scene.setDividePageUIUpdater(printing(DividePageUpdater.class));
		scene.setSelectionCallBack(printing(SelectionCallback.class));
		scene.setSearchCallback(printing(SearchCallback.class));
		System.out.println("scene open: " + scene.open(files[0], null, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_TXT));
		scene.initAndRefreshView();
		idle();
		System.out.println("  title: " + scene.getFileTitle() + ", page " + scene.getCurPageNo() + ", progress " + scene.getPercent());
		scene.flipScreen(1, false);
		idle();
		System.out.println("  after a page turn: page " + scene.getCurPageNo() + ", progress " + scene.getPercent());
		scene.startCatalogTask(printing(CatalogCallback.class));
		idle();
		scene.gotoPage(new PositionData(1));
		idle();
		System.out.println("  back to page " + scene.getCurPageNo() + ", chapter " + scene.getChapterTitle(new PositionData(1)));
		scene.startSearchInBook("walrus");
		idle();
		System.out.println("  search 'walrus' shows page " + scene.getCurPageNo());
		scene.searchNext();
		idle();
		System.out.println("  search next shows page " + scene.getCurPageNo());
		scene.closeSearch();
		ApabiKitScene.destroy(scene);
		ApabiKit.destory();
	}

	/** A callback that prints each call it gets. */
	@SuppressWarnings("unchecked")
	private static <T> T printing(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (args != null && args[0] instanceof CatalogData)
				printCatalog("  " + method.getName() + ":", (CatalogData) args[0]);
			else if (!method.getName().equals("toString"))
				System.out.println("  " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void printCatalog(String label, CatalogData data) {
		StringBuilder sb = new StringBuilder(label);
		if (data != null)
			for (CatalogData c : data.getChildren())
				sb.append(" [").append(c.getTitle()).append(" -> ").append(c.getPosition().index).append("]");
		System.out.println(data == null ? label + " null" : sb.toString());
	}

	public static String makeTxt(File dir) throws Exception {
		StringBuilder sb = new StringBuilder("第一章 开端\n");
		for (int i = 0; i < 40; i++)
			sb.append("The quick brown fox jumps over the lazy dog, line ").append(i).append(".\n");
		sb.append("第二章 海象\nThe walrus came at last.\n");
		File f = new File(dir, "book.txt");
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** The engine stand-in's CEBX: a header, then pages split by form feeds; security is none, password or drm. */
	public static String makeCebx(File dir, String security) throws Exception {
		File f = new File(dir, "sea-" + security + ".cebx");
		Files.write(f.toPath(), ("CEBX\ntitle: Sea Notes\nsecurity: " + security
				+ "\n\n# Shore\nThe tide is out.\n\f# Deep\nA walrus sleeps here.\n").getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	public static String makeEpub(File dir) throws Exception {
		File f = new File(dir, "book.epub");
		String[][] entries = {
				{ "mimetype", "application/epub+zip" },
				{ "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>" },
				{ "OPS/book.opf", "<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>Sea Book</dc:title>"
						+ "<dc:creator>A. Writer</dc:creator><dc:publisher>Shore Press</dc:publisher><meta name=\"cover\" content=\"img\"/></metadata>"
						+ "<manifest><item id=\"img\" href=\"cover.png\"/><item id=\"c1\" href=\"one.xhtml\"/><item id=\"c2\" href=\"two.xhtml\"/><item id=\"ncx\" href=\"toc.ncx\"/></manifest>"
						+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>" },
				{ "OPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>One</text></navLabel><content src=\"one.xhtml\"/></navPoint>"
						+ "<navPoint><navLabel><text>Two</text></navLabel><content src=\"two.xhtml\"/></navPoint></navMap></ncx>" },
				{ "OPS/one.xhtml", "<html><body><h1>One</h1><p>The sea and the sky.</p></body></html>" },
				{ "OPS/two.xhtml", "<html><body><h1>Two</h1><p>The walrus sat.</p></body></html>" } };
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			for (String[] e : entries) {
				zip.putNextEntry(new ZipEntry(e[0]));
				zip.write(e[1].getBytes(StandardCharsets.UTF_8));
			}
			zip.putNextEntry(new ZipEntry("OPS/cover.png"));
			Bitmap cover = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
			cover.eraseColor(0xFF3366CC);
			cover.compress(Bitmap.CompressFormat.PNG, 100, zip);
		}
		return f.getPath();
	}

	public static String makePdf(File dir) throws Exception {
		File f = new File(dir, "book.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDDocumentOutline outline = new PDDocumentOutline();
			doc.getDocumentCatalog().setDocumentOutline(outline);
			for (int i = 1; i <= 3; i++) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA, 24);
					cs.newLineAtOffset(72, 700);
					cs.showText("Chapter " + i + (i == 2 ? " has the walrus" : " is plain"));
					cs.endText();
				}
				PDOutlineItem item = new PDOutlineItem();
				item.setTitle("Chapter " + i);
				item.setDestination(page);
				outline.addLast(item);
			}
			doc.getDocumentInformation().setTitle("Walrus Book");
			doc.getDocumentInformation().setAuthor("A. Writer");
			doc.save(f);
		}
		return f.getPath();
	}
}
