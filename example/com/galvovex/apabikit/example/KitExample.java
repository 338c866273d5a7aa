package com.galvovex.apabikit.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.testutil.Books;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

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

	/** The small books of the tests (Books), under this example's names and titles. */
	public static String makeTxt(File dir) throws Exception {
		StringBuilder sb = new StringBuilder("第一章 开端\n");
		for (int i = 0; i < 40; i++)
			sb.append("The quick brown fox jumps over the lazy dog, line ").append(i).append(".\n");
		sb.append("第二章 海象\nThe walrus came at last.\n");
		return Books.txt(dir, "book.txt", sb.toString(), "UTF-8").getPath();
	}

	/** Security is none, password or drm. */
	public static String makeCebx(File dir, String security) throws Exception {
		return Books.cebx(dir, "sea-" + security + ".cebx", "Sea Notes", security).getPath();
	}

	public static String makeEpub(File dir) throws Exception {
		return Books.epub(dir, "book.epub", "Sea Book", "A. Writer", "Shore Press").getPath();
	}

	public static String makePdf(File dir) throws Exception {
		return Books.pdf(dir, "book.pdf", "Walrus Book", "A. Writer", 3).getPath();
	}
}
