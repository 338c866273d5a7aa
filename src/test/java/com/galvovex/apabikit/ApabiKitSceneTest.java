package com.galvovex.apabikit;

import static com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN.*;
import static com.galvovex.apabikit.def.APABIKIT_DOC_TYPE.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.APABIKIT_TEXT_ALIGN;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.example.KitExample;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.wrap.Kit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** ApabiKitScene on files made here (jobs 3 to 7 of the reading SDK). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApabiKitSceneTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Activity activity;
	/** Each callback call, as "name" or "name:first argument". */
	private final List<String> calls = new ArrayList<>();

	@Before
	public void initialize() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApabiKitDocTest.initialize(activity, new File(tmp.getRoot(), "kit"));
	}

	@SuppressWarnings("unchecked")
	private <T> T recording(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(method.getName() + (args == null ? "" : ":" + args[0]));
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Runs the main looper until a callback got this call, for at most ten seconds. */
	private void await(String call) throws InterruptedException {
		for (int i = 0; i < 200 && calls.stream().noneMatch(c -> c.startsWith(call)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private ApabiKitScene open(String path, APABIKIT_DOC_TYPE type) throws Exception {
		FrameLayout parent = new FrameLayout(activity);
		activity.setContentView(parent);
		ApabiKitScene scene = ApabiKitScene.create(activity, parent, type);
		FileHistoryInfo history = new FileHistoryInfo();
		history.filePath = path;
		scene.setHistoryRecord(history);
		scene.setDividePageUIUpdater(recording(DividePageUpdater.class));
		scene.setSelectionCallBack(recording(SelectionCallback.class));
		scene.setSearchCallback(recording(SearchCallback.class));
		assertEquals(path, APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL, scene.open(path, null, type));
		scene.initAndRefreshView();
		idle();
		if (type == APABIKIT_DOC_TYPE_TXT || type == APABIKIT_DOC_TYPE_EPUB)
			await("updatePageNums");
		return scene;
	}

	@Test
	public void sceneOpensTurnsZoomsAndTakesSettings() throws Exception {
		File dir = tmp.getRoot();
		String[] files = { KitExample.makeTxt(dir), KitExample.makeEpub(dir), KitExample.makePdf(dir), KitExample.makeCebx(dir, "none") };
		APABIKIT_DOC_TYPE[] types = { APABIKIT_DOC_TYPE_TXT, APABIKIT_DOC_TYPE_EPUB, APABIKIT_DOC_TYPE_PDF, APABIKIT_DOC_TYPE_CEBX };
		for (int i = 0; i < files.length; i++) {
			ApabiKitScene scene = open(files[i], types[i]);
			assertEquals(files[i], 1, scene.getCurPageNo());
			View shown = activity.findViewById(android.R.id.content);
			Bitmap shot = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
			shown.draw(new Canvas(shot));
			assertTrue(files[i], ApabiKitDocTest.inked(shot));
			scene.flipScreen(1, false);
			idle();
			assertEquals(files[i], 2, scene.getCurPageNo());
			scene.flipScreen(1, true);
			idle();
			assertEquals(files[i], 1, scene.getCurPageNo());
			ApabiKitScene.destroy(scene);
		}
		ApabiKitScene scene = open(files[0], APABIKIT_DOC_TYPE_TXT);
		scene.gotoPage(new PositionData(3));
		idle();
		assertEquals(3, scene.getCurPageNo());
		assertTrue(scene.getPercent() > 0.2f);
		scene.startCatalogTask(recording(CatalogCallback.class));
		await("onCatalogEnd");
		assertEquals("第一章 开端", scene.getChapterTitle(new PositionData(3)));
		scene.onZoomIn();
		scene.onZoomOut();
		ApabiKitSettings settings = new ApabiKitSettings();
		settings.setGBKFont(Kit.DEFAULT_GB_FONTNAME, Kit.getInstance().getGbFontPath());
		settings.setLineSpacing(2f);
		settings.setTextAlginType(APABIKIT_TEXT_ALIGN.APABIKIT_TEXT_ALIGN_LEFT);
		settings.setLeftPageMargin(40);
		settings.setBackgroundColor(0xFF202020);
		calls.clear();
		scene.updateSetting(settings);
		scene.updateTheme();
		await("updatePageNums");
		assertTrue(calls.toString(), calls.contains("updatePageNums:" + scene.getPageCount()));
		idle();
		View shown = activity.findViewById(android.R.id.content);
		Bitmap shot = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
		shown.draw(new Canvas(shot));
		boolean white = false;
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				white |= shot.getPixel(x, y) == 0xFFFFFFFF;
		assertTrue("the night theme (0xFF202020) draws white text", white);
	}

	@Test
	public void dividePageReportsProgressAndPages() throws Exception {
		ApabiKitScene scene = open(KitExample.makeTxt(tmp.getRoot()), APABIKIT_DOC_TYPE_TXT);
		assertTrue(calls.toString(), calls.contains("updatePageNums:" + scene.getPageCount()));
		assertTrue(calls.contains("updateProgress:2189"));
		calls.clear();
		scene.dividePage(true);
		scene.cancleDividePage();
		idle();
		assertTrue(calls.toString(), calls.contains("onCancle"));
	}

	@Test
	public void catalogTaskGivesHeadings() throws Exception {
		ApabiKitScene scene = open(KitExample.makeTxt(tmp.getRoot()), APABIKIT_DOC_TYPE_TXT);
		scene.startCatalogTask(recording(CatalogCallback.class));
		await("onCatalogEnd");
		CatalogData catalog = scene.getCatalog();
		assertEquals("第二章 海象", catalog.getChildren().get(1).getTitle());
		scene.gotoPage(catalog.getChildren().get(1).getPosition());
		idle();
		assertEquals(scene.getPageCount(), scene.getCurPageNo()); // the second chapter starts on the last page
	}

	private static ViewPagerScroll pager(View v) {
		if (v instanceof ViewPagerScroll)
			return (ViewPagerScroll) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ViewPagerScroll p = pager(((ViewGroup) v).getChildAt(i));
			if (p != null)
				return p;
		}
		return null;
	}

	/** A touch of one or two fingers at (x, 400) and (x + 300, 400). */
	private static MotionEvent touch(int action, int fingers, float x) {
		return touch(action, fingers, x, 300);
	}

	/** A touch of one or two fingers at (x, 400) and (x + spread, 400). */
	private static MotionEvent touch(int action, int fingers, float x, float spread) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + spread * i;
			coords[i].y = 400;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void swipeTurnsThePageAfterACancelledPinch() throws Exception {
		ApabiKitScene scene = open(KitExample.makePdf(tmp.getRoot()), APABIKIT_DOC_TYPE_PDF);
		ViewPagerScroll pager = pager(activity.findViewById(android.R.id.content));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 100));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 2, 100));
		idle();
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 400));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 250));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 50));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 50));
		idle();
		assertEquals(2, scene.getCurPageNo());
	}

	@Test
	public void secondPinchAfterAOneFingerMoveStartsFromItsOwnSpread() throws Exception {
		open(KitExample.makePdf(tmp.getRoot()), APABIKIT_DOC_TYPE_PDF);
		ViewPagerScroll pager = pager(activity.findViewById(android.R.id.content));
		PageView page = ((ReadingViewHandler) ReflectionHelpers.getField(pager, "mHandler")).getPageViewShowing();
		int twoDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int twoUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 100));
		pager.dispatchTouchEvent(touch(twoDown, 2, 100, 200));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 100, 200));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 100, 300));
		pager.dispatchTouchEvent(touch(twoUp, 2, 100, 300));
		float scale = page.getScale();
		for (int i = 0; i < 5; i++) { // one finger rests on the page for half a second
			Thread.sleep(100);
			pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 100));
		}
		pager.dispatchTouchEvent(touch(twoDown, 2, 100, 100));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 100, 100));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 100, 110));
		// the second pinch widens by a tenth; it is not measured against the first one's spread
		assertEquals(scale * 1.1f, page.getScale(), 0.01f);
	}

	/** Starts the search (null) or steps to the next or previous hit; notes the page shown and the flags reported. */
	private void step(ApabiKitScene scene, Boolean next, List<Integer> pages, List<String> flags) throws Exception {
		calls.clear();
		if (next == null)
			scene.startSearchInBook("9.");
		else if (next)
			scene.searchNext();
		else
			scene.searchPrevious();
		await("onSearchResult");
		idle();
		pages.add(scene.getCurPageNo());
		flags.add(calls.get(0).replace("onSearchResult:APABIKIT_SEARCH_RESULT_", ""));
	}

	@Test
	public void searchStepsThroughEachHitBothWays() throws Exception {
		ApabiKitScene scene = open(KitExample.makeTxt(tmp.getRoot()), APABIKIT_DOC_TYPE_TXT);
		List<Integer> p = new ArrayList<>();
		List<String> flags = new ArrayList<>();
		step(scene, null, p, flags);
		for (int i = 0; i < 8; i++)
			step(scene, i < 4, p, flags);
		// "9." ends lines 9, 19, 29 and 39, one a page: four hits forward, none past the last, and back again
		assertTrue(p.toString(), p.get(0) < p.get(1) && p.get(1) < p.get(2) && p.get(2) < p.get(3));
		assertEquals(List.of(p.get(3), p.get(3), p.get(2), p.get(1), p.get(0), p.get(0)), p.subList(3, 9));
		assertEquals(List.of("NOPRE_HAVENEXT", "HAVEPRE_HAVENEXT", "HAVEPRE_HAVENEXT", "HAVEPRE_HAVENEXT", "HAVEPRE_HAVENEXT",
				"HAVEPRE_HAVENEXT", "HAVEPRE_HAVENEXT", "NOPRE_HAVENEXT", "NOPRE_HAVENEXT"), flags);
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.search_failed_prompt)));
		assertTrue(scene.closeSearch());
	}

	@Test
	public void selectionStoresAnnotationsAndNotes() throws Exception {
		ApabiKitScene scene = open(KitExample.makeCebx(tmp.getRoot(), "none"), APABIKIT_DOC_TYPE_CEBX);
		scene.selectAll();
		String page = scene.getCurSelectedText();
		assertTrue(page, page.startsWith("Part 1\nThe first page of Sea Notes"));
		scene.storeAsHighlight();
		scene.selectAll();
		scene.storeAsUnderline();
		scene.selectAll();
		scene.storeAsDeleteline();
		scene.selectAll();
		Note note = scene.createNote();
		note.setContent("low tide");
		scene.updateNote(note);
		assertEquals(4, scene.getReadingData(100).get(1).size());
		scene.deleteNote(note);
		assertEquals(3, scene.getReadingData(100).get(1).size());
	}
}
