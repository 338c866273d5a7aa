// Stand-in for the EPUB engine's book model: reads the zip (container.xml, then the OPF's metadata, spine and cover, then the NCX or nav outline) and each chapter's text with tags dropped, laid out in mm.
package com.galvovex.enginestub;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

final class EpubBook {
	private static final Pattern DROPPED = Pattern.compile("(?is)<(head|script|style)\\b.*?</\\1\\s*>|<!--.*?-->|<[?!][^>]*>");
	private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z0-9:]+)[^>]*>");
	private static final Pattern ID = Pattern.compile("\\s(?:id|name)\\s*=\\s*[\"']([^\"']+)[\"']");
	private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);");
	private static final String BLOCKS = " p div h1 h2 h3 h4 h5 h6 li br tr dt dd blockquote pre section article hr title ";

	/** An outline entry: chapter number (1-based, 0 if not in the spine) and anchor. */
	static final class Entry {
		String title, tag;
		int chapter;
		Entry parent;
		final List<Entry> kids = new ArrayList<>();
		long handle = FixedHandles.put(this);

		Entry next() {
			int i = parent == null ? -1 : parent.kids.indexOf(this);
			return i >= 0 && i + 1 < parent.kids.size() ? parent.kids.get(i + 1) : null;
		}
	}

	final class Chapter {
		final int no;
		final String path;
		final long handle = FixedHandles.put(this);
		String text;
		Map<String, Integer> anchors;
		TextLayout layout;

		Chapter(int no, String path) {
			this.no = no;
			this.path = path;
		}

		EpubBook book() {
			return EpubBook.this;
		}

		String text() {
			if (text == null) {
				anchors = new HashMap<>();
				text = plainText(new String(read(path), StandardCharsets.UTF_8), anchors);
			}
			return text;
		}

		TextLayout layout() {
			if (layout == null) {
				float px = dpi / 25.4f;
				layout = new TextLayout(text(), null, fontPt * zoom * dpi / 72f, (box[2] - box[0] - margin[2] - margin[3]) * px,
						(box[3] - box[1] - margin[0] - margin[1]) * px, lineGap, paraGap, indent, true, 0, 0);
			}
			return layout;
		}

		/** Offset of paragraph para's character elem. */
		int offset(int para, int elem) {
			String t = text();
			int i = 0;
			for (int k = 0; k < para && i < t.length(); k++) {
				int n = t.indexOf('\n', i);
				i = n < 0 ? t.length() : n + 1;
			}
			return Math.min(t.length(), i + Math.max(0, elem));
		}

		/** {paragraph, character in it} of an offset. */
		int[] paraOf(int pos) {
			String t = text();
			int para = 0, start = 0;
			for (int i = 0; i < pos && i < t.length(); i++)
				if (t.charAt(i) == '\n') {
					para++;
					start = i + 1;
				}
			return new int[] { para, pos - start };
		}

		Integer anchor(String target) {
			text();
			return target == null ? null : anchors.get(target.substring(target.indexOf('#') + 1));
		}
	}

	final String file;
	final Map<String, String> meta = new HashMap<>();
	final List<Chapter> chapters = new ArrayList<>();
	final Entry outline = new Entry();
	String cover;
	boolean drm;
	/** Layout in mm: box {left, top, right, bottom}, margins {top, bottom, left, right}; font size in pt. */
	int dpi = 160, color = 0xFF000000;
	float[] box = { 0, 0, 100, 150 }, margin = { 10, 10, 10, 10 };
	float fontPt = 10, zoom = 1, lineGap = 1.2f, paraGap = 0.5f, indent = 2;

	EpubBook(String file) throws Exception {
		this.file = file;
		byte[] enc = read("META-INF/encryption.xml");
		drm = enc != null && new String(enc, StandardCharsets.UTF_8).matches("(?s).*\\.x?html?[\"'].*");
		Element root = xml(read("META-INF/container.xml"));
		String opfPath = byName(root, "rootfile").get(0).getAttribute("full-path");
		Element opf = xml(read(opfPath));
		for (String k : new String[] { "title", "creator", "publisher", "language", "identifier", "description", "date",
				"subject", "rights" }) {
			List<Element> e = byName(opf, k);
			if (!e.isEmpty())
				meta.put(k, e.get(0).getTextContent().trim());
		}
		Map<String, String> hrefs = new HashMap<>();
		String nav = null, coverId = null;
		for (Element item : byName(opf, "item")) {
			String href = resolve(opfPath, item.getAttribute("href"));
			hrefs.put(item.getAttribute("id"), href);
			if (item.getAttribute("properties").contains("nav"))
				nav = href;
			if (item.getAttribute("properties").contains("cover-image"))
				cover = href;
		}
		for (Element m : byName(opf, "meta"))
			if ("cover".equals(m.getAttribute("name")))
				coverId = m.getAttribute("content");
		if (cover == null && hrefs.containsKey(coverId))
			cover = hrefs.get(coverId);
		for (Element ref : byName(opf, "itemref"))
			if (hrefs.containsKey(ref.getAttribute("idref")))
				chapters.add(new Chapter(chapters.size() + 1, hrefs.get(ref.getAttribute("idref"))));
		List<Element> spine = byName(opf, "spine");
		String ncx = spine.isEmpty() ? null : hrefs.get(spine.get(0).getAttribute("toc"));
		if (ncx != null && read(ncx) != null)
			for (Element p : children(byName(xml(read(ncx)), "navMap").get(0), "navPoint"))
				ncxEntry(ncx, p, outline);
		else if (nav != null && read(nav) != null)
			for (Element n : byName(xml(read(nav)), "nav"))
				if (n.getAttribute("epub:type").equals("toc") || n.getAttribute("type").equals("toc"))
					for (Element ol : children(n, "ol"))
						navEntries(nav, ol, outline);
	}

	private void ncxEntry(String base, Element point, Entry parent) {
		Entry e = entry(parent, byName(point, "text").get(0).getTextContent(),
				resolve(base, children(point, "content").get(0).getAttribute("src")));
		for (Element kid : children(point, "navPoint"))
			ncxEntry(base, kid, e);
	}

	private void navEntries(String base, Element ol, Entry parent) {
		for (Element li : children(ol, "li")) {
			List<Element> a = children(li, "a"), span = children(li, "span");
			Element label = !a.isEmpty() ? a.get(0) : !span.isEmpty() ? span.get(0) : li;
			Entry e = entry(parent, label.getTextContent(), resolve(base, label.getAttribute("href")));
			for (Element kid : children(li, "ol"))
				navEntries(base, kid, e);
		}
	}

	private Entry entry(Entry parent, String title, String href) {
		Entry e = new Entry();
		e.title = title.trim();
		int hash = href.indexOf('#');
		String path = hash < 0 ? href : href.substring(0, hash);
		e.tag = hash < 0 ? null : href.substring(hash + 1);
		for (Chapter c : chapters)
			if (c.path.equals(path))
				e.chapter = c.no;
		e.parent = parent;
		parent.kids.add(e);
		return e;
	}

	/** Sum of all chapters' text lengths. */
	int totalLength() {
		int n = 0;
		for (Chapter c : chapters)
			n += c.text().length();
		return n;
	}

	void clearLayouts() {
		for (Chapter c : chapters)
			c.layout = null;
	}

	byte[] read(String name) {
		try (ZipFile zip = new ZipFile(file)) {
			ZipEntry e = name == null ? null : zip.getEntry(name);
			if (e == null)
				return null;
			try (InputStream in = zip.getInputStream(e)) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Text of an (X)HTML chapter: tags dropped, blocks on their own lines, anchors noted as offsets. */
	static String plainText(String html, Map<String, Integer> anchors) {
		StringBuilder sb = new StringBuilder();
		html = DROPPED.matcher(html).replaceAll("");
		Matcher m = TAG.matcher(html);
		int last = 0;
		while (m.find()) {
			append(sb, html.substring(last, m.start()));
			last = m.end();
			Matcher id = ID.matcher(m.group());
			if (id.find())
				anchors.put(id.group(1), sb.length());
			String name = m.group(2).toLowerCase();
			if (BLOCKS.contains(" " + name.substring(name.indexOf(':') + 1) + " ") && sb.length() > 0
					&& sb.charAt(sb.length() - 1) != '\n') {
				if (sb.charAt(sb.length() - 1) == ' ')
					sb.setLength(sb.length() - 1);
				sb.append('\n');
			}
		}
		append(sb, html.substring(last));
		while (sb.length() > 0 && sb.charAt(sb.length() - 1) <= ' ')
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	private static void append(StringBuilder sb, String raw) {
		Matcher m = ENTITY.matcher(raw);
		StringBuffer t = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			int c = e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : e.startsWith("#") ? Integer.parseInt(e
					.substring(1)) : "amp".equals(e) ? '&' : "lt".equals(e) ? '<' : "gt".equals(e) ? '>' : "quot".equals(e)
					? '"' : "apos".equals(e) ? '\'' : ' ';
			m.appendReplacement(t, Matcher.quoteReplacement(new String(Character.toChars(c))));
		}
		m.appendTail(t);
		for (int i = 0; i < t.length(); i++) {
			char c = Character.isWhitespace(t.charAt(i)) ? ' ' : t.charAt(i);
			char prev = sb.length() == 0 ? '\n' : sb.charAt(sb.length() - 1);
			if (c != ' ' || (prev != ' ' && prev != '\n'))
				sb.append(c);
		}
	}

	private static Element xml(byte[] data) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
	}

	/** Descendants whose name, without its prefix, is name. */
	private static List<Element> byName(Element root, String name) {
		List<Element> out = new ArrayList<>();
		NodeList all = root.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
			if (local(all.item(i)).equals(name))
				out.add((Element) all.item(i));
		return out;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> out = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && local(n).equals(name))
				out.add((Element) n);
		return out;
	}

	private static String local(Node n) {
		String s = n.getNodeName();
		return s.substring(s.indexOf(':') + 1);
	}

	/** Zip path of href, relative to the file base. */
	static String resolve(String base, String href) {
		try {
			href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			// kept as written
		}
		List<String> parts = new ArrayList<>();
		String joined = (base.contains("/") ? base.substring(0, base.lastIndexOf('/') + 1) : "") + href;
		for (String p : joined.split("/"))
			if (p.equals("..") && !parts.isEmpty())
				parts.remove(parts.size() - 1);
			else if (!p.isEmpty() && !p.equals(".") && !p.equals(".."))
				parts.add(p);
		return String.join("/", parts);
	}
}
