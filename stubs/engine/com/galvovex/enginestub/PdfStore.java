// Stand-in for the PDF engine's documents: hands on to Apache PDFBox for pages, boxes, info, outline, text search and rendering.
package com.galvovex.enginestub;

import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchResult;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class PdfStore {
	static final class Doc {
		PDDocument pd;
		PDFRenderer renderer;
		String ansiFace, gbFace; // default faces, for text in fonts the file does not embed
	}

	/** Draws the glyphs of fonts that the file does not embed with the document's default face, where one is registered. */
	private static final class Renderer extends PDFRenderer {
		final Doc d;

		Renderer(Doc d) {
			super(d.pd);
			this.d = d;
		}

		@Override
		protected PageDrawer createPageDrawer(PageDrawerParameters params) throws IOException {
			return new PageDrawer(params) {
				@Override
				protected void showFontGlyph(Matrix trm, PDFont font, int code, Vector displacement) throws IOException {
					String text = font.isEmbedded() ? null : font.toUnicode(code);
					Font face = text == null || text.isEmpty() ? null
							: AwtPixels.font(text.charAt(0) >= 0x2E80 ? d.gbFace : d.ansiFace, 1000);
					if (face == null || face.canDisplayUpTo(text) != -1) {
						super.showFontGlyph(trm, font, code, displacement);
						return;
					}
					AffineTransform at = trm.createAffineTransform();
					at.scale(0.001, -0.001); // glyph space: 1000 units an em, y up
					Graphics2D g = getGraphics();
					g.setColor(new Color(getGraphicsState().getNonStrokingColor().toRGB()));
					g.fill(at.createTransformedShape(face.createGlyphVector(g.getFontRenderContext(), text).getOutline()));
				}
			};
		}
	}

	static final class Page {
		Doc doc;
		int index;
	}

	/** Outline items in document order; item 0 is the root. */
	static final class Item {
		int parent = -1, firstChild = -1, nextSibling = -1, destPage;
		String title = "";
		boolean open;
	}

	/** Opens a file with PDFBox and returns its handle; throws InvalidPasswordException for a locked file. */
	static long open(String path, String password) throws IOException {
		Doc d = new Doc();
		d.pd = password == null ? PDDocument.load(new File(path)) : PDDocument.load(new File(path), password);
		d.renderer = new Renderer(d);
		return FixedHandles.put(d);
	}

	static void close(long handle) {
		Doc d = FixedHandles.get(handle, Doc.class);
		FixedHandles.remove(handle);
		if (d == null)
			return;
		try {
			d.pd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		d.pd = null;
	}

	static Doc doc(long handle) {
		return FixedHandles.get(handle, Doc.class);
	}

	static Page page(long handle) {
		Page p = FixedHandles.get(handle, Page.class);
		return p == null || p.doc.pd == null ? null : p;
	}

	static long getPage(Doc d, int pageNo) {
		if (d == null || pageNo < 1 || pageNo > d.pd.getNumberOfPages())
			return 0;
		Page p = new Page();
		p.doc = d;
		p.index = pageNo - 1;
		return FixedHandles.put(p);
	}

	static void docInfo(Doc d, CommonDocInfo info) {
		PDDocumentInformation in = d.pd.getDocumentInformation();
		if (in.getTitle() != null) info.Newtitle(in.getTitle().toCharArray());
		if (in.getAuthor() != null) info.Newauthor(in.getAuthor().toCharArray());
		String publisher = in.getCustomMetadataValue("Publisher");
		if (publisher != null) info.Newpublisher(publisher.toCharArray());
	}

	/** Box 0 is the media box, any other the crop box; user space, y up (top is the larger y). */
	static boolean pageBox(Page p, int type, CommonRect rect) {
		PDPage page = p.doc.pd.getPage(p.index);
		PDRectangle r = type == 0 ? page.getMediaBox() : page.getCropBox();
		rect.left = r.getLowerLeftX();
		rect.bottom = r.getLowerLeftY();
		rect.right = r.getUpperRightX();
		rect.top = r.getUpperRightY();
		return true;
	}

	/**
	 * Paints page pageNo (1-based) so that the clip's left/top corner (user space, y up) lands on pixel (0,0),
	 * at userUnit/72 * dpi * scale pixels per unit.
	 */
	static AwtPixels.Painter painter(Doc d, int pageNo, int dpi, CommonRect clip, double xscale, double yscale) {
		if (d == null || pageNo < 1 || pageNo > d.pd.getNumberOfPages() || dpi <= 0 || clip == null)
			return null;
		return g -> {
			synchronized (d) {
				PDPage page = d.pd.getPage(pageNo - 1);
				PDRectangle crop = page.getCropBox();
				float sx = (float) (page.getUserUnit() / 72.0 * dpi * xscale);
				float sy = (float) (page.getUserUnit() / 72.0 * dpi * yscale);
				float left = Math.min(clip.left, clip.right), top = Math.max(clip.top, clip.bottom);
				g.setBackground(Color.WHITE);
				g.translate((crop.getLowerLeftX() - left) * sx, (top - crop.getUpperRightY()) * sy);
				d.renderer.renderPageToGraphics(pageNo - 1, g, sx, sy);
			}
		};
	}

	/** The page's text as PDFBox extracts it, with the glyph behind each char (null for inserted spaces and breaks). */
	private static final class Stripper extends PDFTextStripper {
		final StringBuilder text = new StringBuilder();
		final List<TextPosition> glyphs = new ArrayList<>();

		Stripper() throws IOException {
			setSortByPosition(true);
		}

		@Override
		protected void writeString(String s, List<TextPosition> positions) {
			for (TextPosition tp : positions) {
				for (char c : tp.getUnicode().toCharArray()) {
					text.append(c);
					glyphs.add(tp);
				}
			}
		}

		@Override
		protected void writeWordSeparator() {
			text.append(' ');
			glyphs.add(null);
		}

		@Override
		protected void writeLineSeparator() {
			text.append('\n');
			glyphs.add(null);
		}
	}

	/** Every match of pattern on the page: one rect per line it covers, in user space (y up), plus its line as text. */
	static List<CommonSearchResult> find(Page p, String pattern) throws IOException {
		List<CommonSearchResult> results = new ArrayList<>();
		if (pattern == null || pattern.isEmpty())
			return results;
		Stripper s = new Stripper();
		PDRectangle crop;
		synchronized (p.doc) {
			s.setStartPage(p.index + 1);
			s.setEndPage(p.index + 1);
			s.getText(p.doc.pd);
			crop = p.doc.pd.getPage(p.index).getCropBox();
		}
		String text = s.text.toString();
		for (int at = text.indexOf(pattern); at >= 0; at = text.indexOf(pattern, at + pattern.length())) {
			List<float[]> rects = new ArrayList<>();
			float[] cur = null;
			for (int i = at; i < at + pattern.length(); i++) {
				TextPosition tp = s.glyphs.get(i);
				if (tp == null) {
					if (text.charAt(i) == '\n')
						cur = null;
					continue;
				}
				float l = crop.getLowerLeftX() + tp.getXDirAdj(), r = l + tp.getWidthDirAdj();
				float base = crop.getUpperRightY() - tp.getYDirAdj(), h = tp.getHeightDir();
				if (cur == null) {
					cur = new float[] {l, base + h, r, base - h / 4};
					rects.add(cur);
				} else {
					cur[0] = Math.min(cur[0], l);
					cur[1] = Math.max(cur[1], base + h);
					cur[2] = Math.max(cur[2], r);
					cur[3] = Math.min(cur[3], base - h / 4);
				}
			}
			if (rects.isEmpty())
				continue;
			CommonSearchResult res = new CommonSearchResult();
			res.Newrects(rects.size());
			for (float[] r : rects)
				res.Setrects(r[0], r[1], r[2], r[3]);
			int from = text.lastIndexOf('\n', at) + 1, to = text.indexOf('\n', at + pattern.length());
			res.Newtext(text.substring(from, to < 0 ? text.length() : to).toCharArray());
			res.matchBegin = at - from;
			res.matchLength = pattern.length();
			results.add(res);
		}
		return results;
	}

	/** Flattens the document outline; null when it has none. */
	static List<Item> outline(Doc d) throws IOException {
		PDOutlineNode root = d.pd.getDocumentCatalog().getDocumentOutline();
		if (root == null || !root.hasChildren())
			return null;
		List<Item> items = new ArrayList<>();
		Item top = new Item();
		top.open = true;
		items.add(top);
		addChildren(d, root, 0, items);
		return items;
	}

	private static void addChildren(Doc d, PDOutlineNode node, int parent, List<Item> items) throws IOException {
		int prev = -1;
		for (PDOutlineItem child : node.children()) {
			Item it = new Item();
			int idx = items.size();
			it.parent = parent;
			it.title = child.getTitle() == null ? "" : child.getTitle();
			it.open = child.isNodeOpen();
			PDPage dest = child.findDestinationPage(d.pd);
			it.destPage = dest == null ? 0 : d.pd.getPages().indexOf(dest) + 1;
			items.add(it);
			if (prev < 0)
				items.get(parent).firstChild = idx;
			else
				items.get(prev).nextSibling = idx;
			prev = idx;
			addChildren(d, child, idx, items);
		}
	}
}
